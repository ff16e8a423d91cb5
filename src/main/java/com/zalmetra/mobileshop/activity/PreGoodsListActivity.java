/*
 * Shows a titled list of products passed in the intent, and a tap on a product routes to that
 * product's action url. onCreate reads the title and the list first, then builds the title bar and
 * the adapter from them. The title bar's back button and the system back key both just close the
 * screen.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.ArrayList;

/**
 * 商品列表预览页
 */
public class PreGoodsListActivity extends BaseActivity implements View.OnClickListener {

    private String title;
    private ArrayList<SIMPLEGOODS> goodsList;

    GoodsListAdapter adapter;

    /**
     * Puts the title and the list in the intent under the keys that readIntentExtras reads back.
     */
    public static void start(Context context, String title, ArrayList<SIMPLEGOODS> goodsList) {
        Intent list = new Intent(context, PreGoodsListActivity.class);
        list.putExtra("title", title);
        list.putExtra("goods_list", goodsList);
        context.startActivity(list);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_goods_list);

	    readIntentExtras();
	    initViews();
	}

    /**
     * Without an intent both fields stay null, and initViews then hands null to the title view and
     * the adapter.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            goodsList = intent.getParcelableArrayListExtra("goods_list");
        }
    }

    private void initViews() {
        // 返回按钮
        findViewById(R.id.top_view_back).setOnClickListener(this);
        // 标题
        ((TextView) findViewById(R.id.top_view_text)).setText(title);
        // 商品列表
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new GoodsListAdapter(this);
        adapter.setGoodsList(goodsList);
        listView.setAdapter(adapter);
        // Only row is used for the lookup, and section is ignored, so the adapter must index goods
        // by row alone.
        adapter.setOnGoodsClickListener(new GoodsClickListener() {
            @Override
            public void onItemClick(int section, int row) {
                // 按商品链接跳转
                UrlRouter.route(PreGoodsListActivity.this, adapter.getGoods(row).actionUrl, false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The system back key just closes the screen, like the title bar button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Only the title bar's back button is handled here; any other view sent to this listener
        // does nothing.
        switch(view.getId()) {
            // 标题栏返回按钮
            case R.id.top_view_back:
                finish();
                break;
        }
    }
}
