/*
 * Shows how a payment turned out, in one of four views chosen from intent extras and network
 * replies: a plain success view, a "please wait" view while the order reloads, a share view, or a
 * failure view with a list of payment methods, a countdown and a retry button. The activity
 * listens to both its PayManager and its OrderService, so onRequestSuccess tells their replies
 * apart by API name. A retry sends the chosen method's type to PayManager. That reply closes this
 * screen and hands the returned payload to Alipay or WeChat. Any failed request closes the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.pay.AlipayHelper;
import com.zalmetra.framework.pay.PayOrderInfo;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PaymentAdapter;
import com.zalmetra.mobileshop.fragment.MainTabFragment;
import com.zalmetra.mobileshop.presenter.OrderService;
import com.zalmetra.mobileshop.presenter.PayManager;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_PAY_WX;
import com.zalmetra.mobileshop.protocol.entity.OrderAlipayInfo;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;
import com.brirora.android.wxapi.WXPayEntryActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付完成界面
 */
public class PayResultActivity extends Activity implements RequestListener {
    /**
     * Order id from the "order_id" extra. It goes to OrderService on load and on retry-load, and
     * to PayManager on retry-pay.
     */
    String orderId;
    /**
     * The method the retry button pays with. It starts as the first entry of payments and changes
     * on row clicks, and the adapter shows it as the checked row.
     */
    PAYMENT selectedPayment;
    OrderService orderService;
    /**
     * Replaced by the "payment" extra on the failure path. Row positions index into this list.
     */
    ArrayList<PAYMENT> payments = new ArrayList<>();
    PaymentAdapter adapter;
    PayManager payService;
    private LoadingView loadingView;
    private TextView countdownView;
    private String money;
    /**
     * Seconds shown by the countdown, starting at one hour. It drops by one on each tick.
     */
    private int secondsLeft = 3600;
    /**
     * Countdown tick: it formats secondsLeft as HH:MM:SS and reposts itself every second until the
     * value reaches zero, then closes the screen. It writes to countdownView, so it may only be
     * posted after the failure path has assigned that view.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            int h = (int) (secondsLeft / 3600L);
            // Hours are capped at 99 for display and padded to two digits. With 3600 seconds, h is
            // 1, giving "01".
            String hour = (h > 99) ? String.valueOf(99) : ((h < 10) ? ("0" + h) : String.valueOf(h));
            int m = (int) (secondsLeft % 3600L / 60L);
            String minute = (m < 10) ? ("0" + m) : String.valueOf(m);
            // For example, 3599 seconds gives h=0, m=59, s=59 and the text "00:59:59".
            int s = (int) (secondsLeft % 3600L % 60L);
            String second = (s < 10) ? ("0" + s) : String.valueOf(s);
            countdownView.setText(getString(R.string.pay_result_time_left, hour + ":" + minute + ":" + second));
            // The zero check comes after the text is set, so "00:00:00" is shown once before the
            // screen closes.
            if (secondsLeft <= 0) {
                PayResultActivity.this.finish();
            } else {
                countdownView.postDelayed(countdownTask, 1000);
            }
            // The decrement comes after the next tick is scheduled. The posted tick runs only
            // after this method returns, so it sees the lowered value.
            secondsLeft--;
        }
    };

    /**
     * Starts the success path. With a non-empty order id the screen reloads the order and waits;
     * with a null or empty id it shows the plain success view. NEW_TASK lets a non-Activity
     * context start it.
     */
    public static void launchSuccess(Context context, String orderId) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("success", true);
        intent.putExtra("order_id", orderId);
        context.startActivity(intent);
    }

    /**
     * Starts the failure path. The money is shown formatted and the payments fill the method list.
     * That list must be non-empty, or the screen closes at once.
     */
    public static void launchFailure(Context context, String orderId, String money, ArrayList<PAYMENT> payments) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("success", false);
        intent.putExtra("order_id", orderId);
        intent.putExtra("money", money);
        intent.putExtra("payment", payments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Uses the same animation pair as finish(), so the screen enters and leaves the same way.
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
        payService = new PayManager(this);
        // Both services report to this activity; onRequestSuccess splits their replies by API
        // name.
        payService.addListener(this);
        orderService = new OrderService(this);
        orderService.addListener(this);

        orderId = getIntent().getStringExtra("order_id");
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry on the loading view repeats the order load for the same id.
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderService.loadOrder(orderId);
            }
        });

        // A missing "success" extra counts as success.
        if (getIntent().getBooleanExtra("success", true)) {
            // Builds the same views as showPaySuccess.
            if (orderId == null || orderId.isEmpty()) {
                // 支付成功
                ((TextView) findViewById(R.id.pay_result_title)).setText(getResources().getString(R.string.pay_result_success_title));
                ((ImageView) findViewById(R.id.back)).setOnClickListener(new SuccessBackClickListener(this));
                loadingView.setVisibility(View.GONE);
                ((Button) findViewById(R.id.pay_result_success_finish)).setText("随便逛逛");
                findViewById(R.id.pay_result_success_finish).setOnClickListener(new SuccessFinishClickListener(this));
                findViewById(R.id.pay_result_success_order).setOnClickListener(new SuccessOrderClickListener(this));
                findViewById(R.id.pay_result_success_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.pay_result_fail_layout).setVisibility(View.GONE);
            } else {
                // Builds the same views as showPleaseWait. The request starts before the wait
                // views are shown, and its reply arrives through onRequestSuccess or
                // onRequestFailed.
                orderService.loadOrder(orderId);
                ((TextView) findViewById(R.id.pay_result_title)).setText("请稍后");
                ((ImageView) findViewById(R.id.back)).setOnClickListener(new WaitBackClickListener(this));
                loadingView.showLoading();
                findViewById(R.id.pay_result_success_layout).setVisibility(View.GONE);
                findViewById(R.id.pay_result_fail_layout).setVisibility(View.GONE);
            }
        } else {
            // 支付失败
            ((TextView) findViewById(R.id.pay_result_title)).setText(getResources().getString(R.string.pay_result_fail_title));
            ((ImageView) findViewById(R.id.back)).setOnClickListener(new FailureBackClickListener(this));
            // Follows the same steps as showPayFailure.
            money = getIntent().getStringExtra("money");
            countdownView = (TextView) findViewById(R.id.pay_result_fail_time);
            ((TextView) findViewById(R.id.pay_result_fail_pay_money)).setText(PriceFormatter.format(money));
            // Read back under the key launchFailure writes. A null or empty list ends the screen
            // with a toast.
            payments = getIntent().getParcelableArrayListExtra("payment");
            if (payments == null || payments.size() == 0) {
                ToastUtils.show(PayResultActivity.this, getResources().getString(R.string.balance_no_mode_of_payment));
                finish();
            } else {
                // Default selection, so retry has a method as soon as the list is shown.
                selectedPayment = payments.get(0);
                ListView listView = (ListView) findViewById(R.id.list);
                adapter = new PayResultAdapter(PayResultActivity.this, payments);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new PaymentItemClickListener(this));
                findViewById(R.id.pay_result_retry).setOnClickListener(new RetryPayClickListener(this));
                findViewById(R.id.pay_result_success_layout).setVisibility(View.GONE);
                findViewById(R.id.pay_result_fail_layout).setVisibility(View.VISIBLE);
                // The countdown starts only here, after countdownView has been assigned.
                countdownView.post(countdownTask);
            }
        }
    }

    /**
     * Applies the closing animation on every exit, including exits from listeners and request
     * callbacks.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
    }

    private void showPleaseWait() {
        ((TextView) findViewById(R.id.pay_result_title)).setText("请稍后");
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new WaitBackClickListener(this));
        loadingView.showLoading();
        findViewById(R.id.pay_result_success_layout).setVisibility(View.GONE);
        findViewById(R.id.pay_result_fail_layout).setVisibility(View.GONE);
    }

    /**
     * Success view with a shareable image. It reads imageUrl, and on click url, from
     * orderService.shareInfo, and is called from the share reply in onRequestSuccess.
     */
    private void showShareResult() {
        ((TextView) findViewById(R.id.pay_result_title)).setText(getResources().getString(R.string.pay_result_success_title));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new ShareBackClickListener(this));
        loadingView.setVisibility(View.GONE);

        NetImageView imageView = (NetImageView) findViewById(R.id.pay_result_share_cash);
        imageView.setImageURI(Uri.parse(orderService.shareInfo.imageUrl));
        imageView.setOnClickListener(new ShareImageClickListener(this));
        // Unlike showPaySuccess, the finish button here opens the home tab rather than only
        // closing, and its label is left as the layout sets it.
        findViewById(R.id.pay_result_success_finish).setOnClickListener(new GoShoppingClickListener(this));
        findViewById(R.id.pay_result_success_order).setOnClickListener(new ShareOrderClickListener(this));
        findViewById(R.id.pay_result_success_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_result_fail_layout).setVisibility(View.GONE);
    }

    private void showPaySuccess() {
        ((TextView) findViewById(R.id.pay_result_title)).setText(getResources().getString(R.string.pay_result_success_title));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new SuccessBackClickListener(this));
        loadingView.setVisibility(View.GONE);
        ((Button) findViewById(R.id.pay_result_success_finish)).setText("随便逛逛");
        findViewById(R.id.pay_result_success_finish).setOnClickListener(new SuccessFinishClickListener(this));
        findViewById(R.id.pay_result_success_order).setOnClickListener(new SuccessOrderClickListener(this));
        findViewById(R.id.pay_result_success_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.pay_result_fail_layout).setVisibility(View.GONE);
    }

    /**
     * Mirrors the failure branch of onCreate, so callers get the same rule: an empty list closes
     * the screen.
     */
    private void showPayFailure() {
        ((TextView) findViewById(R.id.pay_result_title)).setText(getResources().getString(R.string.pay_result_fail_title));
        ((ImageView) findViewById(R.id.back)).setOnClickListener(new FailureBackClickListener(this));
        money = getIntent().getStringExtra("money");
        countdownView = (TextView) findViewById(R.id.pay_result_fail_time);
        ((TextView) findViewById(R.id.pay_result_fail_pay_money)).setText(PriceFormatter.format(money));
        payments = getIntent().getParcelableArrayListExtra("payment");
        if (payments == null || payments.size() == 0) {
            ToastUtils.show(PayResultActivity.this, getResources().getString(R.string.balance_no_mode_of_payment));
            finish();
        } else {
            selectedPayment = payments.get(0);

            ListView listView = (ListView) findViewById(R.id.list);
            adapter = new PayResultAdapter(PayResultActivity.this, payments);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new PaymentItemClickListener(this));
            findViewById(R.id.pay_result_retry).setOnClickListener(new RetryPayClickListener(this));
            findViewById(R.id.pay_result_success_layout).setVisibility(View.GONE);
            findViewById(R.id.pay_result_fail_layout).setVisibility(View.VISIBLE);
            countdownView.post(countdownTask);
        }
    }

    /**
     * Routes replies by API name. A reply matching neither name is ignored.
     */
    @Override
    public final void onRequestSuccess(String httpUrl, JSONObject response, AjaxStatus status) throws JSONException {
        if ("Pay.payCenter".equals(PayManager.getApi(httpUrl))) {
            // The screen closes before the payment SDK starts, and this activity is passed as its
            // context. The order id, money and method list travel along in the order info.
            finish();
            // The runtime type of payService.result picks the SDK. Any other type starts nothing
            // and leaves only the closed screen.
            if (payService.result instanceof OrderAlipayInfo) {
                AlipayHelper.pay(this, (OrderAlipayInfo) payService.result, new PayOrderInfo(orderId, money, payments));
            } else if (payService.result instanceof ORDER_PAY_WX) {
                WXPayEntryActivity.pay(this, (ORDER_PAY_WX) payService.result, orderId, money, payments);
            }
        }
        if ("Share.createShareByOrder".equals(OrderService.getApi(httpUrl))) {
            showShareResult();
            // After the share view is shown, posts a BusEvent with code 14 on the default
            // EventBus.
            EventBus.getDefault().post(new BusEvent(14));
        }
    }

    /**
     * Any failed request, from either service, closes the screen.
     */
    @Override
    public final void onRequestFailed(String httpUrl) {
        finish();
    }

    /**
     * Adapter for the failure view's method list. It reads the outer activity's selectedPayment to
     * decide which row is checked.
     */
    public final class PayResultAdapter extends PaymentAdapter {

        private PayResultActivity activity;

        public PayResultAdapter(Context context, List<PAYMENT> data) {
            super(context, data);
            // The context argument goes only to the superclass. The selection is always read from
            // the enclosing activity.
            this.activity = PayResultActivity.this;
        }

        @Override
        public final void bindView(PaymentAdapter.ViewHolder holder, PAYMENT data) {
            // With no icon URL, types "1" and "2" fall back to bundled icons, and any other type
            // clears the image.
            if (TextUtils.isEmpty(data.icon.url)) {
                if ("1".equals(data.type)) {
                    holder.icon.setImageResource(R.drawable.ic_pay_alipay);
                } else if ("2".equals(data.type)) {
                    holder.icon.setImageResource(R.drawable.ic_pay_weixin);
                } else {
                    holder.icon.setImageURI((Uri) null);
                }
            } else {
                holder.icon.setImageURI(Uri.parse(data.icon.url));
            }
            holder.title.setText(data.name);
            // Checkable methods show a checkbox; the others show an arrow.
            holder.arrow.setVisibility(data.checkable ? View.GONE : View.VISIBLE);
            holder.checkBox.setVisibility(data.checkable ? View.VISIBLE : View.GONE);
            // Compares with PAYMENT.equals against the current selection. notifyDataSetChanged
            // from the row listener runs this again for each row.
            if (activity.selectedPayment != null && data.equals(activity.selectedPayment)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The checkbox ignores taps, so only the row click listener changes the selection.
            holder.checkBox.setClickable(false);
        }
    }

    /**
     * "Order" button on the plain success view: closes this screen and opens the to-ship order list.
     */
    static final class SuccessOrderClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        SuccessOrderClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
            OrderListActivity.start(activity, ORDER.STATUS_WAIT_SHIP);
        }
    }

    static final class FailureBackClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        FailureBackClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    static final class PaymentItemClickListener implements AdapterView.OnItemClickListener {
        private PayResultActivity activity;

        PaymentItemClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        /**
         * Selects the adapter item whose type matches the tapped row. If selectedPayment is null,
         * the first item is taken before any matching; if several items share the type, the last
         * one wins. The adapter refreshes on each assignment.
         */
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PAYMENT payment = activity.payments.get(position);
            for (PAYMENT p : activity.adapter.getData()) {
                if (activity.selectedPayment == null || p.type.equals(payment.type)) {
                    activity.selectedPayment = p;
                    activity.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    static final class RetryPayClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        RetryPayClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // Pays the same order with the selected type. The reply lands in the "Pay.payCenter"
            // branch of onRequestSuccess.
            activity.payService.pay(activity.orderId, activity.selectedPayment.type);
        }
    }

    static final class WaitBackClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        WaitBackClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    static final class ShareBackClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        ShareBackClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    static final class ShareImageClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        ShareImageClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            // Opens the share link held in orderService.shareInfo.
            UrlRouter.open(activity, activity.orderService.shareInfo.url, false);
        }
    }

    /**
     * "Go shopping" button: opens the home tab and closes this screen.
     */
    static final class GoShoppingClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        GoShoppingClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            ActivityUtils.openMainTab(new Intent(), activity, MainTabFragment.TAB_HOME);
            activity.finish();
        }
    }

    /**
     * "Order" button on the share view: closes this screen and opens the to-ship order list.
     */
    static final class ShareOrderClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        ShareOrderClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
            OrderListActivity.start(activity, ORDER.STATUS_WAIT_SHIP);
        }
    }

    static final class SuccessBackClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        SuccessBackClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    static final class SuccessFinishClickListener implements View.OnClickListener {
        private PayResultActivity activity;

        SuccessFinishClickListener(PayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }
}
