/*
 * Shows a horizontal strip of time-limited goods under an hours, minutes and seconds countdown.
 * setLimitGoods swaps in the data, refreshes LimitGoodsAdapter and restarts the countdown from
 * remainTime. A Handler then posts message 0 to itself once per second, decrementing
 * remainingSeconds and redrawing the three time labels until the count reaches zero. Attaching the
 * view to a window resumes a pending countdown, and detaching cancels the queued tick, so the
 * count pauses while the view is off screen. Tapping the summary label opens the full goods list
 * screen.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alimama.mobile.csdk.umupdate.models.Promoter;
import com.external.horizontalListView.HorizontalListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.TimeLimitGoodsListActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.TimeLimitInfo;

public class TimeLimitView extends FrameLayout {
    private LimitGoodsAdapter adapter;
    private HorizontalListView listView;
    private Handler timer;
    /**
     * Seconds left on the countdown. Only the handler decrements it, so time spent while the view
     * is detached is not subtracted.
     */
    private long remainingSeconds;
    private TimeLimitInfo limitGoods;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView summaryView;

    public TimeLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts with an empty info object so the adapter has something to read before
        // setLimitGoods is first called.
        limitGoods = new TimeLimitInfo();
        remainingSeconds = 0L;
        // Counts the remaining time down once per second
        timer = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // The count is decremented before it is shown. After setLimitGoods with a
                // remainTime of 10, the first tick is sent with no delay and already shows
                // 00:00:09.
                remainingSeconds = remainingSeconds - 1;
                // At zero or below, the labels show 00:00:00 and no further tick is queued.
                if (remainingSeconds <= 0L) {
                    updateTime(0L);
                    timer.removeMessages(0);
                    if (timeStopListener != null) {
                        Promoter.a listener = timeStopListener;
                    }
                } else {
                    updateTime(remainingSeconds);
                    // Each tick schedules the next one, so while time remains a single chain of
                    // message 0 keeps the count going.
                    timer.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        };

        inflate(context, R.layout.module_time_limit_view, this);
        hourView = (TextView) findViewById(R.id.module_time_limit_hour);
        minuteView = (TextView) findViewById(R.id.module_time_limit_min);
        secondView = (TextView) findViewById(R.id.module_time_limit_second);
        summaryView = (TextView) findViewById(R.id.module_time_limit_summary);
        // The summary label links to the full time-limited goods list.
        summaryView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                TimeLimitGoodsListActivity.start(getContext());
            }
        });
        listView = (HorizontalListView) findViewById(R.id.module_time_limit_list);
        adapter = new LimitGoodsAdapter();
        listView.setAdapter(adapter);
    }

    private TimeLimitView(Context context) {
        this(context, null);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Item clicks come from the horizontal list, and their positions index
        // limitGoods.goodsList.
        listView.setOnItemClickListener(listener);
    }

    public void setTimeStopListener(Promoter.a timeStopListener) {
        this.timeStopListener = timeStopListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The hasMessages check stops a second tick chain from starting, which would make the
        // count drop two seconds per second.
        if (remainingSeconds > 0L && !timer.hasMessages(0)) {
            timer.sendEmptyMessageDelayed(0, 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick chain. remainingSeconds keeps its value, and onAttachedToWindow resumes
        // from there.
        timer.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private Promoter.a timeStopListener;

    private SIMPLEGOODS getGoods(int id) {
        return limitGoods.goodsList.get(id);
    }

    public void setLimitGoods(TimeLimitInfo limitGoods) {
        this.limitGoods = limitGoods;
        // The list is replaced before notifying, so the adapter reads the new goods.
        adapter.notifyDataSetChanged();
        remainingSeconds = this.limitGoods.remainTime;
        // A remainTime of zero or less starts no new countdown and does not redraw the labels.
        if (remainingSeconds > 0L) {
            // Clears any pending tick before sending an immediate one, so only one chain runs.
            timer.removeMessages(0);
            timer.sendEmptyMessage(0);
        }
    }

    private void updateTime(long remainingTime) {
        // For 3725 seconds, the labels read 01, 02 and 05.
        hourView.setText(formatHour(remainingTime));
        minuteView.setText(formatMinute(remainingTime));
        secondView.setText(formatSecond(remainingTime));
    }

    private static String formatHour(long remainingTime) {
        // Whole hours, zero-padded to two digits. Values of 100 or more print all their digits.
        int hour = (int) (remainingTime / 3600L);
        return hour < 10 ? "0" + hour : String.valueOf(hour);
    }

    private static String formatMinute(long remainingTime) {
        // Minutes within the current hour. For 3725, 3725 % 3600 is 125, and 125 / 60 gives 2.
        int minute = (int) (remainingTime % 3600L / 60L);
        return minute < 10 ? "0" + minute : String.valueOf(minute);
    }

    private static String formatSecond(long remainingTime) {
        // The % 3600 step does not change the result, because 3600 is a multiple of 60.
        int second = (int) (remainingTime % 3600L % 60L);
        return second < 10 ? "0" + second : String.valueOf(second);
    }

    /**
     * Binds each entry of limitGoods.goodsList to a row view, reusing views through
     * LimitItemViewHolder.
     */
    final class LimitGoodsAdapter extends BaseAdapter {
        final class LimitItemViewHolder {
            SimpleDraweeView image;
            TextView nameView;
            TextView priceShopView;
            TextView priceMarketView;
            TextView discountView;

        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0L;
        }

        @Override
        public final int getItemViewType(int position) {
            return 0;
        }

        @Override
        public final Object getItem(int position) {
            return getGoods(position);
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final int getCount() {
            return limitGoods.goodsList.size();
        }

        private SIMPLEGOODS getGoods(int pos) {
            return limitGoods.goodsList.get(pos);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LimitItemViewHolder holder;
            if (convertView == null) {
                holder = new LimitItemViewHolder();
                LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
                // Passing this view as parent with attachToRoot false gives the row layout params
                // without adding it to this view.
                convertView = mInflater.inflate(R.layout.main_limit_item, TimeLimitView.this, false);
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.main_limit_item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.main_limit_item_name);
                holder.priceShopView = (TextView) convertView.findViewById(R.id.main_limit_item_price_shop);
                holder.priceMarketView = (TextView) convertView.findViewById(R.id.main_limit_item_price_market);
                holder.priceMarketView.getPaint()
                        .setAntiAlias(true);
                // ORs flag 16 into the market price paint while keeping the flags already set.
                // This runs once per newly inflated row.
                holder.priceMarketView.getPaint()
                        .setFlags(holder.priceMarketView.getPaint().getFlags() | 16);
                holder.discountView = (TextView) convertView.findViewById(R.id.main_limit_item_discount);
                convertView.setTag(holder);
            } else {
                holder = (LimitItemViewHolder) convertView.getTag();
            }
            SIMPLEGOODS simplegoods = getGoods(position);
            holder.image.setImageURI(Uri.parse(simplegoods.image.url));
            holder.nameView.setText(simplegoods.name);
            holder.priceShopView.setText(simplegoods.shopPrice);
            // Rows with no discount hide the label, and a recycled row shows it again when its new
            // goods has a discount.
            if (TextUtils.isEmpty(simplegoods.discount)) {
                holder.discountView.setVisibility(View.GONE);
            } else {
                holder.discountView.setVisibility(View.VISIBLE);
                // The discount value is followed by the common_discount string resource.
                holder.discountView.setText(simplegoods.discount + getResources().getString(R.string.common_discount));
            }
            holder.priceMarketView.setText(simplegoods.marketPrice);
            return convertView;
        }
    }
}
