/*
 * Builds a vertical menu of message types from a list of groups. Each MESSAGETYPE becomes a cell
 * showing its name and unread count, and tapping the cell opens its url through UrlRouter. Cells
 * in a group are separated by a 1px line inset 15dp, and groups are separated by a 5dp gray band.
 * setMessageTypeArray stores the groups and builds the menu from scratch; refresh repeats the same
 * build from the stored groups, and an empty outer list hides the view.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.MESSAGETYPE;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterView extends LinearLayout {
    /**
     * Kept for UrlRouter.open in the click handlers.
     */
    Context context;
    private List<List<MESSAGETYPE>> messageTypeGroups;

    public MessageCenterView(Context context) {
        this(context, null);
    }

    public MessageCenterView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Starts empty so refresh hides the view if it runs before setMessageTypeArray.
        this.messageTypeGroups = new ArrayList();
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setMessageTypeArray(List<List<MESSAGETYPE>> groups) {
        this.messageTypeGroups = groups;
        // All old cells and dividers are removed first, so each call replaces the menu.
        removeAllViews();
        if (this.messageTypeGroups.size() > 0) {
            setVisibility(View.VISIBLE);
            int size = this.messageTypeGroups.size();
            int i = 0;
            while (i < size) {
                List<MESSAGETYPE> group = this.messageTypeGroups.get(i);
                int groupSize = group.size();
                for (int j = 0; j < groupSize; j++) {
                    final MESSAGETYPE messagetype = group.get(j);
                    // The parent is passed only so the cell's layout params can be resolved; the
                    // cell is attached by addView below.
                    View cell = LayoutInflater.from(getContext()).inflate(R.layout.message_center_view_cell, this, false);
                    TextView nameView = (TextView) cell.findViewById(R.id.message_type_name);
                    TextView countView = (TextView) cell.findViewById(R.id.message_count);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // messagetype is captured per cell, so each cell opens its own url.
                            UrlRouter.open(MessageCenterView.this.context, messagetype.url, false);
                        }
                    });
                    nameView.setText(messagetype.name);
                    // The badge shows only a positive count, e.g. 3 shows "3"; zero or a negative
                    // count hides it.
                    if (messagetype.unreadCount > 0) {
                        countView.setText(String.valueOf(messagetype.unreadCount));
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                    addView(cell);
                    // A line goes after every cell except the group's last, so a group of 3 cells
                    // gets 2 lines.
                    if (j != groupSize - 1) {
                        View divider = new View(getContext());
                        divider.setBackgroundResource(R.color.line_light);
                        // The height 1 is in raw pixels, while the margin and the group band are
                        // converted from dp.
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                        layoutParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
                        addView(divider, layoutParams);
                    }
                }
                // A band goes only between groups, so 3 groups get 2 bands; an empty inner group
                // adds no cells but still gets a band after it unless it is last.
                if (i != size - 1) {
                    View divider = new View(getContext());
                    divider.setBackgroundResource(R.color.BgColorGray);
                    addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(getContext(), 5)));
                }
                i++;
            }
            // Returning here skips the hiding below, which applies only to an empty list.
            return;
        }
        setVisibility(View.GONE);
    }

    /**
     * Same build as setMessageTypeArray, using the stored groups.
     */
    private void refresh() {
        removeAllViews();
        if (this.messageTypeGroups.size() > 0) {
            setVisibility(View.VISIBLE);
            int size = this.messageTypeGroups.size();
            for (int i = 0; i < size; i++) {
                List<MESSAGETYPE> group = this.messageTypeGroups.get(i);
                int groupSize = group.size();
                for (int j = 0; j < groupSize; j++) {
                    final MESSAGETYPE messagetype = group.get(j);
                    View cell = LayoutInflater.from(getContext()).inflate(R.layout.message_center_view_cell, this, false);
                    TextView nameView = (TextView) cell.findViewById(R.id.message_type_name);
                    TextView countView = (TextView) cell.findViewById(R.id.message_count);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            UrlRouter.open(MessageCenterView.this.context, messagetype.url, false);
                        }
                    });
                    nameView.setText(messagetype.name);
                    if (messagetype.unreadCount > 0) {
                        countView.setText(String.valueOf(messagetype.unreadCount));
                    } else {
                        countView.setVisibility(View.GONE);
                    }
                    addView(cell);
                    if (j != groupSize - 1) {
                        View divider = new View(getContext());
                        divider.setBackgroundResource(R.color.line_light);
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                        layoutParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
                        addView(divider, layoutParams);
                    }
                }
                if (i != size - 1) {
                    View divider = new View(getContext());
                    divider.setBackgroundResource(R.color.BgColorGray);
                    addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(getContext(), 5)));
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    private void addItemDivider() {
        View view = new View(getContext());
        view.setBackgroundResource(R.color.line_light);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
        addView(view, layoutParams);
    }

    private void addGroupDivider() {
        View view = new View(getContext());
        view.setBackgroundResource(R.color.BgColorGray);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(getContext(), 5)));
    }

    private LayoutParams itemDividerParams() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.leftMargin = ToastUtils.dpToPx(getContext(), 15);
        return layoutParams;
    }

    private LayoutParams groupDividerParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(getContext(), 5));
    }
}
