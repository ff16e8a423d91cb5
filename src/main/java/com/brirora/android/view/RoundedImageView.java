/*
 * Replaces ImageView drawing with a bitmap that is scaled to cover the measured size and passed
 * through a rounded-corner helper. The result is drawn from the view's top-left corner on every
 * onDraw.
 */
package com.brirora.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirora.android.utils.ImageUtils;

public class RoundedImageView extends ImageView {

  public RoundedImageView(Context context) {
    super(context);
  }

  public RoundedImageView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public RoundedImageView(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    BitmapDrawable drawable = (BitmapDrawable) getDrawable();

    // Nothing is drawn until layout has given the view a nonzero width and height.
    if (getWidth() == 0 || getHeight() == 0)
      return;

    Bitmap fullSizeBitmap = (drawable == null) ? null : drawable.getBitmap();

    int scaledWidth = getMeasuredWidth();
    int scaledHeight = getMeasuredHeight();

    Bitmap mScaledBitmap;
    if (fullSizeBitmap == null) {
      mScaledBitmap = null;
    } else {
      // Keeps the aspect ratio by matching the shorter side to the view and stretching the longer
      // one. For example, a 200x100 bitmap in a 100x100 view gives scaledWidth = 100*200/100 =
      // 200, so it is scaled to 200x100.
      if (fullSizeBitmap.getWidth() > fullSizeBitmap.getHeight())
        scaledWidth = scaledHeight * fullSizeBitmap.getWidth() / fullSizeBitmap.getHeight();
      else
        scaledHeight = scaledWidth * fullSizeBitmap.getHeight() / fullSizeBitmap.getWidth();

      // The scaled bitmap is rebuilt on every draw from the drawable's full-size bitmap.
      mScaledBitmap = ImageUtils.getScaledBitmap(fullSizeBitmap, scaledWidth, scaledHeight);
    }

    Bitmap result = ImageUtils.getRoundedCornerBitmap(mScaledBitmap);

    canvas.drawBitmap(result, 0, 0, null);
  }
}
