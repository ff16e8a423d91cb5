/*
 * Runs a bottom-sheet checkout, either for a list of cart entries or for one product with a
 * quantity, as chosen by the launch intent. The activity holds the chosen address, bonus, coupon
 * secret, payment and points amount, and each change re-requests the order preview through
 * CouponSecretPresenter. The success callback pushes that preview into the fragments and into
 * CheckOrderView. Four CheckOutFragments (goods, address, bonus, payment) share one container and
 * are shown one at a time by index when CheckOrderView expands an item. Submitting checks payment,
 * address and ID-photo rules and places the order, then asks PayManager for payment data and hands
 * it to Alipay or WeChat Pay.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.checkout.AddressFragment;
import com.zalmetra.mobileshop.checkout.BonusFragment;
import com.zalmetra.mobileshop.checkout.CheckOutFragment;
import com.zalmetra.mobileshop.checkout.GoodsFragment2;
import com.zalmetra.mobileshop.checkout.PaymentFragment;
import com.zalmetra.mobileshop.presenter.CouponSecretPresenter;
import com.zalmetra.mobileshop.presenter.PayManager;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.ORDER_PAY_WX;
import com.zalmetra.mobileshop.protocol.entity.OrderAlipayInfo;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.checkorder.CheckOrderView;
import com.brirora.android.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopCheckOutActivity extends BaseActivity implements View.OnClickListener,
        RequestListener {
    /**
     * TYPE_GOODS and TYPE_CART are the values of the "check_type" extra. loadCheckOrder and
     * submitOrder branch only on these two, so any other value sends no request.
     */
    private static int TYPE_GOODS = 1;
    private static int TYPE_BUY_NOW = 1;
    private static int TYPE_CART = 2;
    /**
     * Set once a payment screen has been launched, so that onPause closes the checkout when that
     * screen takes over.
     */
    private boolean finishOnPause;
    private CheckOrderView checkOrderView;
    private LoadingView loadingView;
    private View checkOrderExpand;
    private View progressBar;

    private CouponSecretPresenter couponSecretPresenter;
    private PAYMENT payment;
    private ADDRESS address;
    private BONUS bonus;
    private CouponSecret couponSecret;
    /**
     * Points to spend, sent with every preview request; 0 means points are not used.
     * onIntegralToggle sets it from the last preview's orderInfo.integral.
     */
    private int integralAmount;

    /**
     * cartIds is filled only in cart mode, and goodsId and buyCount only in goods mode. The unused
     * pair stays null or 0 but is still passed to every fragment.
     */
    private int checkType = TYPE_CART;
    private ArrayList<String> cartIds;
    private String goodsId;
    private int buyCount;

    /**
     * Starts checkout for cart entries. The id list travels as an extra and is read back with
     * getStringArrayListExtra in onCreate.
     */
    public static void startByCart(Context context, ArrayList<String> cartIds) {
        Intent intent = new Intent(context, PopCheckOutActivity.class);
        intent.putExtra("cart_ids", cartIds);
        intent.putExtra("check_type", TYPE_CART);
        context.startActivity(intent);
    }

    /**
     * Starts checkout for a single product and quantity; onCreate falls back to a quantity of 1 if
     * the extra is missing.
     */
    public static void startByGoods(Context context, String goodsId, int buyCount) {
        Intent intent = new Intent(context, PopCheckOutActivity.class);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("buy_count", buyCount);
        intent.putExtra("check_type", TYPE_GOODS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Plays the sheet's slide animation; finish() applies the same pair on exit.
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);

        // Both presenters report to this activity's onSuccess and onFailure, which tell the
        // requests apart by API name.
        couponSecretPresenter = new CouponSecretPresenter(this);
        couponSecretPresenter.setRequestListener(this);
        payManager = new PayManager(this);
        payManager.setRequestListener(this);

        Intent intent = getIntent();
        // An intent without "check_type" is treated as a cart checkout.
        checkType = intent.getIntExtra("check_type", TYPE_CART);
        if (checkType == TYPE_CART) {
            cartIds = intent.getStringArrayListExtra("cart_ids");
        } else {
            goodsId = intent.getStringExtra("goods_id");
            buyCount = intent.getIntExtra("buy_count", 1);
        }

        setContentView(R.layout.activity_checkout_pop);

        // A tap on the area outside the sheet reaches onClick and dismisses the checkout.
        findViewById(R.id.check_order_outer).setOnClickListener(this);

        checkOrderView = (CheckOrderView) findViewById(R.id.check_order_view);
        checkOrderView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Keeps the expand container and the progress bar as tall as the order view, so
                // the fragments and the progress overlay cover exactly the sheet. For example, a
                // layout from top 200 to bottom 900 gives 700, and both views are set to the
                // view's height unless the container is already 700.
                int rlMin = bottom - top;
                if (checkOrderView.isShown()) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) checkOrderExpand.getLayoutParams();
                    LogUtil.d(CheckOrderView.class.getName(), "onLayoutChange: height=" + rlMin + " bgHeight=" + relativeLayoutParams.height);
                    if (relativeLayoutParams.height != rlMin) {
                        relativeLayoutParams.height = checkOrderView.getHeight();
                        checkOrderExpand.setLayoutParams(relativeLayoutParams);
                        progressBar.setLayoutParams(relativeLayoutParams);
                    }
                }
            }
        });
        checkOrderView.setCheckAnimListener(new CheckOrderView.CheckAnimListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onSubmit() {
                submit();
            }

            @Override
            public void onExpand(int selectedIndex) {
                // The index follows the order of the fragments list built in setupFragments: 0
                // goods, 1 address, 2 bonus, 3 payment.
                CheckOutFragment checkOutFragment = fragments.get(selectedIndex);
                checkOutFragment.onExpand();
            }

            @Override
            public void onItemSelected(int selectedIndex) {
                // Shows only the selected fragment and hides the rest, then binds the current
                // selections into it. The points value passed is the preview's integralMoney
                // string while points are in use, otherwise "0".
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (int i = 0; i < fragments.size(); i++) {
                    CheckOutFragment fragment = fragments.get(i);
                    if (i == selectedIndex) {
                        transaction.show(fragment);
                        String integralAmountForCouponSecretPresenter = integralAmount > 0
                                ? couponSecretPresenter.checkOrderInfo.orderInfo.integralMoney : "0";
                        fragment.bindData(address, bonus, payment, couponSecret, integralAmountForCouponSecretPresenter);
                    } else {
                        transaction.hide(fragment);
                    }
                }
                transaction.commit();
            }

            @Override
            public void onCollapse() {

            }

            @Override
            public void onItemCollapsed(int collapsedIndex) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                CheckOutFragment fragment = fragments.get(collapsedIndex);
                transaction.hide(fragment);
                transaction.commit();
            }

            @Override
            public void onIntegralToggle(boolean selected) {
                // Turning points on takes the full available points from the last preview. If no
                // preview has loaded yet, integralAmount keeps its previous value. Either way the
                // preview is reloaded.
                if (selected) {
                    if (couponSecretPresenter != null && couponSecretPresenter.checkOrderInfo != null
                            && couponSecretPresenter.checkOrderInfo.orderInfo != null) {
                        PopCheckOutActivity.this.integralAmount = couponSecretPresenter.checkOrderInfo.orderInfo.integral;
                    }
                } else {
                    integralAmount = 0;
                }
                loadCheckOrder(true);
            }
        });
        progressBar = findViewById(R.id.check_order_progressbar);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        checkOrderExpand = findViewById(R.id.check_order_expand);

        // The first preview passes false for showLoading, while the full-screen loading view
        // covers the hidden sheet. showCheckOrder reveals the sheet once the preview succeeds.
        loadCheckOrder(false);
        loadingView.showLoading();
        checkOrderView.setVisibility(View.GONE);
        checkOrderExpand.setVisibility(View.GONE);

        couponSecretPresenter.setProgressView(progressBar);
        payManager.setProgressView(progressBar);

        // Runs after checkOrderView and progressBar are looked up, because each fragment is handed
        // references to both.
        setupFragments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The list order fixes the indices that CheckOrderView's callbacks use.
     */
    private List<CheckOutFragment> fragments = new ArrayList<CheckOutFragment>();
    private void setupFragments() {
        // Each fragment is first looked up by its class-name tag, so instances the FragmentManager
        // restored are reused rather than added a second time. Listener, view and goods setters
        // run on both paths so every instance points at this activity's state.
        fragments.clear();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Product
        GoodsFragment2 goodsFragment = (GoodsFragment2) fragmentManager.findFragmentByTag(GoodsFragment2.class.getName());
        if (null == goodsFragment) {
            goodsFragment = new GoodsFragment2();
            transaction.add(R.id.check_order_expand, goodsFragment, GoodsFragment2.class.getName());
        }
        goodsFragment.setCheckOrderView(checkOrderView);
        goodsFragment.setGoods(cartIds, goodsId, buyCount);
        goodsFragment.setListener(checkOutListener);
        goodsFragment.setProgressView(progressBar);
        fragments.add(goodsFragment);

        // Address
        AddressFragment addressFragment = (AddressFragment) fragmentManager.findFragmentByTag(AddressFragment.class.getName());
        if (null == addressFragment) {
            addressFragment = new AddressFragment();
            transaction.add(R.id.check_order_expand, addressFragment, AddressFragment.class.getName());
        }
        addressFragment.setListener(checkOutListener);
        addressFragment.setCheckOrderView(checkOrderView);
        addressFragment.setGoods(cartIds, goodsId, buyCount);
        addressFragment.setProgressView(progressBar);
        fragments.add(addressFragment);

        // Bonus
        BonusFragment bonusFragment = (BonusFragment) fragmentManager.findFragmentByTag(BonusFragment.class.getName());
        if (null == bonusFragment) {
            bonusFragment = new BonusFragment();
            transaction.add(R.id.check_order_expand, bonusFragment, BonusFragment.class.getName());
        }
        bonusFragment.setListener(checkOutListener);
        bonusFragment.setCheckOrderView(checkOrderView);
        bonusFragment.setGoods(cartIds, goodsId, buyCount);
        bonusFragment.setProgressView(progressBar);
        fragments.add(bonusFragment);

        // Payment
        PaymentFragment paymentFragment = (PaymentFragment) fragmentManager.findFragmentByTag(PaymentFragment.class.getName());
        if (null == paymentFragment) {
            paymentFragment = new PaymentFragment();
            transaction.add(R.id.check_order_expand, paymentFragment, PaymentFragment.class.getName());
        }
        paymentFragment.setListener(checkOutListener);
        paymentFragment.setCheckOrderView(checkOrderView);
        paymentFragment.setGoods(cartIds, goodsId, buyCount);
        paymentFragment.setProgressView(progressBar);
        fragments.add(paymentFragment);

        // All newly created fragments are added to check_order_expand in this single transaction.
        transaction.commit();
    }


    /**
     * Each callback stores the selection and reloads the preview, so the totals reflect it.
     */
    private CheckOutFragment.OnCheckOutListener checkOutListener = new CheckOutFragment.OnCheckOutListener() {
        @Override
        public void onPaymentSelected(PAYMENT payment) {
            PopCheckOutActivity.this.payment = payment;
            loadCheckOrder(true);
        }

        @Override
        public void onBonusSelected(BONUS bonus) {
            PopCheckOutActivity.this.bonus = bonus;
            // A bonus and a coupon secret exclude each other: choosing a bonus clears the coupon,
            // and onCouponSecretSelected clears the bonus.
            PopCheckOutActivity.this.couponSecret = null;
            // When the bonus is removed, the view is rebound at once, so its deduction disappears
            // before the reload returns.
            if (bonus == null) {
                bindCheckOrder();
            }
            loadCheckOrder(true);
        }

        @Override
        public void onAddressSelected(ADDRESS address) {
            PopCheckOutActivity.this.address = address;
            if (PopCheckOutActivity.this.address != null) {
                bindCheckOrder();
            }
            loadCheckOrder(true);
        }

        @Override
        public void onCouponSecretSelected(CouponSecret couponSecret) {
            PopCheckOutActivity.this.bonus = null;
            PopCheckOutActivity.this.couponSecret = couponSecret;
            loadCheckOrder(true);
        }

        @Override
        public void onSubmit() {
            submit();
        }
    };

    /**
     * Resets the screen to its first-entry state: the loading view is shown, the sheet is hidden,
     * and the preview is reloaded without inline progress.
     */
    @Override
    protected final void onReload() {
        super.onReload();
        loadingView.showLoading();
        checkOrderView.setVisibility(View.GONE);
        checkOrderExpand.setVisibility(View.GONE);
        loadCheckOrder(false);
    }

    @Override
    protected final void onBackClick() {
        super.onBackClick();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.check_order_outer:
                finish();
                break;
            case R.id.check_out_footer_submit:
                submit();
                break;
            // The retry button is wired through loadingView.setRetryBtnClick in onCreate.
            case R.id.retry:
                loadingView.showLoading();
                loadCheckOrder(false);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (finishOnPause) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request code 1, both the preview and every fragment are reloaded, so
        // changes made in the launched screen show up.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadCheckOrder(true);
            for(CheckOutFragment fragement : fragments) {
                fragement.reload();
            }
        }
    }

    private boolean photoWarningShown;
    private PayManager payManager;

    @Override
    public final void onSuccess(String url, JSONObject json, AjaxStatus status)
            throws JSONException {
        // Handles a preview response in either mode. Fragments receive the new info first, then
        // the default payment and address are picked.
        if ("Order.check".equals(CouponSecretPresenter.getApiName(url)) || "Order.purchaseConfirmation".equals(
                CouponSecretPresenter.getApiName(url))) {
            for (CheckOutFragment fragment : fragments) {
                fragment.setCheckOrderInfo(couponSecretPresenter.checkOrderInfo);
            }
            //更新默认支付方式
            for (PAYMENT pay : couponSecretPresenter.checkOrderInfo.payments) {
                // The first payment the server marks as selected replaces the current one. If none
                // is marked, the earlier choice stays.
                if (pay.selected) {
                    payment = pay;
                    break;
                }
            }
            // The first listed method becomes the default, flagged selected, only when nothing was
            // chosen before. An empty list leaves payment null, and submit then refuses.
            if (payment == null) {
                if (couponSecretPresenter.checkOrderInfo.payments.size() > 0) {
                    payment = couponSecretPresenter.checkOrderInfo.payments.get(0);
                    payment.selected = true;
                }
            }
            //更新默认收货地址
            if (couponSecretPresenter.checkOrderInfo.address != null) {
                // A server address replaces the local one only when the response contains one.
                address = couponSecretPresenter.checkOrderInfo.address;
            }
            // The return stops preview responses from reaching the order and payment branches
            // below.
            showCheckOrder();
            return;
        }

        // After the order is placed ("Order.done" for the cart, "Order.buyNow" for a single
        // product), payment data is requested for the new order id.
        if ("Order.done".equals(CouponSecretPresenter.getApiName(url)) || "Order.buyNow".equals(CouponSecretPresenter.getApiName(url))) {
            payManager.requestPay(couponSecretPresenter.orderId, null);
        } else if ("Pay.payCenter".equals(PayManager.getApiName(url))) {
            // The type of payInfo picks the payment route: Alipay, or WeChat Pay. If WeChat Pay
            // cannot start, the failure result screen opens with the order id and amount. Any
            // other type launches nothing but still sets finishOnPause.
            if (payManager.payInfo != null) {
                PAYMENT payment = payManager.payInfo;
                if (payment instanceof OrderAlipayInfo) {
                    com.zalmetra.framework.pay.AlipayHelper.pay(this, (OrderAlipayInfo) payment, new com.zalmetra.framework.pay.PayOrderInfo(couponSecretPresenter.orderId,
                            couponSecretPresenter.checkOrderInfo.orderInfo.orderAmount, couponSecretPresenter.checkOrderInfo.payments));
                } else if (payment instanceof ORDER_PAY_WX) {
                    ORDER_PAY_WX vWx = (ORDER_PAY_WX) payment;
                    if (!WXPayEntryActivity.startPay(this, vWx, couponSecretPresenter.orderId,
                            couponSecretPresenter.checkOrderInfo.orderInfo.orderAmount, couponSecretPresenter.checkOrderInfo.payments)) {
                        PayResultActivity.launchFailure(this, couponSecretPresenter.orderId,
                                couponSecretPresenter.checkOrderInfo.orderInfo.orderAmount, couponSecretPresenter.checkOrderInfo.payments);
                    }
                }

                finishOnPause = true;
            }
        }
    }

    @Override
    public final void onFailure(String url) {
        // A failed preview swaps the sheet for the loading view's error state, whose retry button
        // calls loadCheckOrder again.
        if ("Order.check".equals(CouponSecretPresenter.getApiName(url)) || "Order.purchaseConfirmation".equals(
                CouponSecretPresenter.getApiName(url))) {
            loadingView.showError();
            checkOrderView.setVisibility(View.GONE);
            checkOrderExpand.setVisibility(View.GONE);
        }

        // Payment data is only requested after the order was placed, so on this failure the user
        // is sent to the order list (argument 0) and the checkout closes.
        if ("Pay.payCenter".equals(CouponSecretPresenter.getApiName(url))) {
            OrderListActivity.start(this, 0);
            finish();
        }
    }

    private void showCheckOrder() {
        loadingView.setVisibility(View.GONE);
        checkOrderView.setVisibility(View.VISIBLE);
        checkOrderExpand.setVisibility(View.VISIBLE);
        bindCheckOrder();
    }

    private void bindCheckOrder() {
        // Combines the local selections with the last preview held by the presenter.
        checkOrderView.bindData(address, bonus, payment, couponSecret, couponSecretPresenter.checkOrderInfo);
    }

    private void loadCheckOrder(boolean showLoading) {
        // A missing address is sent as "", while a missing bonus or coupon is sent as null.
        String addr_id = address == null ? "" : address.id;
        String bonus_id = bonus == null ? null : bonus.bonusId;
        String couponCode = couponSecret == null ? null : couponSecret.secret;
        if (checkType == TYPE_CART) {
            couponSecretPresenter.loadCheckOrder(cartIds, addr_id, bonus_id, couponCode, integralAmount, showLoading);
        } else if (checkType == TYPE_GOODS) {
            couponSecretPresenter.loadCheckOrder(goodsId, buyCount, addr_id, bonus_id, couponCode, integralAmount, showLoading);
        }
    }

    /**
     * The checks run in order: payment, then address, then the ID photo. In mode 2 the dialog's
     * skip button does nothing, so the order cannot go ahead until the address has a photo. In
     * mode 1 skip places the order. In any other mode the order is placed without a prompt.
     */
    private void submit() {
        if (payment == null) {
            ToastUtils.show(this, getResources().getString(R.string.balance_no_pay_warn));
        } else if (address == null) {
            ToastUtils.show(this, getResources().getString(R.string.balance_no_address_warn));
        } else if (
                // Ask for an ID photo always in mode 2, only once in mode 1
                (AppConfig2.getInstance().idPhotoMode == 2 || (AppConfig2.getInstance().idPhotoMode == 1 && !photoWarningShown)) &&
                        TextUtils.isEmpty(address.idPhoto)) {
            // Setting the flag before the dialog opens means a second submit in mode 1 goes
            // straight to submitOrder.
            photoWarningShown = true;
            DialogUtils.showDialog(PopCheckOutActivity.this, null,
                    getString(R.string.dialog_id_photo_warning_content),
                    getString(R.string.dialog_id_photo_warning_ok),
                    getString(R.string.dialog_id_photo_warning_skip),
                    new DialogUtils.OkCancelListener() {
                        @Override
                        public void onOk() {
                            // Opens the address screen for this address; its result returns
                            // through onActivityResult.
                            AddressInfoActivity.start(PopCheckOutActivity.this, 1, 2, address.id);
                        }

                        @Override
                        public void onCancel() {
                            if (AppConfig2.getInstance().idPhotoMode == 1) {
                                submitOrder();
                            }
                        }
                    });
        } else {
            submitOrder();
        }
    }

    /**
     * The points amount is read from the checkbox state at submit time, not from the
     * integralAmount field. When the box is checked, the full orderInfo.integral is sent. submit
     * has already made sure address is not null.
     */
    private void submitOrder() {
        String couponCode = couponSecret == null ? null : couponSecret.secret;
        String addr_id = address.id;
        String bonusId = bonus == null ? null : bonus.bonusId;
        int integralAmount = 0;
        if (checkOrderView.isIntegralChecked()) {
            integralAmount = couponSecretPresenter.checkOrderInfo.orderInfo.integral;
        }
        // The branches mirror loadCheckOrder, so a check_type other than the two known values
        // places no order.
        if (checkType == TYPE_CART) {
            couponSecretPresenter.submitOrder(cartIds, addr_id, payment, bonusId, couponCode, integralAmount);
        } else if (checkType == TYPE_GOODS) {
            couponSecretPresenter.submitOrder(goodsId, buyCount, addr_id, payment, bonusId, couponCode, integralAmount);
        }
    }
}
