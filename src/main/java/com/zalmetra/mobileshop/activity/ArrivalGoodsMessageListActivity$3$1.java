package com.zalmetra.mobileshop.activity;

import com.zalmetra.framework.net.DataCallback;

/**
 * Callback for marking messages read. Both outcomes are ignored, and parent is never set.
 */
final class ArrivalGoodsMessageListActivity$3$1
    implements DataCallback<Boolean> {

    private ArrivalGoodsMessageListActivity$3 parent;

    @Override
    public final void onFailure()
    {
    }

    @Override
    public final void onSuccess(Boolean... results)
    {
    }

    ArrivalGoodsMessageListActivity$3$1()
    {
    }
}
