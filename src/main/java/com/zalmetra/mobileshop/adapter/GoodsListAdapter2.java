package com.zalmetra.mobileshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.PopSkuActivity;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * Goods rows with an "add to cart" button (a magazine's goods). What a tap does is up to the
 * {@link Callback}.
 */
public class GoodsListAdapter2 extends ItemListAdapter<SIMPLEGOODS> {

    /**
     * Opens a tapped goods; "add to cart" puts a goods without options into the cart at once (the
     * reply goes to the activity when it is a RequestListener) and opens the option picker for
     * the others.
     */
    public static class Callback {
        private final Activity activity;

        public Callback(Activity activity) {
            this.activity = activity;
        }

        public void onGoodsClick(SIMPLEGOODS goods) {
            GoodsDetailActivity.launch(activity, goods.goodsId);
        }

        public void onAddCart(SIMPLEGOODS goods) {
            if (!TextUtils.isEmpty(goods.attrId) && !"0".equals(goods.attrId)) {
                PopSkuActivity.start(activity, goods, null, true);
                return;
            }
            ApiService cartService = new ApiService(activity);
            if (activity instanceof RequestListener) {
                cartService.setRequestListener((RequestListener) activity);
            }
            cartService.addToCart(goods.goodsId, 1);
        }
    }

    private final Callback callback;

    public GoodsListAdapter2(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.goods_list_adapter2_item, convertView, parent);
        final SIMPLEGOODS goods = getItem(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.goods_list2_image)).setImageURI(Uri.parse(goods.image.url));
        ((TextView) convertView.findViewById(R.id.goods_list2_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_list2_price)).setText(PriceFormatter.format(goods.price));
        convertView.findViewById(R.id.goods_list2_add_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAddCart(goods);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onGoodsClick(goods);
            }
        });
        return convertView;
    }
}
