/*
 * Shows a magazine's header details and goods list, loaded by the id in the "magazine_id" extra.
 * onCreate builds the two requesters and calls bindViews, which wires the views, issues
 * getMagazineGoodsList and shows the loading view. The response arrives in onRequestSuccess, which
 * reads magazineRequest.magazine and fills the header and the GoodsListAdapter2. MagazineRequest
 * and ApiService both report here, so the command parsed from the URL decides between a cart toast
 * and filling the screen. Any failure shows the network error, whose retry button issues the
 * request again.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter2;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.MagazineRequest;
import com.zalmetra.mobileshop.protocol.entity.MAGAZINE;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class MagazineGoodsActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private MagazineRequest magazineRequest;
    private ApiService cartRequest;

    /**
     * Read from the intent in bindViews and used again by retry.
     */
    private String magazineId;

    private GoodsListAdapter2 goodsAdapter;

    private ImageView backButton;
    private TextView titleView;

    private TextView issueView;
    private SimpleDraweeView coverView;
    private TextView descriptionView;
    private LoadingView loadingView;
    private ListView goodsList;
    private SimpleDraweeView infoBgView;

    private View infoContainer;
    private View infoBgContainer;
    private FrameLayout topContainer;
    private View goodsTitleView;
    private RelativeLayout infoLayout;

    /**
     * Built at construction with this activity and handed to the adapter in bindViews.
     */
    private GoodsListAdapter2.Callback adapterListener = new GoodsListAdapter2.Callback(this);


    /**
     * Puts the id under "magazine_id", the key bindViews reads.
     */
    private static void start(Activity activity, String magazineId) {
        Intent intent = new Intent(activity, MagazineGoodsActivity.class);
        intent.putExtra("magazine_id", magazineId);
        activity.startActivity(intent);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_goods);
        magazineRequest = new MagazineRequest(this);
        magazineRequest.setRequestListener(this);

        cartRequest = new ApiService(this);
        cartRequest.setRequestListener(this);
        bindViews();
    }

    private void bindViews() {
        topContainer = (FrameLayout) findViewById(R.id.magazine_detail_info_top);
        infoLayout = (RelativeLayout) findViewById(R.id.magazine_detail_info);
        // From KITKAT on, the top bar becomes 48dp plus the status bar height and is padded down
        // by that height, so its content sits below the status bar. The info block gets 170dp plus
        // the same height. These new params replace those from the XML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    ToastUtils.dip2px(this, 48) + ToastUtils.getStatusBarHeight(this));
            layoutParams.rightMargin = ToastUtils.dip2px(this, 20);
            topContainer.setPadding(0, ToastUtils.getStatusBarHeight(this), 0, 0);
            topContainer.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    ToastUtils.dip2px(this, 170) + ToastUtils.getStatusBarHeight(this));
            infoLayout.setLayoutParams(infoLayoutParams);

        }
        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_view_title);
        issueView = (TextView) findViewById(R.id.magazine_detail_issue);
        coverView = (SimpleDraweeView) findViewById(R.id.goods_detail_magazine_cover);
        descriptionView = (TextView) findViewById(R.id.magazine_detail_description);

        infoBgView = (SimpleDraweeView) findViewById(R.id.magazine_detail_info_bg);
        infoContainer = findViewById(R.id.magazine_detail_info_container);
        goodsTitleView = findViewById(R.id.magazine_detail_goods_title);
        infoBgContainer = findViewById(R.id.magazine_detail_info_bg_container);

        goodsList = (ListView) findViewById(R.id.listview);
        goodsAdapter = new GoodsListAdapter2(this, adapterListener);
        goodsList.setAdapter(goodsAdapter);

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);

        // The id has to be read before the request below, which needs it.
        magazineId = getIntent().getStringExtra("magazine_id");
        magazineRequest.getMagazineGoodsList(magazineId);
        loadingView.showLoading();
    }

    /**
     * Fills the header and list from a MAGAZINE. The title changes only when it is non-empty, the
     * issue is hidden when empty, and one cover URL feeds both the cover and the background. goods
     * must be non-null.
     */
    private void showMagazine(MAGAZINE magazine) {
        if (!TextUtils.isEmpty(magazine.title)) {
            titleView.setText(magazine.title);
        }
        if (!TextUtils.isEmpty(magazine.issue)) {
            issueView.setVisibility(View.VISIBLE);
            issueView.setText(magazine.issue);
        } else {
            issueView.setVisibility(View.GONE);
        }
        infoContainer.setVisibility(View.VISIBLE);
        infoBgContainer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(magazine.coverUrl)) {
            coverView.setImageURI(Uri.parse(magazine.coverUrl));
            infoBgView.setImageURI(Uri.parse(magazine.coverUrl));
        }
        descriptionView.setText(magazine.description);
        goodsTitleView.setVisibility(View.VISIBLE);
        goodsList.setVisibility(View.VISIBLE);
        if (magazine.goods.size() == 0) {
            findViewById(R.id.magazine_detail_info_list_empty).setVisibility(View.VISIBLE);
            // With no goods, the empty view is shown and attached, and the adapter keeps whatever
            // data it had.
            goodsList.setEmptyView(findViewById(R.id.magazine_detail_info_list_empty));
        } else {
            goodsAdapter.setData(magazine.goods);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            // Clicks on the loading view's retry button, wired through setRetryBtnClick in
            // bindViews, land here.
            case R.id.retry:
                // Repeats the original request with the stored id and shows the loading state
                // again.
                magazineRequest.getMagazineGoodsList(String.valueOf(magazineId));
                loadingView.showLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailed(String url) {
        // Runs for a failure on any URL, the cart request included, and hides the magazine
        // details.
        loadingView.showNetworkError();
        infoContainer.setVisibility(View.GONE);
    }

    @Override
    public void onRequestSuccess(String url, JSONObject obj, AjaxStatus status) throws JSONException {
        //添加到购物车
        String baseCmd = ApiService.getCmd(url);
        // Each requester parses its own command, so cart and magazine responses are told apart
        // here.
        if ("Cart.add".equals(baseCmd)) {
            ToastUtils.showToast(MagazineGoodsActivity.this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
        } else if ("Magazine.getMagazineGoodsList".equals(MagazineRequest.getCmd(url))) {
            // The loading view is hidden only on the magazine response.
            loadingView.setVisibility(View.GONE);
            // The requester holds the parsed magazine; it and its goods list must be non-null
            // here.
            final MAGAZINE mine = magazineRequest.magazine;
            if (!TextUtils.isEmpty(mine.title)) {
                titleView.setText(mine.title);
            }
            if (!TextUtils.isEmpty(mine.issue)) {
                issueView.setVisibility(View.VISIBLE);
                issueView.setText(mine.issue);
            } else {
                issueView.setVisibility(View.GONE);
            }
            infoContainer.setVisibility(View.VISIBLE);
            infoBgContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mine.coverUrl)) {
                coverView.setImageURI(Uri.parse(mine.coverUrl));
                infoBgView.setImageURI(Uri.parse(mine.coverUrl));
            }
            descriptionView.setText(mine.description);
            goodsTitleView.setVisibility(View.VISIBLE);
            goodsList.setVisibility(View.VISIBLE);
            // An empty goods list (size 0) shows the empty view instead of loading the adapter.
            if (mine.goods.size() == 0) {
                findViewById(R.id.magazine_detail_info_list_empty).setVisibility(View.VISIBLE);
                goodsList.setEmptyView(findViewById(R.id.magazine_detail_info_list_empty));
            } else {
                goodsAdapter.setData(mine.goods);
            }
        }
    }
}
