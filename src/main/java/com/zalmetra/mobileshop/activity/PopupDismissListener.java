/*
 * Closes the explanation popup when its root view is tapped; the null and showing checks make a
 * stray click do nothing.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
    private SelectBonusActivity activity;

    PopupDismissListener(SelectBonusActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        if (activity.explainPopup != null && activity.explainPopup.isShowing()) activity.explainPopup.dismiss();
    }
}
