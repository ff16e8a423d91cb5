/*
 * Shows a graphic-and-text discover article as a ListView: a header with cover, title, author and
 * time, rows from DiscoverGraphicAdapter, and a footer with the count. start passes the article id
 * as "article_id". onCreate requests the graphic detail and builds the list, which stays hidden
 * behind a loading view. onSuccess then fills the header, footer and rows from
 * discoverService.detail and discoverService.graphicList. The top bar offers back and a share
 * dialog.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiscoverGraphicAdapter;
import com.zalmetra.mobileshop.service.DiscoverService;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryDetailGraphicActivity extends BaseActivity implements View.OnClickListener {
    private String articleId;
    private TextView titleText;
    private LoadingView loadingView;
    private DiscoverService discoverService;

    private ListView listView;
    private SimpleDraweeView imageView;
    private TextView titleView;
    private SimpleDraweeView authorAvatar;
    private TextView authorView, timeView, countView;
    private DiscoverGraphicAdapter graphicAdapter;

    public static void start(Context context, String articleId) {
        Intent intent = new Intent(context, DiscoveryDetailGraphicActivity.class);
        intent.putExtra("article_id", articleId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("article_id");
        // An empty or missing id closes the activity before any request or view setup.
        if (TextUtils.isEmpty(articleId)) {
            finish();
        } else {
            discoverService = new DiscoverService(this);
            discoverService.setListener((RequestListener) this);
            // Sent before the layout is set, but onSuccess writes to views assigned below, so the
            // response must arrive after onCreate completes.
            discoverService.requestGraphicDetail(articleId);
            setContentView(R.layout.activity_discover_detail_graphic);

            titleText = (TextView) findViewById(R.id.top_view_text);
            titleText.setVisibility(View.GONE);

            findViewById(R.id.top_view_back).setOnClickListener(this);
            ((ImageView) findViewById(R.id.top_view_share)).setOnClickListener(this);

            loadingView = (LoadingView) findViewById(R.id.loading);
            loadingView.showLoading();
            // Retry shows the spinner and re-sends the same request for articleId.
            loadingView.setRetryBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.showLoading();
                    discoverService.requestGraphicDetail(articleId);
                }
            });
            listView = (ListView) findViewById(R.id.discover_detail_list);
            // Header and footer are inflated without a parent and added before setAdapter, which
            // older ListView versions require. The footer holds countView, so the count appears
            // after all rows.
            View header = getLayoutInflater().inflate(R.layout.discover_detail_header, null);
            imageView = (SimpleDraweeView) header.findViewById(R.id.discover_detail_image);
            titleView = (TextView) header.findViewById(R.id.discover_detail_title);
            authorAvatar = (SimpleDraweeView) header.findViewById(R.id.discover_detail_author_avatar);
            authorView = (TextView) header.findViewById(R.id.discover_detail_author);
            timeView = (TextView) header.findViewById(R.id.discover_detail_time);
            View footer = getLayoutInflater().inflate(R.layout.discover_detail_footer, null);
            countView = (TextView) footer.findViewById(R.id.discover_detail_count);
            listView.addHeaderView(header);
            listView.addFooterView(footer);
            graphicAdapter = new DiscoverGraphicAdapter();
            listView.setAdapter(graphicAdapter);
            // The list stays hidden until the first successful response.
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
        // Only the graphic detail request reports to this activity, so no method check is made.
        // Every success swaps the loading view for the list and refills all fields.
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        imageView.setImageURI(Uri.parse(discoverService.detail.cover));
        authorView.setText(discoverService.detail.authorName);
        timeView.setText(discoverService.detail.time);
        countView.setText(discoverService.detail.count);
        titleView.setText(discoverService.detail.title);
        authorAvatar.setImageURI(Uri.parse(discoverService.detail.authorAvatarUrl));
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(discoverService.detail.title);
        // Rows come from the service's graphicList, and the header and footer stay fixed around
        // them.
        graphicAdapter.setData(discoverService.graphicList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_share:
                // Without a share URL the tap does nothing.
                if(discoverService.detail.shareUrl != null) {
                    DialogUtils.showShareDialog(this, discoverService.detail.shareUrl);
                }
                break;
        }
    }
}
