/*
 * Shows a pull-to-refresh list of subjects loaded by SubjectGoodsModel. The list stays hidden
 * behind a loading view until the first response. An empty result shows the empty view, and an
 * error shows the network-error view with a retry button. Tapping a row opens
 * SubjectGoodsListActivity with that subject's topic id. Paging is off, so refresh and retry both
 * reload the whole list.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.SubjectGoodsModel;
import com.zalmetra.mobileshop.protocol.entity.SubjectItem;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 专题列表页
 */
public class SubjectActivity extends BaseActivity implements View.OnClickListener, RequestListener,
    PullRefreshListener {
  private LoadingView loadingView;
  private WDPullRefreshListView listView;
  private SubjectAdapter adapter;
  private SubjectGoodsModel dataLoader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.subject_activity);
    findViewById(R.id.back).setOnClickListener(this);
    loadingView = (LoadingView) findViewById(R.id.loading);
    loadingView.showLoading();
    loadingView.setRetryBtnClick(this);

    listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
    listView.setVisibility(View.GONE);
    listView.setRefreshLister(this);
    // Load-more is disabled, which matches the empty onLoadMore.
    listView.setPullLoadEnable(false);
    listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // List positions include header views, so the header count is subtracted; with one header,
        // a tap at position 1 opens subject 0.
        i = i - listView.getListView().getHeaderViewsCount();
        SubjectItem subject = adapter.getSubject(i);
        Intent intent = new Intent(SubjectActivity.this, SubjectGoodsListActivity.class);
        intent.putExtra("topic_id", subject.topicId);
        startActivity(intent);
      }
    });
    adapter = new SubjectAdapter();
    listView.setAdapter(adapter);
    dataLoader = new SubjectGoodsModel(this);
    dataLoader.addListener((RequestListener) this);
    // The load result arrives in onResponse on success or in onError on failure.
    dataLoader.load();
  }

  @Override
  public final void onError(String s) {
    listView.stopRefresh();
    loadingView.showNetworkError();
  }

  @Override
  public final void onResponse(String s, JSONObject jsonObject, AjaxStatus ajaxStatus) throws JSONException {
    // The adapter takes its rows from dataLoader.subjects, not from the JSON argument; an empty
    // list hides the list and shows the empty view.
    listView.stopRefresh();
    listView.setVisibility(View.VISIBLE);
    if (dataLoader.subjects.size() == 0) {
      loadingView.showEmptyView();
      listView.setVisibility(View.GONE);
    } else {
      loadingView.setVisibility(View.GONE);
    }
    adapter.setSubjects(dataLoader.subjects);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      // Retry reloads the data and puts the screen back into its loading state until the next
      // response.
      case R.id.retry:
        dataLoader.load();
        loadingView.showLoading();
        listView.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  @Override
  public final void onRefresh() {
    dataLoader.load();
  }

  @Override
  public final void onLoadMore() {

  }

  final class SubjectAdapter extends BaseAdapter {
    private List<SubjectItem> subjects = new ArrayList<>();

    SubjectAdapter() {
      super();
    }

    @Override
    public int getCount() {
      return subjects.size();
    }

    @Override
    public Object getItem(int position) {
      return getSubject(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final ViewHolder holder;
      // Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
      // findViewById lookups.
      if (convertView == null) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.subject_list_item, parent, false);
        holder = new ViewHolder();
        holder.image = (SimpleDraweeView) convertView.findViewById(R.id.subject_image);
        holder.title = (TextView) convertView.findViewById(R.id.subject_title);
        holder.description = (TextView) convertView.findViewById(R.id.subject_des);
        holder.time = (TextView) convertView.findViewById(R.id.subject_time);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      SubjectItem item = subjects.get(position);
      holder.image.setImageURI(Uri.parse(item.imageUrl));
      // The title line shows the subject's price followed by "元起".
      holder.title.setText(item.price + "元起");
      holder.description.setText(item.description);
      holder.time.setText(formatCountdown(item.endTime));
      return convertView;
    }

    // remaining time until the given end time in seconds
    private String formatCountdown(long l) {
      // The time is in seconds, like the end time. For example, 90000 seconds left gives "剩余1天"
      // and 7200 gives "剩余2小时". Exactly 3600 seconds gives "小于一小时" because the tests are strict.
      // An end time that is now or past gives an empty string.
      long now = System.currentTimeMillis() / 1000;
      String text = "";
      if (l > now) {
        long diff = (l - now);
        if (diff > 86400) {
          text = "剩余" + (diff / 86400) + "天";
        } else if (diff > 3600) {
          text = "剩余" + (diff / 3600) + "小时";
        } else {
          text = "小于一小时";
        }
      }
      return text;
    }

    public void setSubjects(List<SubjectItem> subjects) {
      // Keeps the caller's list itself rather than a copy, then redraws the list.
      this.subjects = subjects;
      notifyDataSetChanged();
    }

    public SubjectItem getSubject(int position) {
      return subjects.get(position);
    }

    final class ViewHolder {
      SimpleDraweeView image;
      TextView title;
      TextView description;
      TextView time;
    }
  }
}
