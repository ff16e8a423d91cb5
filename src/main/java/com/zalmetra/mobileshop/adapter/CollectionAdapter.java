/*
 * Binds favourite goods (SIMPLEGOODS) to collection_list_item rows through a ViewHolder. Taps are
 * handed to GoodsClickListener.report together with the view, an action code and the row position.
 * A long press goes to the ItemMenuListener. Both listeners may be set after the adapter is built;
 * the long-press listener is read only when the press happens, so it can change at any time.
 */
package com.zalmetra.mobileshop.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.adapter.listener.ItemMenuListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;

/**
 * The rows of the favourites: picture, name, price and the "similar goods" button. A tap on the
 * row is goods click 1, on the button goods click 0; a long press asks for the row's menu.
 */
public class CollectionAdapter extends BaseAdapter {

    /** the "similar goods" button */
    public static final int ACTION_SIMILAR = 0;
    /** the row: open the goods */
    public static final int ACTION_GOODS = 1;

    /**
     * Never null, and kept by reference from setGoodsList rather than copied.
     */
    private ArrayList<SIMPLEGOODS> goodsList = new ArrayList<SIMPLEGOODS>();
    private GoodsClickListener goodsClickListener;
    /**
     * May be null; a long press is then consumed and does nothing.
     */
    private ItemMenuListener itemMenuListener;

    public void setGoodsClickListener(GoodsClickListener listener) {
        this.goodsClickListener = listener;
    }

    public void setItemMenuListener(ItemMenuListener listener) {
        this.itemMenuListener = listener;
    }

    public void setGoodsList(ArrayList<SIMPLEGOODS> goodsList) {
        // A null list becomes an empty one, so getCount returns 0.
        this.goodsList = goodsList == null ? new ArrayList<SIMPLEGOODS>() : goodsList;
        notifyDataSetChanged();
    }

    public SIMPLEGOODS getGoods(int position) {
        return goodsList.get(position);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public SIMPLEGOODS getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position and is not stable across list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_list_item, parent, false);
            holder = new ViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.collection_item_image);
            holder.nameText = (TextView) convertView.findViewById(R.id.collection_item_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.collection_item_price);
            holder.similarButton = (TextView) convertView.findViewById(R.id.collection_item_similar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SIMPLEGOODS goods = getGoods(position);
        // The thumbnail is tried first, then the full picture URL. With neither, the picture is
        // cleared, so a recycled row does not keep the previous goods' picture.
        if (goods.image != null && !TextUtils.isEmpty(goods.image.thumbUrl)) {
            holder.image.setImageURI(Uri.parse(goods.image.thumbUrl));
        } else if (goods.image != null && !TextUtils.isEmpty(goods.image.url)) {
            holder.image.setImageURI(Uri.parse(goods.image.url));
        } else {
            holder.image.setImageURI((Uri) null);
        }
        holder.nameText.setText(goods.goodsName);
        holder.priceText.setText(PriceFormatter.format(goods.price));
        // Both conditions are needed: an enabled action with a count of 0 still hides the button,
        // though its text is set anyway.
        boolean similar = goods.actionEnabled && goods.actionCount > 0;
        holder.similarButton.setVisibility(similar ? View.VISIBLE : View.GONE);
        holder.similarButton.setText("找相似(" + goods.actionCount + ")");
        // Runs on every bind with the current position, so a recycled row reports its new position
        // and not the one it was built for.
        GoodsClickListener.report(holder.similarButton, goodsClickListener, ACTION_SIMILAR, position);
        GoodsClickListener.report(convertView, goodsClickListener, ACTION_GOODS, position);
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemMenuListener != null) {
                    itemMenuListener.onItemMenu(position);
                }
                // Returning true consumes the press even with no listener, so no ordinary click
                // follows it.
                return true;
            }
        });
        return convertView;
    }

    static final class ViewHolder {
        SimpleDraweeView image;
        TextView nameText;
        TextView priceText;
        TextView similarButton;
    }
}
