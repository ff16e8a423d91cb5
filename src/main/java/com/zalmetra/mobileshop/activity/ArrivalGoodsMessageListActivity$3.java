package com.zalmetra.mobileshop.activity;

import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.protocol.entity.ArrivalMessage;

import java.util.List;

// 加载消息回调接口
final class ArrivalGoodsMessageListActivity$3 implements DataCallback<Object> {

	private boolean loadMore;
	private ArrivalGoodsMessageListActivity activity;

	ArrivalGoodsMessageListActivity$3(ArrivalGoodsMessageListActivity arrivalgoodsmessagelistactivity, boolean flag) {
		activity = arrivalgoodsmessagelistactivity;
		loadMore = flag;
	}

	@Override
	public final void onFailure() {
		// A failed load-more shows nothing. Only a fresh load switches to the network error view.
		if (!loadMore) {
			activity.listView.stopRefresh();
			activity.loadingView.showNetworkError();
		}
		activity.listView.stopLoadMore();
	}

	@Override
	public final void onSuccess(Object... results) {
		if (!loadMore) {
			activity.items.clear();
			activity.listView.stopRefresh();
		}
		// 8 is View.GONE.
		activity.loadingView.setVisibility(8);
		activity.listView.stopLoadMore();
		List list = (List) results[0];
		// An empty page ends paging. The empty view appears only on a fresh load, so pages already
		// shown stay visible.
		if (list == null || list.isEmpty()) {
			if (!loadMore) {
				activity.loadingView.showEmptyView();
				activity.loadingView.setEmptyMsg("\u6CA1\u6709\u901A\u77E5");
				activity.loadingView.setEmptyBtnVisible(false);
			}
			activity.listView.setPullLoadEnable(false);
		} else {
			activity.items.addAll(list);
			activity.adapter.setData(activity.items);
			// The next load-more continues after this id.
			activity.lastItemId = ((ArrivalMessage) list.get(list.size() - 1)).id;
			activity.listView.setPullLoadEnable(true);
		}
		if (!loadMore) {
			// Messages are marked read only after a fresh load, and the result is not used.
			activity.messageApi.markMessagesRead(21, new ArrivalGoodsMessageListActivity$3$1());
		}
	}
}
