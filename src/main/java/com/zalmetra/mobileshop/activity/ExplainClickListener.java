/*
 * Forwards a click on the top-right text to toggleExplainPopup, which opens the explanation popup
 * or closes it if it is already showing.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

final class ExplainClickListener implements View.OnClickListener {
    private SelectBonusActivity activity;

    ExplainClickListener(SelectBonusActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View v) {
        activity.toggleExplainPopup();
    }

}
