/*
 * A horizontally scrolling strip of goods cards, each showing an image, a name and a formatted
 * price, where a tap opens the goods detail screen. setData hides the strip on a null or empty
 * list; otherwise it clears the container and builds one card per goods. Each card is tagged with
 * a GoodsHolder that keeps its SIMPLEGOODS, so the click handler takes the goodsId from the tapped
 * view and not from the list. populate builds the same cards without touching visibility.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalGoodsListView extends HorizontalScrollView {
    public HorizontalGoodsListView(Context context) {
        this(context, null);
    }

    private LinearLayout container;
    private List<SIMPLEGOODS> goods = new ArrayList<>();

    public HorizontalGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView takes a single direct child, so the cards are placed in this
        // horizontal LinearLayout.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // The padding leaves a 5 dp gap before the first card and after the last card.
        setPadding(ToastUtils.dpToPx(context, 5), 0, ToastUtils.dpToPx(context, 5), 0);
        addView(container);
        setHorizontalScrollBarEnabled(false);
    }

    public void setData(List<SIMPLEGOODS> data) {
        goods = data;
        // Null and empty lists both hide the strip, and the old cards stay in the container while
        // hidden.
        if (goods != null && goods.size() > 0) {
            setVisibility(View.VISIBLE);
            // Clearing before adding stops repeated calls from appending duplicate cards.
            container.removeAllViews();
            for (int i = 0; i < goods.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.hor_goods_list_item, container, false);
                GoodsHolder holder = new GoodsHolder();
                SIMPLEGOODS good = goods.get(i);
                holder.image = (SimpleDraweeView) view.findViewById(R.id.draweeView);
                holder.name = (TextView) view.findViewById(R.id.goods_name);
                holder.price = (TextView) view.findViewById(R.id.goods_price);
                holder.image.setImageURI(Uri.parse(good.image.url));
                holder.name.setText(good.name);
                holder.price.setText(PriceFormatter.format(good.price));
                // Keeping the goods on the holder lets the click resolve its goodsId without
                // indexing into the list.
                holder.goods = good;
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsHolder holder = (GoodsHolder) v.getTag();
                        // getContext here is the strip's context, and it is used to start the
                        // detail screen.
                        GoodsDetailActivity.launch(getContext(), holder.goods.goodsId);
                    }
                });
                container.addView(view, getParams());
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    public int getCount() {
        // After setData(null), the goods field is null, so this call throws.
        return goods.size();
    }

    private SIMPLEGOODS getGoods(int index) {
        return goods.get(index);
    }

    /**
     * This assumes a non-null list; unlike setData, it neither checks the list nor changes
     * visibility.
     */
    private void populate() {
        container.removeAllViews();
        for (int i = 0; i < goods.size(); i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.hor_goods_list_item, container, false);
            GoodsHolder holder = new GoodsHolder();
            SIMPLEGOODS good = goods.get(i);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.draweeView);
            holder.name = (TextView) view.findViewById(R.id.goods_name);
            holder.price = (TextView) view.findViewById(R.id.goods_price);
            holder.image.setImageURI(Uri.parse(good.image.url));
            holder.name.setText(good.name);
            holder.price.setText(PriceFormatter.format(good.price));
            holder.goods = good;
            view.setTag(holder);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsHolder holder = (GoodsHolder) v.getTag();
                    GoodsDetailActivity.launch(getContext(), holder.goods.goodsId);
                }
            });
            container.addView(view, getParams());
        }
    }

    private LinearLayout.LayoutParams getParams() {
        // A new params object is created for each card, and the card keeps its content size.
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        return params;
    }


    /**
     * This holds the card's views and its goods, and it is attached as the card view's tag.
     */
    final class GoodsHolder {
        SIMPLEGOODS goods;
        SimpleDraweeView image;
        TextView name;
        TextView price;
    }
}
