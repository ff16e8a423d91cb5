/*
 * Lets the user rate one ordered goods from 1 to 5 and write a text comment, then submits it
 * through CommentRequest and returns RESULT_OK. The goods comes from the order_goods extra when
 * present. Otherwise the content stays hidden behind a loading view while GoodsRequester loads the
 * order, and the goods matching goods_id is picked from it. Both requesters report to this
 * activity's onResponse, which tells them apart by API name. The rating lives only in the checked
 * state of the five CheckImage views held by CommentHolder.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.net.ResponseParser;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.CommentRequest;
import com.zalmetra.mobileshop.presenter.GoodsRequester;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.CheckImage;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private String orderId;
    private String goodsId;
    private String src;
    private ORDER_GOODS orderGoods;

    private CommentHolder holder;

    private CommentRequest commentRequest;
    private GoodsRequester orderRequest;

    private LoadingView loadingView;
    private View contentView;

    /**
     * Launches with request code 1. src is fixed to "order", and no goods_id extra is set.
     */
    public static void start(Activity activity, String orderId, ORDER_GOODS goods) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_goods", goods);
        intent.putExtra("src", "order");
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Uses the same extras as start, but the result goes to the fragment under the caller's
     * request code.
     */
    public static void startForFragment(Fragment fragment, int requestCode, String orderId, ORDER_GOODS goods) {
        Intent intent = new Intent(fragment.getActivity(), CommentActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_goods", goods);
        intent.putExtra("src", "order");
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.comment_activity);

        // The requesters are created before the views are bound, because the retry listener and
        // the initial load both use orderRequest.
        this.holder = new CommentHolder();
        this.commentRequest = new CommentRequest(this);
        this.commentRequest.setRequestListener(this);
        this.orderRequest = new GoodsRequester(this);
        this.orderRequest.setRequestListener(this);
        Intent intent = this.getIntent();
        this.orderId = intent.getStringExtra("order_id");
        // goods_id is only used to find the goods in a loaded order, and it is null unless the
        // caller set it.
        this.goodsId = intent.getStringExtra("goods_id");
        this.src = intent.getStringExtra("src");
        this.orderGoods = intent.getParcelableExtra("order_goods");

        this.loadingView = (LoadingView) this.findViewById(R.id.loading);
        // Retry reloads the order. The loading view that holds it is shown only when no goods was
        // passed.
        this.loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CommentActivity.this.loadingView.showLoading();
                CommentActivity.this.orderRequest.loadOrder(CommentActivity.this.orderId);
            }
        });
        this.contentView = this.findViewById(R.id.content);
        // bindViews must run before bindGoodsInfo, which writes into the holder's views.
        this.bindViews();

        // With no goods extra, the content stays hidden until the order response picks the goods.
        // Otherwise the goods is shown at once and no order request is sent.
        if (this.orderGoods == null) {
            this.loadingView.showLoading();
            this.orderRequest.loadOrder(this.orderId);
            this.contentView.setVisibility(View.GONE);
        } else {
            this.bindGoodsInfo();
        }
    }

    private void bindViews() {
        this.holder.backView = (ImageView) this.findViewById(R.id.top_view_back);
        this.holder.backView.setOnClickListener(this);
        this.holder.titleView = (TextView) this.findViewById(R.id.top_view_text);
        this.holder.titleView.setText(this.getResources().getString(R.string.comment));
        this.holder.goodsImage = (SimpleDraweeView) this.findViewById(R.id.order_info_goods_img);
        this.holder.goodsName = (TextView) this.findViewById(R.id.order_info_goods_name);
        this.holder.goodsPrice = (TextView) this.findViewById(R.id.order_info_goods_price);
        this.findViewById(R.id.order_info_goods_number);

        this.holder.level1 = (CheckImage) this.findViewById(R.id.comment_level_1);
        this.holder.level1.setTag(1);
        this.holder.level1.setOnClickListener(this);
        this.holder.level2 = (CheckImage) this.findViewById(R.id.comment_level_2);
        this.holder.level2.setTag(2);
        this.holder.level2.setOnClickListener(this);
        this.holder.level3 = (CheckImage) this.findViewById(R.id.comment_level_3);
        this.holder.level3.setTag(3);
        this.holder.level3.setOnClickListener(this);
        this.holder.level4 = (CheckImage) this.findViewById(R.id.comment_level_4);
        this.holder.level4.setTag(4);
        this.holder.level4.setOnClickListener(this);
        this.holder.level5 = (CheckImage) this.findViewById(R.id.comment_level_5);
        this.holder.level5.setTag(5);
        this.holder.level5.setOnClickListener(this);

        this.holder.contentEdit = (EditText) this.findViewById(R.id.comment_content);
        this.holder.submitButton = (Button) this.findViewById(R.id.comment_submit);
        this.holder.submitButton.setOnClickListener(this);

        // The click goes through onClick, so every rating starts at five checked images with
        // submit enabled, and levelViews gets built.
        this.holder.level5.performClick();
    }

    private void bindGoodsInfo() {
        this.holder.goodsImage.setImageURI(Uri.parse(this.orderGoods.image.url));
        this.holder.goodsName.setText(this.orderGoods.name);
        this.holder.goodsPrice.setText(PriceFormatter.format(this.orderGoods.price));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finishWithResult(RESULT_CANCELED);
                break;

            case R.id.comment_level_1:
            case R.id.comment_level_2:
            case R.id.comment_level_3:
            case R.id.comment_level_4:
            case R.id.comment_level_5:
                // The tag set in bindViews, 1 to 5, is the level. For example, tapping
                // comment_level_3 checks the first three images and unchecks the last two.
                this.holder.submitButton.setEnabled(true);
                this.holder.setLevel((Integer) v.getTag());
                break;

            case R.id.comment_submit:
                this.submitComment();
                break;
        }
    }

    @Override
    public final void onResponse(final String api, JSONObject response, AjaxStatus status) throws JSONException {
        // A successful comment closes the screen with RESULT_OK for the caller's onActivityResult.
        if ("Comment.addComment".equals(CommentRequest.getApiName(api))) {
            this.setResult(RESULT_OK);
            this.finishWithResult(RESULT_OK);
        } else if ("Order.getByOrderId".equals(GoodsRequester.getApiName(api))) {
            // This response code ends the screen before the goods list is read.
            if (ResponseParser.parse(response).code == 4103) {
                this.finish();
                return;
            }

            // There is no break, so if the goods id appears more than once, the last match is
            // kept.
            for (ORDER_GOODS goods : this.orderRequest.orderInfo.goodsList) {
                if (goods.goodsId.equals(this.goodsId)) {
                    this.orderGoods = goods;
                }
            }

            // The screen ends when the order holds no goods with the requested id.
            if (this.orderGoods == null) {
                this.finish();
                return;
            }

            this.loadingView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.VISIBLE);
            this.bindGoodsInfo();
        }
    }

    private void submitComment() {
        int level = this.holder.getLevel();
        // getLevel returns 0 when no image is checked. The content is checked after trimming, so
        // text made only of spaces is rejected.
        if (level <= 0) {
            ToastUtils.showMessage(this, this.getResources().getString(R.string.comment_level_warn));
            return;
        }
        String content = this.holder.contentEdit.getText().toString().trim();
        if (content.isEmpty()) {
            ToastUtils.showMessage(this, this.getResources().getString(R.string.comment_content_warn));
            return;
        }

        // The request is recreated if null, and the listener is set again so the response still
        // reaches onResponse.
        if (this.commentRequest == null) {
            this.commentRequest = new CommentRequest(this);
            this.commentRequest.setRequestListener(this);
        }
        KeyboardUtils.hideSoftInput(this.holder.contentEdit);
        // src is passed through unchanged from the launching intent.
        this.commentRequest.addComment(this.orderId, this.orderGoods.goodsId, content, level, this.src);
    }

    private void finishWithResult(int resultCode) {
        this.setResult(resultCode);
        this.finish();
    }

    final class CommentHolder {
        private ImageView backView;
        private TextView titleView;
        private SimpleDraweeView goodsImage;
        private TextView goodsName;
        private TextView goodsPrice;
        private TextView goodsNumber;
        private CheckImage level1;
        private CheckImage level2;
        private CheckImage level3;
        private CheckImage level4;
        private CheckImage level5;
        private CheckImage[] levelViews;
        private EditText contentEdit;
        private Button submitButton;

        /**
         * levelViews is built on first use, once bindViews has assigned the five fields. The first
         * loop checks images 0 to level-1 and the second unchecks level to 4, so a level of 0
         * clears all five and any level above 5 checks all five.
         */
        public final void setLevel(final int level) {
            if (this.levelViews == null) {
                this.levelViews = new CheckImage[]{this.level1, this.level2, this.level3, this.level4, this.level5};
            }

            for (int i = 0; i < this.levelViews.length && i < level; i++) {
                this.levelViews[i].setChecked(true);
            }
            for (int i = level; i < this.levelViews.length; i++) {
                this.levelViews[i].setChecked(false);
            }
        }

        /**
         * Returns the 1-based position of the highest checked image, or 0 if none is checked. It
         * needs levelViews to exist, which the performClick in bindViews ensures by calling
         * setLevel first.
         */
        public final int getLevel() {
            for (int i = this.levelViews.length - 1; i >= 0; i--) {
                if (this.levelViews[i].isChecked()) {
                    return i + 1;
                }
            }
            return 0;
        }
    }

}
