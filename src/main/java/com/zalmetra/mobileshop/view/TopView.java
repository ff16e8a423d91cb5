/*
 * Title bar with a back button, a title, a right-hand text action and a right-hand image. By
 * default the back button finishes the hosting activity and hides the soft keyboard.
 * setBackClickListener replaces that behaviour, and the other setters adjust the remaining
 * children.
 */
package com.zalmetra.mobileshop.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.R;

public class TopView extends LinearLayout implements View.OnClickListener {
    private ImageView shareView;
    private TextView titleView;
    private TextView rightView;
    private ImageView backView;
    /**
     * Static id for the right text view, looked up in the inflated top_view layout.
     */
    private static int rightTextResId = R.id.top_right_text;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.top_view, this);

        backView = (ImageView) findViewById(R.id.top_view_back);
        // This view handles the back tap itself until setBackClickListener installs another
        // listener.
        backView.setOnClickListener(this);
        rightView = (TextView) findViewById(rightTextResId);
        titleView = (TextView) findViewById(R.id.top_view_text);
        shareView = (ImageView) findViewById(R.id.top_view_share);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                // Finishes only when the context is an Activity, but the keyboard is hidden either
                // way.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                KeyboardUtils.hideKeyboard(this);
                break;
            default:
                break;
        }
    }

    public void setBackClickListener(OnClickListener listener) {
        // Replaces the default finish-and-hide behaviour of onClick rather than adding to it.
        backView.setOnClickListener(listener);
    }

    public void setBackVisible(boolean backVisible) {
        backView.setVisibility(backVisible ? VISIBLE : GONE);
    }

    public void setTitle(String titleText) {
        titleView.setText(titleText);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setRightText(String rightText) {
        // Setting the text also makes the right view visible, so callers need no separate
        // visibility call.
        rightView.setText(rightText);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightText(int rightRes) {
        rightView.setText(rightRes);
        rightView.setVisibility(View.VISIBLE);
    }

    public void setRightImageRes(int shareRes) {
        // Changes the image of the share view, not the right text view.
        shareView.setImageResource(shareRes);
    }

    public void setRightTextColor(int color) {
        rightView.setTextColor(color);
    }

    public void setRightTextClickListener(OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
