/*
 * Closes the share dialog when its root view is tapped, by finishing the ShareActivity passed at
 * construction.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

final class RootClickListener implements View.OnClickListener
{
    private ShareActivity activity;

    RootClickListener(final ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(final View view) {
        this.activity.finish();
    }
}
