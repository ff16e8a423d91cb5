package com.zalmetra.mobileshop.activity;

import android.view.View;

final class BonusActivity$2 implements View.OnClickListener {

    private BonusActivity activity;

    BonusActivity$2(BonusActivity bonusactivity) {
        activity = bonusactivity;
    }

    @Override
    public final void onClick(View view) {
        // Retry hides the list (8 is View.GONE) and reloads from offset 0.
        activity.loadingView.showLoading();
        activity.listView.setVisibility(8);
        activity.loadBonus(false);
    }
}
