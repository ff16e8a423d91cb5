/*
 * Shows one order's goods that still await a comment, lets the user open the comment screen for
 * one of them, and reports back whether anything was commented. onCreate reads the order id from
 * the launching intent and asks GoodsRequester to load it. onResponse then takes the loaded order
 * from the requester and hands it to CommentAdapter as a one-element list. Choosing a goods row
 * stores it in selectedGoods before CommentActivity starts, and onActivityResult uses that stored
 * goods to drop the row after an OK result. hasChanged decides the result returned when the screen
 * closes.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.CommentAdapter;
import com.zalmetra.mobileshop.adapter.OrderActionHelper;
import com.zalmetra.mobileshop.presenter.GoodsRequester;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Request code matched in onActivityResult; a result carrying it together with RESULT_OK is
     * treated as a finished comment on selectedGoods.
     */
    private static final int requestCode = 1;

    private GoodsRequester orderLoader;
    private ListView commentListView;
    private ViewGroup commentListLayout;
    private LoadingView loadingView;

    private ORDER order;
    private String orderId;
    private CommentAdapter commentAdapter;

    /**
     * Goods whose comment screen was opened last; onActivityResult compares goodsId against it to
     * know which row to remove.
     */
    private ORDER_GOODS selectedGoods;
    /**
     * Set once any comment result came back OK; onBackPressed turns it into RESULT_OK instead of
     * RESULT_CANCELED.
     */
    private boolean hasChanged;

    /**
     * Only onCommentGoods acts; every other order action coming from the adapter is ignored on
     * this screen.
     */
    private OrderActionHelper.OrderActionListener orderActionListener = new OrderActionHelper.OrderActionListener() {
        @Override
        public final void onCancelOrder(ORDER order) {
        }

        @Override
        public final void onPayOrder(ORDER order) {
        }

        @Override
        public final void onConfirmReceipt(ORDER order) {
        }

        @Override
        public final void onDeleteOrder(ORDER order) {
        }

        @Override
        public final void onRefresh() {
        }

        @Override
        public final void onTrackOrder(ORDER order) {
        }

        @Override
        public final void onBuyAgain(ORDER order) {
        }

        @Override
        public final void onCommentGoods(ORDER order, ORDER_GOODS orderGoods) {
            // Stored before leaving, because onActivityResult has no other way to tell which goods
            // was commented.
            selectedGoods = orderGoods;
            CommentActivity.start(CommentListActivity.this, order.orderId, orderGoods);
        }
    };

    /**
     * Passes the order id under "order_id", the key onCreate reads back.
     */
    private static void launchForResult(Activity activity, int requestCode, ORDER order) {
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("order_id", order.orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the fixed request code 71, which the fragment must match when it reads the RESULT_OK or
     * RESULT_CANCELED this screen finishes with.
     */
    public static void start(Fragment fragment, ORDER order) {
        Intent intent = new Intent(fragment.getActivity(), CommentListActivity.class);
        intent.putExtra("order_id", order.orderId);
        fragment.startActivityForResult(intent, 71);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);
        // Kept in a field so the retry button can reload the same order.
        orderId = getIntent().getStringExtra("order_id");
        orderLoader = new GoodsRequester(this);
        // The listener is attached before loadOrder so the response reaches onResponse or onError.
        orderLoader.setListener(this);
        orderLoader.loadOrder(orderId);
        initViews();
    }

    private void initViews() {
        ((ImageView)findViewById(R.id.top_view_back)).setOnClickListener(this);
        ((TextView)findViewById(R.id.top_view_text)).setText(getResources().getString(R.string.comment));

        loadingView = (LoadingView)findViewById(R.id.loading);
        // Loading stays shown and the list stays hidden until onResponse swaps them.
        loadingView.showLoading();
        loadingView.setRetryBtnClick(this);

        commentListLayout = (ViewGroup)findViewById(R.id.comment_list_layout);
        commentListLayout.setVisibility(View.GONE);

        commentAdapter = new CommentAdapter(this, orderActionListener);
        commentAdapter.setOrderType(30);
        commentListView = (ListView)findViewById(R.id.comment_list);
        commentListView.setAdapter(commentAdapter);
    }

    @Override
    public final void onResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The order is read from the requester's field; the JSON passed in is not used.
        order = orderLoader.order;
        loadingView.setVisibility(View.GONE);
        commentListLayout.setVisibility(View.VISIBLE);
        // The adapter takes a list of orders, so the single order is wrapped in a one-element
        // list.
        ArrayList<ORDER> arrayList = new ArrayList<ORDER>();
        arrayList.add(order);
        commentAdapter.setData(arrayList);
    }

    @Override
    public final void onError(String msg) {
        // Only the loading view changes to its error state; the list layout stays hidden until a
        // retry succeeds.
        loadingView.showError();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CommentListActivity.requestCode:
                // A cancelled or failed comment leaves both the list and hasChanged untouched.
                if (resultCode != RESULT_OK) break;
                hasChanged = true;
                // drop the goods that has just been commented on
                int ordergoodslength = order.goodsList.size();
                // Removes only the first goods with a matching goodsId; the break is also needed
                // because removal shifts indices past the cached length. Example: goods A, B, C
                // with B selected: i = 1 matches, leaving A, C.
                for (int i = 0; i < ordergoodslength; i ++) {
                    if (order.goodsList.get(i).goodsId.equals(selectedGoods.goodsId)) {
                        order.goodsList.remove(i);
                        break;
                    }
                }

                // Commenting on the last goods closes the screen at once with RESULT_OK; otherwise
                // the adapter is refreshed with the shortened order.
                if (order.goodsList.size() == 0) {
                    finishWithResult(RESULT_OK);
                    return;
                } else {
                    ArrayList<ORDER> arrayList = new ArrayList<ORDER>();
                    arrayList.add(order);
                    commentAdapter.setData(arrayList);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry returns to the loading state and reissues the request; onResponse or onError
            // switches the views again.
            case R.id.retry:
                loadingView.showLoading();
                commentListLayout.setVisibility(View.GONE);
                orderLoader.loadOrder(orderId);
                break;

            case R.id.top_view_back:
                // The back arrow goes through onBackPressed so it yields the same result as the
                // hardware back key.
                onBackPressed();
                break;
            default: break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(hasChanged ? RESULT_OK : RESULT_CANCELED);
    }

    private void finishWithResult(int resultCode) {
        // The result is set before finish so the caller receives it.
        setResult(resultCode);
        finish();
    }

}
