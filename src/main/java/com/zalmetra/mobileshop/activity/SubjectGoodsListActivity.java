/*
 * Shows the goods of one topic whose id comes from the "topic_id" intent extra, with the topic
 * image as a list header. The activity registers itself as the SubjectGoodsModel listener, so
 * onResponse fills the header and adapter from model.detail and onError shows a network error. The
 * list stays hidden behind the loading view until a response arrives, and the retry button hides
 * it again and reloads. Goods taps arrive through itemListener: type 0 collects an uncollected
 * item, and type 1 opens its detail page.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter.ShowType;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.presenter.SubjectGoodsModel;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectGoodsListActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Kept so that a retry can request the same topic again.
     */
    private String topicId;

    private LoadingView loadingView;
    private ListView listView;
    GoodsListAdapter adapter;
    private SimpleDraweeView headerImage;
    /**
     * Holds the loaded data in detail, which onResponse reads after each successful request.
     */
    private SubjectGoodsModel model;

    // type 0: collect the goods, type 1: open its detail page
    private GoodsClickListener itemListener = new GoodsClickListener() {
        @Override
        public final void onGoodsClick(int type, int position) {
            final SIMPLEGOODS simplegoods = adapter.getGoods(position);
            switch (type) {
            case 0:
                // Only uncollected goods send a request; tapping an already collected item does
                // nothing.
                if (simplegoods.collected == 0) {
                    CollectGoodsTask task = new CollectGoodsTask(SubjectGoodsListActivity.this);
                    task.setListener(new RequestListener() {
                        @Override
                        public final void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
                            // The local item is updated instead of reloading the list, e.g.
                            // collectCount 5 becomes 6 and collected becomes 1, and
                            // notifyDataSetChanged then redraws the row.
                            simplegoods.collected = 1;
                            simplegoods.collectCount++;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public final void onError(String error) {
                            // On failure the item keeps its uncollected state, so tapping it again
                            // retries.
                            handleRequestError();
                        }
                    });
                    task.collect(simplegoods.goodsId);
                }
                break;
            case 1:
                Intent intent = new Intent(SubjectGoodsListActivity.this, GoodsDetailActivity.class);
                intent.putExtra("good_id", simplegoods.goodsId);
                startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        topicId = intent.getStringExtra("topic_id");

        setContentView(R.layout.subject_detail_activity);

        findViewById(R.id.back).setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        loadingView.showLoading();

        // The header is inflated without a parent and added before setAdapter, which ListView
        // requires for header views on older platform versions.
        View headerView = getLayoutInflater().inflate(R.layout.subject_detail_list_header, null);
        headerImage = (SimpleDraweeView) headerView.findViewById(R.id.subject_detail_image);
        listView = (ListView) findViewById(R.id.listview);
        // Hidden so only the loading view is seen until the first response.
        listView.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
        adapter = new GoodsListAdapter(this);
        adapter.setShowType(ShowType.LIST);
        adapter.setOnGoodsClickListener(itemListener);
        listView.setAdapter(adapter);

        model = new SubjectGoodsModel(this);
        // The cast selects the RequestListener role of this activity, since it also implements
        // OnClickListener.
        model.setListener((RequestListener) this);
        model.loadSubjectGoods(topicId);
    }

    @Override
    public final void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        headerImage.setImageURI(Uri.parse(model.detail.subject.imageUrl));
        // The list is shown even when there are no goods, so the header image stays visible above
        // the empty view.
        listView.setVisibility(View.VISIBLE);
        if (model.detail.goodsList.size() == 0) {
            loadingView.showEmptyView();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // Data is set in both branches; an empty list simply yields no rows below the header.
        adapter.setData(model.detail.goodsList);
    }

    @Override
    public final void onError(String error) {
        // The list is already hidden at this point, because every request is started with it set
        // to GONE.
        loadingView.showNetworkError();
    }

    /**
     * Handles both the back button and the loading view's retry button, which was wired to this
     * listener in onCreate.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.retry:
                loadingView.showLoading();
                // Hidden again so a reload looks the same as the first load.
                listView.setVisibility(View.GONE);
                model.loadSubjectGoods(topicId);
                break;
        }
    }
}
