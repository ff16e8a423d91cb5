/*
 * A checkout-sheet page that lists the goods of the checked order, with the goods amount, shipping
 * fee and total. The base class calls showData when the view is created, when order info or
 * choices arrive, and on expand, and each call rebuilds the whole list from checkOrderInfo.
 */
package com.zalmetra.mobileshop.checkout;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.cart.CartGoods;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * The checkout page under the total: the goods of the order and how the total is made.
 */
public class GoodsFragment2 extends CheckOutFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checkout_goods_fragment, container, false);
    }

    @Override
    protected int getTitle() {
        return R.string.checkout_goods_title;
    }

    @Override
    protected void showData() {
        View view = getView();
        // Nothing is drawn until the server's checked order and the view both exist.
        if (checkOrderInfo == null || view == null) {
            return;
        }
        LinearLayout goodsLayout = (LinearLayout) view.findViewById(R.id.checkout_goods_list);
        // Old rows are removed first, so repeated showData calls do not stack duplicates.
        goodsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (CartGoods goods : checkOrderInfo.goodsList) {
            // Inflated with the parent for layout params but not attached, so addView below adds
            // each row once.
            View row = inflater.inflate(R.layout.order_info_goods_item, goodsLayout, false);
            ((SimpleDraweeView) row.findViewById(R.id.order_info_goods_img)).setImageURI(Uri.parse(goods.image.url));
            ((TextView) row.findViewById(R.id.order_info_goods_name)).setText(goods.goodsName);
            ((TextView) row.findViewById(R.id.order_info_goods_attr)).setText(goods.brandName);
            ((TextView) row.findViewById(R.id.order_info_goods_price)).setText(PriceFormatter.format(goods.price));
            ((TextView) row.findViewById(R.id.order_info_goods_number)).setText("x" + goods.buyCount);
            // Each row shows the brand in the attribute field and the count as, for example, x3.
            goodsLayout.addView(row);
        }
        ((TextView) view.findViewById(R.id.checkout_goods_amount)).setText(PriceFormatter.format(checkOrderInfo.orderInfo.goodsAmount));
        ((TextView) view.findViewById(R.id.checkout_goods_shipping)).setText(PriceFormatter.format(checkOrderInfo.orderInfo.shippingFee));
        ((TextView) view.findViewById(R.id.checkout_goods_total)).setText(PriceFormatter.format(checkOrderInfo.priceInfo.total));
    }
}
