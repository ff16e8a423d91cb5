/*
 * Shows a vertical list of goods cells, one for each SIMPLEGOODS item. setGoodsList inflates new
 * cells only when the number of items differs from the number of children, then bindCells fills
 * each cell from its CellHolder. A click on a cell routes to that item's actionUrl, and an empty
 * list hides the view.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示日记中商品列表的自定义View.
 */
public class DiaryListGoodsView extends LinearLayout {
    /**
     * 单个Cell对应的ViewHolder
     */
    final class CellHolder {
        /**
         * Reset on every bind, so a reused cell's click routes to the item it shows now.
         */
        private SIMPLEGOODS goods;//单个商品数据
        private TextView priceView;//商品价格
        private SimpleDraweeView image;//商品图片
        private TextView nameView; //商品名称
    }

    private List<SIMPLEGOODS> goods = new ArrayList<>();
    Context context;

    public DiaryListGoodsView(Context context) {
        this(context, null);
    }

    public DiaryListGoodsView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * Stores the given list itself. A list of the same size keeps the existing cells and only
     * binds again: three cells with a new list of three inflate nothing, while a list of two
     * rebuilds.
     */
    public void setGoodsList(List<SIMPLEGOODS> goods) {
        this.goods = goods;

        if (getChildCount() != this.goods.size()) {
            rebuildCells();
        }

        bindCells();
    }

    private void rebuildCells() {
        removeAllViews();
        // Visibility is set only here, so a later list of the same size keeps whatever visibility
        // the last rebuild chose.
        if (this.goods.size() > 0) {
            setVisibility(VISIBLE);
            int l = this.goods.size();
            for (int i = 0; i < l; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.diary_list_goods_cell, this, false);
                CellHolder holder = new CellHolder();
                holder.image = (SimpleDraweeView) view.findViewById(R.id.diary_list_goods_cell_image);
                holder.nameView = (TextView) view.findViewById(R.id.diary_list_goods_cell_name);
                holder.priceView = (TextView) view.findViewById(R.id.diary_list_goods_cell_price);
                view.setTag(holder);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CellHolder holder = (CellHolder) v.getTag();
                        UrlRouter.route(context, holder.goods.actionUrl, false);
                    }
                });
                addView(view);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Index i reads item i, which works because setGoodsList makes the child count match the list
     * size.
     */
    private void bindCells () {
        int l = getChildCount();
        for (int i = 0; i < l; i++) {
            CellHolder holder = (CellHolder) getChildAt(i).getTag();
            SIMPLEGOODS goods = this.goods.get(i);
            holder.goods = goods;
            holder.image.setImageURI(Uri.parse(goods.image.thumbUrl));
            holder.nameView.setText(goods.name);
            holder.priceView.setText(PriceFormatter.format(goods.price));
        }
    }
}
