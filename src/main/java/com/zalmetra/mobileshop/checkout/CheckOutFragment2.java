/*
 * Runs a stand-alone checkout. The arguments say whether it buys cart items or one goods.
 * CouponSecretPresenter checks the order with the current address, bonus and coupon code, and
 * showCheckOrder draws the result. Address, bonus or coupon, and payment are picked on other
 * activities; a new address, bonus or coupon checks the order again, while a new payment only
 * redraws. Submit places the order, the placed-order answer asks PayManager for payment data, and
 * the pay-centre answer goes to OrderActionFragment.pay before the activity closes. onResponse and
 * onRequestError tell the answers apart by command name, and the presenter's checkOrderInfo is the
 * data that clicks, answers and drawing all read.
 */
package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.AddressListActivity;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.activity.PaymentActivity;
import com.zalmetra.mobileshop.activity.SelectBonusActivity;
import com.zalmetra.mobileshop.presenter.CouponSecretPresenter;
import com.zalmetra.mobileshop.presenter.PayManager;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The checkout as a page of its own (CheckOutActivity): the goods of the cart (check_type 2,
 * cart_ids) or one goods bought at once (goods_id, buy_count). Address, coupon and payment
 * method are chosen on their own screens; submit places the order and pays it.
 */
public class CheckOutFragment2 extends Fragment implements View.OnClickListener, RequestListener {

    /**
     * Value of the check_type argument that selects the cart overloads; any other value buys
     * goodsId with buyCount.
     */
    private static final int TYPE_CART = 2;
    /**
     * Request codes that onActivityResult uses to tell the picker screens' results apart.
     */
    private static final int REQUEST_ADDRESS = 11;
    private static final int REQUEST_PAYMENT = 12;
    private static final int REQUEST_BONUS = 40;
    /** AddressListActivity's flag for choosing an address */
    private static final int ADDRESS_FLAG_SELECT = 1;

    /**
     * Created in onActivityCreated, so onClick and loadCheckOrder rely on that having run.
     */
    private CouponSecretPresenter couponSecretPresenter;
    private PayManager payManager;
    private LoadingView loadingView;
    private View contentView;

    private int checkType;
    private ArrayList<String> cartIds;
    private String goodsId;
    private int buyCount;

    /**
     * Starts empty rather than null, and submit refuses while it is empty. The address picker
     * fills it, and so does the address in each checked order.
     */
    private String addressId = "";
    /**
     * Bonus and couponSecret exclude each other: a REQUEST_BONUS result sets one and clears the
     * other.
     */
    private BONUS bonus;
    private CouponSecret couponSecret;
    /**
     * Stays null until the user picks a payment or a check answer defaults it to the server's
     * first payment.
     */
    private PAYMENT payment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_fragment2, container, false);
        ((TextView) view.findViewById(R.id.top_view_text)).setText(R.string.checkout_title);
        view.findViewById(R.id.top_view_back).setOnClickListener(this);
        view.findViewById(R.id.checkout_address).setOnClickListener(this);
        view.findViewById(R.id.checkout_bonus).setOnClickListener(this);
        view.findViewById(R.id.checkout_payment).setOnClickListener(this);
        view.findViewById(R.id.checkout_submit).setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        // The loading view's retry click comes to onClick here.
        loadingView.setRetryBtnClick(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // check_type defaults to the cart and buy_count to 1; only the fields for the chosen type
        // need to be present.
        checkType = args.getInt("check_type", TYPE_CART);
        cartIds = args.getStringArrayList("cart_ids");
        goodsId = args.getString("goods_id");
        buyCount = args.getInt("buy_count", 1);

        couponSecretPresenter = new CouponSecretPresenter(getActivity());
        couponSecretPresenter.setRequestListener(this);
        payManager = new PayManager(getActivity());
        payManager.setRequestListener(this);
        // Content stays hidden until the first check answer arrives, and showCheckOrder reveals
        // it.
        loadingView.showLoading();
        contentView.setVisibility(View.GONE);
        loadCheckOrder();
    }

    private void loadCheckOrder() {
        // A missing bonus or coupon is sent as a null id; the same derivation is repeated in
        // submit so both requests carry the same choice.
        String bonusId = bonus == null ? null : bonus.bonusId;
        String couponCode = couponSecret == null ? null : couponSecret.secret;
        if (checkType == TYPE_CART) {
            couponSecretPresenter.loadCheckOrder(cartIds, addressId, bonusId, couponCode, 0, true);
        } else {
            couponSecretPresenter.loadCheckOrder(goodsId, buyCount, addressId, bonusId, couponCode, 0, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Info is null until a check succeeds. Until then the bonus screen gets a null list and
        // the payment row does nothing.
        CheckOrderData info = couponSecretPresenter.checkOrderInfo;
        switch (v.getId()) {
            case R.id.top_view_back:
                getActivity().finish();
                break;
            case R.id.retry:
                loadingView.showLoading();
                loadCheckOrder();
                break;
            case R.id.checkout_address:
                AddressListActivity.start(getActivity(), REQUEST_ADDRESS, ADDRESS_FLAG_SELECT);
                break;
            case R.id.checkout_bonus:
                SelectBonusActivity.launchFromFragment(this, info == null ? null : info.bonusList, goodsId, buyCount,
                        cartIds, couponSecret);
                break;
            case R.id.checkout_payment:
                // The payment screen needs the server's payment list, so the click is ignored
                // before the first check.
                if (info != null) {
                    PaymentActivity.launchFromFragment(this, REQUEST_PAYMENT, info.payments);
                }
                break;
            case R.id.checkout_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Payment is checked before address, so with both missing only the payment warning shows.
     */
    private void submit() {
        if (payment == null) {
            ToastUtils.show(getActivity(), getString(R.string.balance_no_pay_warn));
        } else if (TextUtils.isEmpty(addressId)) {
            ToastUtils.show(getActivity(), getString(R.string.balance_no_address_warn));
        } else {
            String bonusId = bonus == null ? null : bonus.bonusId;
            String couponCode = couponSecret == null ? null : couponSecret.secret;
            if (checkType == TYPE_CART) {
                couponSecretPresenter.submitOrder(cartIds, addressId, payment, bonusId, couponCode, 0);
            } else {
                couponSecretPresenter.submitOrder(goodsId, buyCount, addressId, payment, bonusId, couponCode, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves every choice untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ADDRESS:
                // A new address can change shipping, so the order is checked again.
                addressId = data.getStringExtra("address");
                loadCheckOrder();
                break;
            case REQUEST_BONUS:
                // Type 2 means a bonus was picked: bonus is set and the coupon cleared. Any other
                // type clears the bonus and takes the secret_code coupon.
                if (data.getIntExtra("type", 0) == 2) {
                    bonus = data.getParcelableExtra("bonus");
                    couponSecret = null;
                } else {
                    bonus = null;
                    couponSecret = data.getParcelableExtra("secret_code");
                }
                loadCheckOrder();
                break;
            case REQUEST_PAYMENT:
                // The payment is not part of the check request, so this only redraws.
                payment = data.getParcelableExtra("payment");
                showCheckOrder();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        String cmd = CouponSecretPresenter.getApiName(url);
        CheckOrderData info = couponSecretPresenter.checkOrderInfo;
        // Both check commands are handled the same way: whichever request produced the answer, the
        // result is drawn.
        if (CouponSecretPresenter.CMD_CHECK.equals(cmd) || CouponSecretPresenter.CMD_PURCHASE_CONFIRMATION.equals(cmd)) {
            // The address the server returns replaces addressId, so its default address becomes
            // the submit address without a pick.
            if (info.address != null) {
                addressId = info.address.id;
            }
            // The first payment becomes the default only when none is chosen, so a user's pick
            // survives later re-checks.
            if (payment == null && info.payments.size() > 0) {
                payment = info.payments.get(0);
            }
            showCheckOrder();
        } else if (CouponSecretPresenter.CMD_DONE.equals(cmd) || CouponSecretPresenter.CMD_BUY_NOW.equals(cmd)) {
            // Both place-order commands land here and pay the new orderId with the chosen payment
            // type.
            payManager.requestPay(couponSecretPresenter.orderId, payment.type);
        } else if (PayManager.CMD_PAY_CENTER.equals(cmd)) {
            Activity activity = getActivity();
            String orderId = couponSecretPresenter.orderId;
            // The amount comes from the last checked order, not from the placed order.
            String money = info.orderInfo.orderAmount;
            OrderActionFragment.pay(activity, payManager.payInfo, orderId, money, info.payments);
            // The checkout closes once payment has been handed to the pay SDK.
            activity.finish();
        }
    }

    @Override
    public void onRequestError(String url) {
        String cmd = CouponSecretPresenter.getApiName(url);
        if (CouponSecretPresenter.CMD_CHECK.equals(cmd) || CouponSecretPresenter.CMD_PURCHASE_CONFIRMATION.equals(cmd)) {
            // The error screen shows only if no check ever succeeded; later failures keep the last
            // data on screen.
            if (couponSecretPresenter.checkOrderInfo == null) {
                loadingView.showNetworkError();
            }
        } else if (PayManager.CMD_PAY_CENTER.equals(cmd)) {
            // A pay-centre failure opens the failure result for the placed order, then closes the
            // checkout.
            PayResultActivity.launchFailure(getActivity(), couponSecretPresenter.orderId,
                    couponSecretPresenter.checkOrderInfo.orderInfo.orderAmount, couponSecretPresenter.checkOrderInfo.payments);
            getActivity().finish();
        }
    }

    private void showCheckOrder() {
        CheckOrderData info = couponSecretPresenter.checkOrderInfo;
        View view = getView();
        // Answers that arrive before any data or after the view is gone are ignored.
        if (info == null || view == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        TextView addressView = (TextView) view.findViewById(R.id.checkout_address_text);
        // An address is drawn as consignee, two spaces, phone, a line break, then the full
        // address.
        addressView.setText(info.address == null ? getString(R.string.checkout_address_none)
                : info.address.consignee + "  " + info.address.phone + "\n" + info.address.getFullAddress());
        TextView bonusView = (TextView) view.findViewById(R.id.checkout_bonus_text);
        // The server's bonus tips are shown as given, and empty tips show the no-bonus text.
        bonusView.setText(TextUtils.isEmpty(info.orderInfo.bonusTips) ? getString(R.string.checkout_bonus_none) : info.orderInfo.bonusTips);
        ((TextView) view.findViewById(R.id.checkout_payment_text)).setText(payment == null ? "" : payment.name);
        ((TextView) view.findViewById(R.id.checkout_goods_amount)).setText(PriceFormatter.format(info.orderInfo.goodsAmount));
        ((TextView) view.findViewById(R.id.checkout_goods_shipping)).setText(PriceFormatter.format(info.orderInfo.shippingFee));
        ((TextView) view.findViewById(R.id.checkout_goods_total)).setText(PriceFormatter.format(info.priceInfo.total));
    }
}
