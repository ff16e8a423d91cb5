// Stand-in for TuSDK's TuSdkResult: what an editor component hands back.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

public class TuSdkResult {
    /** The edited picture. */
    public Bitmap image;

    @Override
    public String toString() {
        return "TuSdkResult{image=" + image + "}";
    }
}
