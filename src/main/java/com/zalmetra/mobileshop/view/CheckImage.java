/*
 * ImageView that swaps between two drawables by a checked flag, with both drawables and the
 * starting state read from XML attributes. If the view is clickable when constructed, a tap
 * toggles the flag and then calls the optional listener; setChecked changes the state and image
 * without calling it.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalmetra.mobileshop.R;

/**
 * desc: 带checked属性的ImageView
 */
public class CheckImage extends ImageView {
    private boolean checked;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;
    private OnCheckChangeListener listener;

    public CheckImage(Context context) {
        this(context, null);
    }

    public CheckImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckImage(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position 0 to 2 in the CheckImage styleable: checked drawable,
        // unchecked drawable, then the starting flag, which defaults to false.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckImage, defStyleAttr, 0);

        checkedDrawable = array.getDrawable(0);
        uncheckedDrawable = array.getDrawable(1);
        checked = array.getBoolean(2, false);

        updateImage();

        // The click handler is installed only if the view is already clickable at construction,
        // e.g. via android:clickable in XML.
        if (isClickable()) {
            final CheckImage checkImage = this;
            checkImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkImage.setChecked(!checkImage.checked);
                    if (checkImage.listener != null) {
                        OnCheckChangeListener changeListener = checkImage.listener;
                        boolean checkedState = checkImage.checked;
                        changeListener.onCheckChanged();
                    }
                }
            });
        }
        // Recycled only after every value has been read, as TypedArray requires.
        array.recycle();
    }

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateImage();
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public void setCheckedImgRes(@DrawableRes int resId) {
        checkedDrawable = ContextCompat.getDrawable(getContext(),resId);
        updateImage();
    }

    public void setUnCheckedImgRes(@DrawableRes int resId) {
        uncheckedDrawable = ContextCompat.getDrawable(getContext(),resId);
        updateImage();
    }

    /**
     * Shows the drawable matching the current flag; a null drawable leaves the view with no image.
     */
    private void updateImage() {
        if (checked) setImageDrawable(checkedDrawable);
        else setImageDrawable(uncheckedDrawable);
    }

    /**
     * Called after a click toggles the state; the new state is read through isChecked.
     */
    public interface OnCheckChangeListener {
        void onCheckChanged();
    }
}
