package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.view.checkorder.CheckOrderView;

import java.util.ArrayList;

/**
 * A page of the checkout sheet (PopCheckOutActivity): it shows under a row of the
 * {@link CheckOrderView} when that row is expanded, lets the user choose, reports the choice to
 * the {@link OnCheckOutListener} and folds the rows back. The sheet hands every page the goods
 * being bought, the checked order and the current choices.
 */
public abstract class CheckOutFragment extends Fragment {

    /**
     * The choices made on the pages.
     */
    public interface OnCheckOutListener {
        void onPaymentSelected(PAYMENT payment);

        void onBonusSelected(BONUS bonus);

        void onAddressSelected(ADDRESS address);

        void onCouponSecretSelected(CouponSecret couponSecret);

        void onSubmit();
    }

    protected CheckOrderView checkOrderView;
    protected OnCheckOutListener listener;
    protected View progressView;
    protected ArrayList<String> cartIds;
    protected String goodsId;
    protected int buyCount;

    protected CheckOrderData checkOrderInfo;
    protected ADDRESS address;
    protected BONUS bonus;
    protected PAYMENT payment;
    protected CouponSecret couponSecret;
    protected String integralMoney;

    public void setCheckOrderView(CheckOrderView checkOrderView) {
        this.checkOrderView = checkOrderView;
    }

    /**
     * The goods bought: the cart items (cartIds), or goodsId and buyCount.
     */
    public void setGoods(ArrayList<String> cartIds, String goodsId, int buyCount) {
        this.cartIds = cartIds;
        this.goodsId = goodsId;
        this.buyCount = buyCount;
    }

    public void setListener(OnCheckOutListener listener) {
        this.listener = listener;
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    /**
     * The order as the server checked it last.
     */
    public void setCheckOrderInfo(CheckOrderData checkOrderInfo) {
        this.checkOrderInfo = checkOrderInfo;
        if (getView() != null) {
            showData();
        }
    }

    /**
     * The current choices, given when the page is shown.
     */
    public void bindData(ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponSecret, String integralMoney) {
        this.address = address;
        this.bonus = bonus;
        this.payment = payment;
        this.couponSecret = couponSecret;
        this.integralMoney = integralMoney;
        if (getView() != null) {
            showData();
        }
    }

    /**
     * The page's row was expanded.
     */
    public void onExpand() {
        if (getView() != null) {
            showData();
        }
    }

    /**
     * Loads the page's own data again (after another screen changed it).
     */
    public void reload() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.checkout_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
        ((TextView) view.findViewById(R.id.checkout_page_title)).setText(getTitle());
        showData();
    }

    /**
     * Folds the rows of the sheet back over this page.
     */
    protected void collapse() {
        if (checkOrderView != null) {
            checkOrderView.collapse();
        }
    }

    protected abstract int getTitle();

    /**
     * Shows checkOrderInfo and the current choices (either may still be null).
     */
    protected abstract void showData();
}
