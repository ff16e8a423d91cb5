/*
 * Shows a discover article as a header (cover, author, time, count, description) above a vertical
 * pager of goods cards. start passes the article id as the "article_id" extra. onCreate requests
 * the card detail and builds the views, and onSuccess fills them from discoverService.detail and
 * discoverService.goodsList once the response arrives. While cards slide up, the pager's scroll
 * listener shrinks the background view and darkens the pager. Card taps come back through the
 * DiscoverCardAdapter listener methods, which look up the DiscoverGoods by adapter position to
 * collect or uncollect it, open the SKU picker, or route to the author or goods URL.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiscoverCardAdapter;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.service.DiscoverService;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGoods;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryDetailCardActivity extends BaseActivity implements View.OnClickListener, DiscoverCardAdapter.DiscoverCardListener {
    /**
     * Id taken from the "article_id" extra; the retry button reuses it to repeat the same request.
     */
    private String articleId;
    private TextView topTitle;
    private View contentView;
    /**
     * Its responses also reach onSuccess, where the "Cart.add" method name is matched.
     */
    private ApiService cartService;
    private LoadingView loadingView;
    private DiscoverService discoverService;
    private DiscoverCardAdapter cardAdapter;

    private SimpleDraweeView imageView;
    private TextView titleView;
    private SimpleDraweeView authorAvatar;
    private TextView authorView, timeView, countView, descView;
    private View backgroundView;
    private RecyclerViewPager cardPager;

    /**
     * Callers must pass a non-empty id, because onCreate finishes the activity at once when the
     * extra is null or empty.
     */
    public static void start(Context context, String articleId) {
        Intent intent = new Intent(context, DiscoveryDetailCardActivity.class);
        intent.putExtra("article_id", articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("article_id");
        // For a missing id nothing below runs, so no request is issued and every view field stays
        // null while the activity closes.
        if (TextUtils.isEmpty(articleId)) {
            finish();
        } else {
            cartService = new ApiService(this);
            cartService.setListener((RequestListener)this);
            discoverService = new DiscoverService(this);
            discoverService.setListener((RequestListener)this);
            // The request goes out before setContentView, but onSuccess writes to views found
            // below, so it relies on the response arriving after onCreate returns.
            discoverService.requestCardDetail(articleId);

            setContentView(R.layout.activity_discover_detail_card);
            findViewById(R.id.top_view_back).setOnClickListener(this);

            topTitle = (TextView) findViewById(R.id.top_view_text);
            topTitle.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.top_view_share)).setOnClickListener(this);

            loadingView = (LoadingView) findViewById(R.id.loading);
            loadingView.showLoading();
            // Retry shows the spinner again and repeats the same detail request; a later success
            // hides the loading view.
            loadingView.setRetryBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.showLoading();
                    discoverService.requestCardDetail(articleId);
                }
            });
            contentView = findViewById(R.id.discover_detail_card_content);
            // Content stays hidden until the detail response arrives, so only the loading view
            // shows meanwhile.
            contentView.setVisibility(View.GONE);
            backgroundView = findViewById(R.id.discover_detail_card_bg);
            imageView = (SimpleDraweeView) findViewById(R.id.discover_detail_image);
            titleView = (TextView) findViewById(R.id.discover_detail_title);
            authorAvatar = (SimpleDraweeView) findViewById(R.id.discover_detail_author_avatar);
            authorView = (TextView) findViewById(R.id.discover_detail_author);
            timeView = (TextView) findViewById(R.id.discover_detail_time);
            countView = (TextView) findViewById(R.id.discover_detail_count);
            descView = (TextView) findViewById(R.id.discover_detail_desc);

            cardPager = (RecyclerViewPager) findViewById(R.id.discover_detail_card_pager);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // A trigger offset and fling factor of 0.15 let a short drag or a weak fling move to
            // the next card.
            cardPager.setTriggerOffset(0.15f);
            cardPager.setFlingFactor(0.15f);
            cardPager.setLayoutManager(layoutManager);
            cardPager.setHasFixedSize(true);
            cardPager.setLongClickable(true);
            cardAdapter = new DiscoverCardAdapter(this);
            cardPager.setAdapter(cardAdapter);
            // Collect, add-to-cart, author and goods taps on a card come back to this activity.
            cardAdapter.setListener(this);
            cardPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // 上移偏移
                    float positionOffset = cardPager.computeVerticalScrollOffset();
                    // 上移偏移百分比
                    float positionOffsetPercent = positionOffset / cardPager.getHeight();
                    // The offset is the pager's total vertical scroll, and the percent divides it
                    // by the pager height. Example: offset 50 on a 1000 px pager gives 0.05, so
                    // scale becomes 0.95; offset 200 gives 0.2 and scale 0.8, which is clamped up
                    // to 0.9. At 30 px or less the scale stays 1, so small drags leave the
                    // background at full size.
                    float scale = 1f;
                    if (positionOffset > 30) {
                        scale -= positionOffsetPercent;
                        if (scale < 0.9) {
                            scale = 0.9f;
                        }
                    }
                    backgroundView.setScaleX(scale);
                    backgroundView.setScaleY(scale);
                    // 背景色透明度偏移
                    int alpha = 204;
                    // Alpha grows linearly with the percent and caps at 204 once the pager has
                    // scrolled a full height. Example: percent 0.2 gives 204 * 0.2 = 40.8, cast to
                    // 40. At 20 px of 1000 it is 4, so the tint starts even while the scale is
                    // still 1.
                    if (positionOffsetPercent < 1) {
                        alpha = (int) (204 * positionOffsetPercent);
                    }
                    int color = Color.argb(alpha, 0, 0, 0);
                    cardPager.setBackgroundColor(color);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    super.onScrollStateChanged(recyclerView, state);
                }
            });
        }
    }

    @Override
    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
        // Both services report to this one callback, so the method name parsed from the URL picks
        // the branch; responses for other methods are ignored.
        if ("Cart.add".equals(ApiService.parseMethod(url))) {
            ToastUtils.showToast(this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
        } else if ("Discover.getDetail".equals(DiscoverService.parseMethod(url))) {
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            imageView.setImageURI(Uri.parse(discoverService.detail.cover));
            authorAvatar.setImageURI(Uri.parse(discoverService.detail.authorAvatarUrl));
            authorView.setText(discoverService.detail.authorName);
            timeView.setText(discoverService.detail.time);
            countView.setText(discoverService.detail.count);
            descView.setText(discoverService.detail.desc);
            titleView.setText(discoverService.detail.title);
            topTitle.setVisibility(View.VISIBLE);
            topTitle.setText(discoverService.detail.title);
            // With no goods the pager is hidden and the adapter gets no data. Otherwise the
            // adapter receives the service's list, which the card callbacks below read back
            // through getItem by position.
            if (discoverService.goodsList.size() == 0) {
                cardPager.setVisibility(View.GONE);
            } else {
                cardAdapter.setData(discoverService.goodsList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_share:
                DialogUtils.showShareDialog(this, discoverService.detail.shareUrl);
                break;
        }
    }

    @Override
    public void onCollectClick(int position) {
        final DiscoverGoods goods = cardAdapter.getItem(position);
        // A logged-out user is sent to the login screen with a toast, and no collect request is
        // made.
        UserSession.refresh();
        if (!UserSession.isLogin()) {
            ActivityUtils.startLoginActivity(this);
            ToastUtils.showToast(this, R.string.account_no_login, Toast.LENGTH_SHORT);
        } else {
            // collected == 1 means the goods is already collected, so the tap cancels it; any
            // other value, 0 included, collects it. Each branch builds its own task, and that
            // task's success handler flips the flag on the captured goods and redraws the cards.
            if (goods.collected == 1) {
                // 取消收藏
                CollectGoodsTask collectGoodsTask = new CollectGoodsTask(this);

                collectGoodsTask.setListener(new RequestListener() {
                    @Override
                    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
                        // The local flag changes only on success, and onFail is empty, so a failed
                        // request leaves the card as it was.
                        goods.collected = 0;
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_collection_cancel, Toast.LENGTH_SHORT);
                        cardAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String error) {
                    }
                });
                collectGoodsTask.cancel(goods.goodsId);
            } else {
                CollectGoodsTask collectGoodsTask = new CollectGoodsTask(this);

                collectGoodsTask.setListener(new RequestListener() {
                    @Override
                    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
                        // Marks the same captured goods object collected, and notifyDataSetChanged
                        // then redraws every card to show the change.
                        goods.collected = 1;
                        ToastUtils.showToast(getApplicationContext(), R.string.toast_collection_success, Toast.LENGTH_SHORT);
                        cardAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String error) {
                    }
                });
                collectGoodsTask.collect(goods.goodsId);
            }
        }
    }

    @Override
    public void onAddCartClick(int position) {
        DiscoverGoods goods = cardAdapter.getItem(position);
        PopSkuActivity.start(this, goods, null, false);
    }

    @Override
    public void onAuthorClick(int position) {
        DiscoverGoods goods = cardAdapter.getItem(position);
        // Author and goods taps both hand the card's URL to UrlRouter instead of starting a fixed
        // screen.
        UrlRouter.open(this, goods.authorUrl, false);
    }

    @Override
    public void onGoodsClick(int position) {
        DiscoverGoods goods = cardAdapter.getItem(position);
        UrlRouter.open(this, goods.goodsUrl, false);
    }
}
