// Stand-in for TuSDK's TuSdkComponent: a component that reports its result to a delegate.
package org.lasque.tusdk.modules.components;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuSdkComponent {
    /** Told the result when the component finishes; error is null on success. */
    public interface TuSdkComponentDelegate {
        void onComponentFinished(TuSdkResult result, Error error, TuFragment lastFragment);
    }

    private final TuSdkComponentDelegate delegate;

    protected TuSdkComponent(TuSdkComponentDelegate delegate) {
        this.delegate = delegate;
    }

    protected void notifyResult(TuSdkResult result, Error error) {
        if (delegate != null) {
            delegate.onComponentFinished(result, error, null);
        }
    }

    public abstract void showComponent();
}
