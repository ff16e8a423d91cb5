package com.zalmetra.mobileshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.PopSkuActivity;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods rows with an "add to cart" button (a magazine's goods). What a tap does is up to the
 * {@link Callback}.
 */
public class GoodsListAdapter2 extends BaseAdapter {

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

    private final LayoutInflater inflater;
    private final Callback callback;
    private List<SIMPLEGOODS> goodsList = new ArrayList<>();

    public GoodsListAdapter2(Context context, Callback callback) {
        inflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    public void setData(List<SIMPLEGOODS> goods) {
        goodsList = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public SIMPLEGOODS getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_list_adapter2_item, parent, false);
        }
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
