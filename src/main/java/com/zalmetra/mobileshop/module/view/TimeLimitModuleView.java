/*
 * Shows the time-limited sale module through a TimeLimitView that holds the countdown and goods.
 * The bound module is kept so that a tapped item can be mapped back to its goods. setupContent
 * must run before bindContent, and bindContent must run before any tap, because the tap reads the
 * stored module.
 */
package com.zalmetra.mobileshop.module.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.module.entity.TimeLimitModule;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.TimeLimitView;

/**
 * Home module of the time-limited sale: countdown and goods; a goods opens its action.
 */
public class TimeLimitModuleView extends ModuleView implements AdapterView.OnItemClickListener {

    private TimeLimitView timeLimitView;
    /**
     * The last bound module, read by onItemClick.
     */
    private TimeLimitModule module;

    public TimeLimitModuleView(Context context) {
        super(context);
    }

    @Override
    protected void setupContent(FrameLayout contentView) {
        timeLimitView = (TimeLimitView) LayoutInflater.from(getContext())
                .inflate(R.layout.home_module_time_limit, contentView, false);
        timeLimitView.setOnItemClickListener(this);
        // The view is inflated without attaching, then added, so it takes the layout params from
        // the inflated file.
        contentView.addView(timeLimitView);
    }

    @Override
    protected void bindContent(ModuleData data) {
        module = (TimeLimitModule) data;
        timeLimitView.setLimitGoods(module.info);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's position is used directly as an index into the sale's goods list.
        SIMPLEGOODS goods = module.info.goodsList.get(position);
        // Goods with an empty action ignore taps.
        if (!TextUtils.isEmpty(goods.action)) {
            UrlRouter.open(getContext(), goods.action, false);
        }
    }
}
