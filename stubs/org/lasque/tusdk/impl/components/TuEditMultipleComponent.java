// Stand-in for TuSDK's TuEditMultipleComponent: the multiple image editor; showing it hands the picture back unchanged to the delegate.
package org.lasque.tusdk.impl.components;

import android.app.Activity;
import android.graphics.Bitmap;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditMultipleComponent extends TuSdkComponent {
    private final Activity activity;
    private final TuEditMultipleComponentOption option = new TuEditMultipleComponentOption();
    private Bitmap image;
    private boolean autoDismissWhenCompleted;

    public TuEditMultipleComponent(Activity activity, TuSdkComponentDelegate delegate) {
        super(delegate);
        this.activity = activity;
    }

    public TuEditMultipleComponentOption componentOption() {
        return option;
    }

    public TuEditMultipleComponent setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    public TuEditMultipleComponent setAutoDismissWhenCompleted(boolean autoDismiss) {
        this.autoDismissWhenCompleted = autoDismiss;
        return this;
    }

    /** There is no editing screen: the delegate gets the picture as it was given. */
    @Override
    public void showComponent() {
        if (image == null) {
            notifyResult(null, new Error("no image to edit"));
            return;
        }
        TuSdkResult result = new TuSdkResult();
        result.image = image;
        notifyResult(result, null);
    }
}
