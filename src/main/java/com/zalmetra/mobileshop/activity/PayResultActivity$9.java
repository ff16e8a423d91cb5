package com.zalmetra.mobileshop.activity;

import android.view.View;

import com.zalmetra.mobileshop.util.UrlRouter;

/**
 * Tap on the share image: opens the share URL. It relies on shareInfo already being loaded.
 */
final class PayResultActivity$9 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$9(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        UrlRouter.open(activity, activity.orderService.shareInfo.url, false);
    }
}
