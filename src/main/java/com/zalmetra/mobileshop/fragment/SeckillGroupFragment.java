/*
 * Lists the goods of one flash-sale session, read from the fragment arguments, under a countdown
 * that is updated once a second. While the fragment is resumed, a Handler runnable calls refresh
 * every 1000 ms. refresh takes the elapsed seconds from the hosting SeckillDetailActivity's
 * helper, derives the session status and sets the countdown text. When the status differs from the
 * one last shown, it redraws the list so that every row's state label follows.
 */
package com.zalmetra.mobileshop.fragment;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.SeckillDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.SeckillGoods;
import com.zalmetra.mobileshop.protocol.entity.SeckillGroup;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * The goods of one flash-sale session (argument "key_seckill_group") under the time left until it
 * starts or ends; the time is counted by the activity ({@link SeckillDetailActivity.ColorHelper}).
 * When the session starts or ends, every tab is refreshed.
 */
public class SeckillGroupFragment extends Fragment {

    private static final String KEY_GROUP = "key_seckill_group";

    private SeckillGroup group;
    /**
     * -1 means no status has been shown yet, so the first refresh draws the rows without counting
     * as a session change.
     */
    private int shownStatus = -1;
    private TextView countdownView;
    private GoodsAdapter adapter;
    private final Handler handler = new Handler();
    /**
     * The runnable posts itself again after each run, so one post in onResume keeps a one-second
     * loop going until onPause removes it.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.seckill_group_fragment, container, false);
        // Requires arguments that hold the session parcel under KEY_GROUP.
        group = getArguments().getParcelable(KEY_GROUP);
        countdownView = (TextView) view.findViewById(R.id.seckill_group_countdown);
        ListView listView = (ListView) view.findViewById(R.id.seckill_group_list);
        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // List positions index goodsList directly because the list has no header view.
                GoodsDetailActivity.launch(getActivity(), group.goodsList.get(position).goodsId);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // post, rather than postDelayed, makes the first refresh run at once.
        handler.post(tick);
    }

    @Override
    public void onPause() {
        // Removing the callback stops the loop while the page is paused; onResume starts it again.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    /** Shows the time left and the state of the session as of now. */
    public void refresh() {
        // Before the view exists, or under another activity, there is no countdown view or helper
        // to use.
        if (countdownView == null || !(getActivity() instanceof SeckillDetailActivity)) {
            return;
        }
        SeckillDetailActivity.ColorHelper helper = ((SeckillDetailActivity) getActivity()).getHelper();
        // The activity's helper counts the time, not each fragment, so every session page reads
        // the same clock.
        long elapsed = helper.getElapsedSeconds();
        int status = group.statusAt(elapsed);
        switch (status) {
            case SeckillGroup.STATUS_COMING:
                // startIn and endIn are offsets in seconds: for example, startIn 3700 with 100
                // seconds elapsed leaves 3600, shown as 01:00:00.
                countdownView.setText(getString(R.string.seckill_countdown_start, clock(group.startIn - elapsed)));
                break;
            case SeckillGroup.STATUS_RUNNING:
                countdownView.setText(getString(R.string.seckill_countdown_end, clock(group.endIn - elapsed)));
                break;
            default:
                countdownView.setText(R.string.seckill_status_ended);
                break;
        }
        if (status != shownStatus) {
            // Only a change away from an earlier shown status counts; the first status after
            // creation just draws the rows.
            boolean changed = shownStatus != -1;
            shownStatus = status;
            adapter.notifyDataSetChanged();
            if (changed) {
                // The helper's tab refresh runs once per observed transition and never on the
                // first tick.
                helper.refreshTabs();
            }
        }
    }

    /** h:mm:ss */
    private static String clock(long seconds) {
        // Hours are not wrapped at 24: 90061 seconds gives 25:01:01.
        return String.format(java.util.Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private final class GoodsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return group.goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return group.goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seckill_group_fragment_item, parent, false);
            }
            SeckillGoods goods = group.goodsList.get(position);
            ((SimpleDraweeView) convertView.findViewById(R.id.seckill_goods_image)).setImageURI(Uri.parse(goods.image.url));
            // A non-empty first show name takes precedence over the plain name, so goodsShowNames
            // must hold at least one element.
            String name = TextUtils.isEmpty(goods.goodsShowNames[0]) ? goods.name : goods.goodsShowNames[0];
            ((TextView) convertView.findViewById(R.id.seckill_goods_name)).setText(name);
            ((TextView) convertView.findViewById(R.id.seckill_goods_desc)).setText(goods.secDesc);
            ((TextView) convertView.findViewById(R.id.seckill_goods_price)).setText(PriceFormatter.format(goods.price));
            TextView shopPrice = (TextView) convertView.findViewById(R.id.seckill_goods_shop_price);
            shopPrice.setText(PriceFormatter.format(goods.shopPrice));
            // setFlags replaces all of the paint flags with strike-through plus anti-alias, which
            // crosses out the shop price.
            shopPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            TextView state = (TextView) convertView.findViewById(R.id.seckill_goods_state);
            // Rows use shownStatus rather than a fresh status, so they all change together when
            // refresh calls notifyDataSetChanged.
            if (shownStatus == SeckillGroup.STATUS_COMING) {
                state.setText(R.string.seckill_status_coming);
            } else if (shownStatus == SeckillGroup.STATUS_RUNNING && goods.remainPer > 0) {
                state.setText(getString(R.string.seckill_goods_remain, goods.remainPer));
            } else if (shownStatus == SeckillGroup.STATUS_RUNNING) {
                state.setText(R.string.seckill_goods_sold_out);
            } else {
                state.setText(R.string.seckill_status_ended);
            }
            return convertView;
        }
    }
}
