/*
 * Keeps a list of Tag objects and a row of TextViews in step, index for index. addTag appends to
 * both, removeTag removes the same position from both, and removeAllTags clears both.
 * initTagLayout must run first, because the row is null until then. Style setters only affect tags
 * added after them. Each tag view carries its Tag as its view tag, and that is how onClick tells a
 * tap on a tag from a tap on the bare row. setTags and getTagForSearch convert the tags to and
 * from a space-separated string.
 */
package com.zalmetra.mobileshop.view.tagview;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.common.model.TagBackground;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;

/**
 * A row of tags that scrolls sideways, e.g. the words of a search (deletable tags end in a "×").
 * A tap on a tag reports the tag ({@link OnTagItemClickListener}), a tap elsewhere on the row is
 * reported as {@link OnTagClickListener#onTagClick()}.
 */
public class HorizontalTagView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * Parallel to tagLayout's children: the Tag at index i belongs to the TextView at index i.
     */
    private final ArrayList<Tag> tags = new ArrayList<>();
    /**
     * Null until initTagLayout creates it.
     */
    private LinearLayout tagLayout;
    private boolean deletable;
    /**
     * Applied as the right margin after every tag, the last one included.
     */
    private int dividerLen;
    /**
     * ARGB colour of the "×" on deletable tags.
     */
    private int deleteColor = 0xff999999;
    private int textColor = 0xff333333;
    private boolean autoFitScroll;
    private TagBackground tagBackground;
    private OnTagClickListener tagClickListener;
    private OnTagItemClickListener tagItemClickListener;

    public interface OnTagClickListener {
        void onTagClick();
    }

    public interface OnTagItemClickListener {
        void onTagItemClick(Tag tag);
    }

    public HorizontalTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Taps on the scroll view itself reach onClick with no Tag and are reported as a row
        // click.
        setOnClickListener(this);
    }

    /** Creates the row; call it before the first tag is added. */
    public void initTagLayout() {
        // Dropping the old row and clearing tags lets a second call start over empty.
        removeAllViews();
        tagLayout = new LinearLayout(getContext());
        tagLayout.setOrientation(LinearLayout.HORIZONTAL);
        tagLayout.setGravity(Gravity.CENTER_VERTICAL);
        tagLayout.setMinimumHeight(ToastUtils.dp2px(getContext(), 30));
        // Taps in the row's empty space also reach onClick as a row click.
        tagLayout.setOnClickListener(this);
        // A WRAP_CONTENT width lets the row grow wider than the view, which is what makes it
        // scroll.
        addView(tagLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tags.clear();
    }

    public void setTagDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    /** The space between two tags, in pixels. */
    public void setDividerLen(int dividerLen) {
        this.dividerLen = dividerLen;
    }

    public void setTagDeleteColor(int color) {
        deleteColor = color;
    }

    public void setTagViewTextColor(int color) {
        textColor = color;
    }

    /** Scrolls to the last tag whenever one is added. */
    public void setAutoFitScroll(boolean autoFitScroll) {
        this.autoFitScroll = autoFitScroll;
    }

    public void setTagViewBackground(TagBackground background) {
        tagBackground = background;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener listener) {
        tagItemClickListener = listener;
    }

    public void addTag(Tag tag) {
        tags.add(tag);
        // Ten dp sideways and a third of that up and down: at density 3 that is 30 px and 10 px.
        int padding = ToastUtils.dp2px(getContext(), 10);
        TextView tagView = new TextView(getContext());
        tagView.setSingleLine();
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextColor(textColor);
        tagView.setPadding(padding, padding / 3, padding, padding / 3);
        if (tagBackground != null) {
            tagView.setBackground(tagBackground.build());
        }
        // onClick uses this view tag to find the Tag that was tapped.
        tagView.setTag(tag);
        if (deletable) {
            SpannableString text = new SpannableString(tag.getText() + "  ×");
            // Only the last character, the "×", is coloured: for a 2-character word the text has
            // length 5 and the span covers 4..5.
            text.setSpan(new ForegroundColorSpan(deleteColor), text.length() - 1, text.length(), 0);
            tagView.setText(text);
        } else {
            tagView.setText(tag.getText());
        }
        tagView.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = dividerLen;
        tagLayout.addView(tagView, lp);
        if (autoFitScroll) {
            // The scroll is posted so it runs after the new view has been laid out; scrolling at
            // once would use the old, narrower width.
            post(new Runnable() {
                @Override
                public void run() {
                    fullScroll(FOCUS_RIGHT);
                }
            });
        }
    }

    public void removeTag(Tag tag) {
        // Tag does not override equals, so this finds the same Tag object only; a new Tag with the
        // same text gives -1 and nothing is removed.
        int index = tags.indexOf(tag);
        if (index >= 0) {
            tags.remove(index);
            // The same index works in the row because both lists are kept in step.
            tagLayout.removeViewAt(index);
        }
    }

    public void removeAllTags() {
        tags.clear();
        tagLayout.removeAllViews();
    }

    public ArrayList<Tag> getTags() {
        // This is the live list; changing it directly would leave the row's views out of step.
        return tags;
    }

    /** The words of the tags, space-separated, as a search takes them. */
    public String getTagForSearch() {
        StringBuilder text = new StringBuilder();
        for (Tag tag : tags) {
            // The space goes only between words: tags "a" and "b" give "a b", and no tags give an
            // empty string.
            text.append(text.length() > 0 ? " " : "").append(tag.getText());
        }
        return text.toString();
    }

    /** One tag per space-separated word of text. */
    public void setTags(String text) {
        removeAllTags();
        // Repeated or leading spaces split into empty strings, which are skipped: "a  b" gives
        // "a", "", "b" and so two tags.
        for (String word : text.split(" ")) {
            if (!TextUtils.isEmpty(word)) {
                addTag(new Tag(word));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only tag views carry a Tag; the row and the scroll view fall through to the row
        // listener.
        if (v.getTag() instanceof Tag) {
            if (tagItemClickListener != null) {
                tagItemClickListener.onTagItemClick((Tag) v.getTag());
            }
        } else if (tagClickListener != null) {
            tagClickListener.onTagClick();
        }
    }
}
