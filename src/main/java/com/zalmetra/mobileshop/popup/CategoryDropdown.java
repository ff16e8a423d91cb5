/*
 * Builds a full-screen PopupWindow from a half-transparent panel, with a white list along its top.
 * It drops down from an anchor view. Taps on the dim area below the list, and taps outside the
 * window, both close it. However it closes, the optional DropdownPanelListener is told through the
 * popup's dismiss listener.
 */
package com.zalmetra.mobileshop.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A list that drops down below a bar (e.g. the categories under a screen's title), over a dimmed
 * screen; a tap outside the list closes it.
 */
public class CategoryDropdown {

    private final PopupWindow popup;
    private final ListView listView;
    private DropdownPanelListener panelListener;

    public interface DropdownPanelListener {
        void onDismiss();
    }

    public CategoryDropdown(Context context) {
        listView = new ListView(context);
        listView.setBackgroundColor(0xffffffff);
        FrameLayout panel = new FrameLayout(context);
        // ARGB colour: black at half alpha, which dims what lies below the list.
        panel.setBackgroundColor(0x80000000);
        panel.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap on the panel outside the list's rows closes the dropdown.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popup = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, here a transparent one, is set so that outside touches can
        // dismiss the popup.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from dismiss(), a panel tap or an outside touch.
                if (panelListener != null) {
                    panelListener.onDismiss();
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setDropdownPanelListener(DropdownPanelListener listener) {
        panelListener = listener;
    }

    /** Shows the list right below anchor. */
    public void show(View anchor) {
        // showAsDropDown places the popup's top-left corner at the anchor's bottom-left corner, so
        // the full-height panel covers the screen below the bar.
        popup.showAsDropDown(anchor);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
