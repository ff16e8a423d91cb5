/*
 * Shows a list of help topics fetched from the server and opens a topic's page in a web view when
 * its row is tapped. onCreate wires the back button, the retry handler and the list, then starts
 * HelpDataLoader, which reports back through onSuccess or onError on this activity. The list stays
 * hidden behind the loading view until onSuccess hands the loader's helpItems to the adapter.
 * onError switches the loading view to its network-error state, and retry restarts the load from
 * there.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.HelpListAdapter;
import com.zalmetra.mobileshop.presenter.HelpDataLoader;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity {
    private LoadingView loadingView;
    private HelpDataLoader dataLoader;
    private ListView helpList;
    private HelpListAdapter adapter;

    /**
     * Launches the help screen from the given activity, attaching an empty string list under the
     * "data" extra.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        intent.putStringArrayListExtra("data", new ArrayList<>());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ((TextView) findViewById(R.id.top_view_text)).setText(getString(R.string.help));
        final Activity activity = this;
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        loadingView = ((LoadingView) findViewById(R.id.loading));
        // Retry shows the spinner again before reloading, so a second failure puts the
        // network-error state back through onError.
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                dataLoader.load();
            }
        });
        loadingView.showLoading();

        helpList = (ListView) findViewById(R.id.help_list);
        // Kept hidden until the first successful load, so only the loading view shows while the
        // request is pending.
        helpList.setVisibility(View.GONE);
        adapter = new HelpListAdapter(this);
        helpList.setAdapter(adapter);
        helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's path is turned into a full URL by AppConfig.buildUrl before the
                // web view opens it.
                String url = AppConfig.buildUrl(adapter.getHelpItem(i).path);
                WebViewActivity.start(activity, url);
            }
        });

        dataLoader = new HelpDataLoader(this);
        // The listener is registered before load() is called, so the first response has somewhere
        // to go.
        dataLoader.addResponseListener((RequestListener) this);
        dataLoader.load();
    }

    @Override
    public final void onSuccess(String rsp, JSONObject data, AjaxStatus status) throws JSONException {
        helpList.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        // The rsp and data arguments are not used; the adapter is fed the loader's helpItems
        // field.
        adapter.setData(dataLoader.helpItems);
    }

    @Override
    public final void onError(String msg) {
        loadingView.showNetworkError();
    }
}
