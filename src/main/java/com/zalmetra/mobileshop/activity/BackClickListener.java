/*
 * Routes a click on the title bar's back view to the activity's onBackPressed, so an open
 * explanation popup closes first.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private SelectBonusActivity activity;

    BackClickListener(SelectBonusActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        activity.onBackPressed();
    }
}
