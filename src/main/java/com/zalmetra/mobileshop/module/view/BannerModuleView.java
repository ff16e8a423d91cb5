/*
 * Shows a banner module as an auto-scrolling banner view that fills the module's content frame. A
 * tap on a banner opens its action through UrlRouter. setupContent builds the view once, and
 * bindContent refills it for each module's data.
 */
package com.zalmetra.mobileshop.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.module.entity.BannerModule;
import com.zalmetra.mobileshop.protocol.entity.BannerEntity;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.BannerView;

/**
 * Home module of scrolling banners; a tap opens the banner's action. Its height follows the
 * module's ratio.
 */
public class BannerModuleView extends ModuleView implements BannerView.OnBannerClickListener {

    private BannerView bannerView;

    public BannerModuleView(Context context) {
        super(context);
    }

    @Override
    protected void setupContent(FrameLayout contentView) {
        bannerView = new BannerView(getContext());
        // Auto-scroll is set once here, not on each bind, so it holds for every module bound
        // later.
        bannerView.setIsAutoScroll(true);
        bannerView.setBannerListener(this);
        contentView.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void bindContent(ModuleData data) {
        // The height is set from the module's ratio before the banners are handed over.
        applyRatioHeight();
        bannerView.setBanners(((BannerModule) data).banners);
    }

    @Override
    public void onBannerClick(BannerEntity entity) {
        // A banner with an empty action ignores taps.
        if (!TextUtils.isEmpty(entity.action)) {
            UrlRouter.open(getContext(), entity.action, false);
        }
    }
}
