// Stand-in for the BQMM base frame's DensityUtils: converts density-independent pixels to pixels.
package com.melink.baseframe.utils;

import android.content.Context;

public class DensityUtils {
    private DensityUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
