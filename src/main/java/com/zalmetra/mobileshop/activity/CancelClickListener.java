/*
 * Closes the share dialog when its cancel button is tapped, by finishing the ShareActivity it was
 * built with.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private ShareActivity activity;

    CancelClickListener(final ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
