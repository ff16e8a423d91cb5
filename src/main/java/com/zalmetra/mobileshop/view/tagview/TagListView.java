/*
 * Turns Tag objects into centred, styled TextViews placed by FlowLayout. setTags and setTagStrs
 * clear the old views and rebuild them through addTag. addTag records each tag in a list and
 * stores it as its view's tag, so clicks and lookups can map a view back to its Tag. Style and
 * padding setters only affect views created afterwards, so call them before setting tags.
 */
package com.zalmetra.mobileshop.view.tagview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ui.graphics.shape.drawable.ShapeDrawableBuilder;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagListView extends FlowLayout implements View.OnClickListener {
   /**
    * This list mirrors the views that addTag created. getTags returns it directly, not a copy.
    */
   private final List<Tag> tags = new ArrayList<Tag>();

    private OnTagClickListener tagClickListener;
    private int tagBackgroundRes;
    private ShapeDrawableBuilder tagBackground;
    private int tagTextSize;
    private int tagTextColorRes;
    private ColorStateList tagTextColor;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * This flag is read when each view is created, so changing it does not affect existing tag
     * views.
     */
    private boolean clickable = true;

    public TagListView(Context context) {
        super(context);
        initTagStyle();
   }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTagStyle();
   }

    public TagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTagStyle();
   }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // The view's tag is the Tag that addTag attached, so the listener receives the model
            // object rather than the view.
            Tag tag = (Tag) v.getTag();
            if (tagClickListener != null) {
                tagClickListener.onTagClick(tag);
            }
        }
   }

    private void initTagStyle() {

        // The defaults are 12 dp horizontal and 5 dp vertical padding, converted to pixels once
        // here.
        paddingLeft = ToastUtils.dp2px(getContext(), 12);
        paddingTop = ToastUtils.dp2px(getContext(), 5);
        paddingRight = ToastUtils.dp2px(getContext(), 12);
        paddingBottom = ToastUtils.dp2px(getContext(), 5);
        setTagViewBackgroundRes(R.drawable.bg_tag_selector);
        // The stored value is a resolved colour, which addTag passes directly to
        // TextView.setTextColor.
        setTagViewTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGrayDark));
   }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addTagView(Tag tag) {
      TextView tagView = new TextView(getContext());
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(tag.getTitle());
        if (tagTextSize != 0) {
         tagView.setTextSize(tagTextSize);
      }
        tagView.setTag(tag);

        if (tagTextColor != null) {
      tagView.setTextColor(tagTextColor);
      } else if (tagTextColorRes != 0) {
      tagView.setTextColor(tagTextColorRes);
      }
        tagView.setBackgroundResource(tagBackgroundRes);
        if (tagBackground != null) {
            tagView.setBackground(tagBackground.build());
      }
        if (tag.tagBg != null) {
            TagBg tag_style = tag.tagBg;
            ShapeDrawableBuilder gradientDrawable = new ShapeDrawableBuilder(tag_style.backgroundColor,
                    tag_style.borderWidth, tag_style.borderColor, tag_style.cornerRadius);
            tagView.setBackground(gradientDrawable.build());
        }

        tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (tag.getTextColor() != 0) {
         tagView.setTextColor(tag.getTextColor());
      }

        if (clickable) {
         tagView.setOnClickListener(this);
      } else {
         tagView.setClickable(false);
      }

        addView(tagView);
   }

    private void addTag(Tag tag) {
      tags.add(tag);
      TextView tagView = new TextView(getContext());
        tagView.setGravity(Gravity.CENTER);
        tagView.setText(tag.getTitle());
        // setTextSize with one argument uses sp units; 0 keeps the TextView's default size.
        if (tagTextSize != 0) {
         tagView.setTextSize(tagTextSize);
      }
        tagView.setTag(tag);

        // A ColorStateList wins over a single colour, so per-state colours override the plain
        // default.
        if (tagTextColor != null) {
      tagView.setTextColor(tagTextColor);
      } else if (tagTextColorRes != 0) {
      tagView.setTextColor(tagTextColorRes);
      }
        // Later backgrounds replace earlier ones: first the resource, then the shared builder,
        // then the tag's own TagBg.
        tagView.setBackgroundResource(tagBackgroundRes);
        if (tagBackground != null) {
         tagView.setBackground(tagBackground.build());
      }
        if (tag.tagBg != null) {
            TagBg tag_style = tag.tagBg;
            ShapeDrawableBuilder gradientDrawable = new ShapeDrawableBuilder(tag_style.backgroundColor,
                    tag_style.borderWidth, tag_style.borderColor, tag_style.cornerRadius);
            tagView.setBackground(gradientDrawable.build());
        }

        // Padding is set after the background because setting a background can apply the
        // drawable's own padding.
        tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // A per-tag colour of 0 counts as unset, so it cannot select a fully transparent colour.
        if (tag.getTextColor() != 0) {
         tagView.setTextColor(tag.getTextColor());
      }

        // Without a listener and with clickable off, taps on the tag view do nothing.
        if (clickable) {
         tagView.setOnClickListener(this);
      } else {
         tagView.setClickable(false);
      }

        addView(tagView);
   }

    private void addTags(List<Tag> tags) {
        for (int i = 0; i < tags.size(); i++) {
            Tag tag = tags.get(i);
         addTag(tag);
      }
   }

    /**
     * These are plain Tags, so CheckedTagListView's casts to CheckedTag would fail on them.
     */
    public static List<Tag> createTags(Collection<String> list) {
        List<Tag> tags = new ArrayList<Tag>(list.size());
        for (String str : list) {
         Tag tag = new Tag();
         tag.setTitle(str);
         tags.add(tag);
      }
      return tags;
   }

    public List<Tag> getTags() {
        return tags;
   }

    private View findTagView(Tag tag) {
      return findViewWithTag(tag);
   }

    private void removeTag(Tag tag) {
      tags.remove(tag);
      View v = findViewWithTag(tag);
      removeView(v);
   }

    public void setOnTagClickListener(OnTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
   }

    public void setTagViewBackgroundRes(int backgroundColor) {
        // The stored value is used with setBackgroundResource for views created later.
        tagBackgroundRes = backgroundColor;
   }

    public void setTagViewBackground(ShapeDrawableBuilder background) {
        tagBackground = background;
    }

    public void setTagViewTextColor(int textColor) {
        tagTextColorRes = textColor;
   }

    public void setTagViewTextColor(ColorStateList textColors) {
        tagTextColor = textColors;
   }

    public void setTagTextSize(int taggTextSize) {
        tagTextSize = taggTextSize;
   }

    public void setTags(List<? extends Tag> list) {
      // Views and the list are cleared together and then rebuilt, so the current style settings
      // apply to every tag.
      removeAllViews();
        tags.clear();
        for (int i = 0; i < list.size(); i++) {
            Tag tag = list.get(i);
         addTag(tag);
      }
   }

    public void setTagStrs(List<String> list) {
      removeAllViews();
        tags.clear();
        for (String str : list) {
            // Each string is wrapped with the Tag(String) constructor.
            Tag tag = new Tag(str);
         addTag(tag);
      }
   }

    public final void setTagPadding(int left, int top, int right, int bottom) {
        // Arguments are in dp and are converted to pixels now; existing views keep their old
        // padding.
        paddingLeft = ToastUtils.dp2px(getContext(), left);
        paddingTop = ToastUtils.dp2px(getContext(), top);
        paddingRight = ToastUtils.dp2px(getContext(), right);
        paddingBottom = ToastUtils.dp2px(getContext(), bottom);
   }

    public void setTagClickable(boolean clickable) {
      this.clickable = clickable;
   }

    public interface OnTagClickListener {
      public void onTagClick(Tag tag);
   }

}
