/*
 * A tag list in which a click toggles a single checked tag. Each click updates the selected state
 * of every child view and reports the clicked tag to a listener. setChecked picks tags by title,
 * and refreshCheckState applies each tag's enabled flag to its view. Every child's view tag must
 * be a CheckedTag, as createTags2 builds them, because the methods here cast to it.
 */
package com.zalmetra.mobileshop.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckedTagListView extends TagListView implements View.OnClickListener {

    /**
     * This replaces the parent's OnTagClickListener for these views, because onClick below
     * overrides the parent's onClick without calling it.
     */
    private OnTagCheckChangedListener checkListener;

    private CheckedTag checkedTag;

    public CheckedTagListView(Context context) {
        super(context);
    }

    public CheckedTagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTagCheckChangedListener(OnTagCheckChangedListener checkedListener) {
        this.checkListener = checkedListener;
    }

    public CheckedTag getCheckedTag() {
        return checkedTag;
    }

    /**
     * This changes only the enabled flag, not the checked state, and it ignores plain Tags. Views
     * show the change only after refreshCheckState runs.
     */
    public static void setTagChecked(Tag tag, boolean isCheck) {
        if (tag instanceof CheckedTag) {
            ((CheckedTag) tag).enabled = isCheck;
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TextView) {
            // This cast fails with ClassCastException if the view holds a plain Tag, such as one
            // made by TagListView.createTags.
            CheckedTag tag = (CheckedTag) v.getTag();
            // The click toggles the checked tag. With A checked, clicking B checks B; clicking B
            // again clears it to null.
            if (checkedTag == null) {
                checkedTag = tag;
            } else if (!checkedTag.equals(tag)) {
                checkedTag = tag;
            } else {
                checkedTag = null;
            }
            // Every child is resynced, so the previously checked view is deselected in the same
            // pass.
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                Tag t = (Tag) view.getTag();
                if (checkedTag != null && t.equals(checkedTag)) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
            invalidate();

            if (checkListener != null) {
                // The listener receives the clicked tag even when this click unchecked it, so
                // callers should use getCheckedTag to find the current state.
                checkListener.onTagChecked(tag);
            }
        }
    }

    /**
     * set the tag checked according to the given title
     */
    public void setChecked(String title) {
        // Every child with this title is selected. If several match, checkedTag ends on the
        // last one.
        checkedTag = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            CheckedTag t = (CheckedTag) view.getTag();
            // If no title matches, checkedTag stays null and every view is deselected.
            if (t.getTitle().equals(title)) {
                view.setSelected(true);
                checkedTag = t;
            } else {
                view.setSelected(false);
            }
        }
        invalidate();
    }

    public final void refreshCheckState() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            CheckedTag tag = (CheckedTag) v.getTag();
            // A disabled tag is deselected and stops being the checked tag.
            if (!tag.enabled) {
                v.setSelected(false);
                if (tag.equals(checkedTag)) {
                    checkedTag = null;
                }
            }
            // A disabled view does not respond to clicks, so it cannot become checked by touch
            // until it is enabled again.
            v.setEnabled(tag.enabled);
            if (checkedTag != null && tag.equals(checkedTag)) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
    }

    /**
     * This builds CheckedTags instead of plain Tags so that the casts in onClick, setChecked and
     * refreshCheckState succeed.
     */
    public static List<Tag> createTags2(Collection<String> list) {
        List<Tag> tags = new ArrayList<Tag>(list.size());
        for (String title : list) {
            CheckedTag tag = new CheckedTag();
            tag.setTitle(title);
            tags.add(tag);
        }
        return tags;
    }

    public interface OnTagCheckChangedListener {
        public void onTagChecked(Tag tag);
    }

    public static class CheckedTag extends Tag {
        /**
         * New tags start enabled.
         */
        public boolean enabled = true;
    }
}
