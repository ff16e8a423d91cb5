// Stand-in for EaseUI's EaseChatExtendMenu: a row of extra chat actions (icon and name) that report taps by item id.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are registered with registerMenuItem() and laid out by {@link #init()}; items registered
 * after init() show at once.
 */
public class EaseChatExtendMenu extends LinearLayout {

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    private static final class Item {
        final String name;
        final int drawableRes;
        final int itemId;
        final EaseChatExtendMenuItemClickListener listener;

        Item(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
            this.name = name;
            this.drawableRes = drawableRes;
            this.itemId = itemId;
            this.listener = listener;
        }
    }

    private final List<Item> mItems = new ArrayList<Item>();
    private boolean mInitialized;

    public EaseChatExtendMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init() {
        mInitialized = true;
        removeAllViews();
        for (Item item : mItems) {
            addItemView(item);
        }
    }

    public void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        Item item = new Item(name, drawableRes, itemId, listener);
        mItems.add(item);
        if (mInitialized) {
            addItemView(item);
        }
    }

    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        registerMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    private void addItemView(final Item item) {
        TextView view = new TextView(getContext());
        view.setText(item.name);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableRes, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.listener != null) {
                    item.listener.onClick(item.itemId, v);
                }
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
