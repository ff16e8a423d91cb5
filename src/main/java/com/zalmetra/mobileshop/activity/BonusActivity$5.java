package com.zalmetra.mobileshop.activity;

import android.view.View;

// 继承按钮点击回调接口：点击事件

final class BonusActivity$5 implements View.OnClickListener {

    private BonusActivity activity;

    BonusActivity$5(BonusActivity bonusactivity) {
        activity = bonusactivity;
    }

    @Override
    public final void onClick(View view) {
        // Opens another instance on top, listing invalid coupons.
        BonusActivity.start(activity, false);
    }
}
