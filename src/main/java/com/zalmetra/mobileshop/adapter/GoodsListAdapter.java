/*
 * Shows goods either one per row or two per row, switched by setShowType, which redraws. In grid
 * mode row position p holds goods 2p and 2p+1, and each visible cell goes through the same bind as
 * a list row, so taps are reported with the goods' position rather than the row's. The two modes
 * use different layouts and different view types, which keeps a recycled grid row from being
 * handed to the list branch. setData and its two other names replace the list, and the two
 * listener setters share one field.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods as a list (one per row) or a grid (two per row). A tap on a goods is reported as type 1,
 * a tap on its heart (collect) as type 0, with the goods' position.
 */
public class GoodsListAdapter extends BaseAdapter {

    /** How the goods are laid out; setShowType takes these. */
    public static final class ShowType {
        public static final int GRID = 1;
        public static final int LIST = 2;

        private ShowType() {
        }
    }

    public static final int ACTION_COLLECT = 0;
    public static final int ACTION_OPEN = 1;

    private final LayoutInflater inflater;
    private List<SIMPLEGOODS> goodsList = new ArrayList<>();
    /**
     * Rows use the list layout until setShowType is called; any value other than GRID falls into
     * the list branch of getView.
     */
    private int showType = ShowType.LIST;
    private GoodsClickListener listener;

    public GoodsListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setShowType(int showType) {
        this.showType = showType;
        notifyDataSetChanged();
    }

    public void setData(List<SIMPLEGOODS> goods) {
        // Null becomes an empty list so getCount and getView never see null; a non-null list is
        // kept as given, not copied.
        goodsList = goods == null ? new ArrayList<SIMPLEGOODS>() : goods;
        notifyDataSetChanged();
    }

    public void setGoods(List<SIMPLEGOODS> goods) {
        setData(goods);
    }

    public void setGoodsList(List<SIMPLEGOODS> goods) {
        setData(goods);
    }

    public void setOnGoodsClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setListener(GoodsClickListener listener) {
        setOnGoodsClickListener(listener);
    }

    public SIMPLEGOODS getGoods(int position) {
        return goodsList.get(position);
    }

    @Override
    public int getCount() {
        // Grid rows round up: 5 goods give (5+1)/2 = 3 rows, 4 give 2, and 0 give 0.
        return showType == ShowType.GRID ? (goodsList.size() + 1) / 2 : goodsList.size();
    }

    /** The goods at a goods position (in a grid a row holds two). */
    @Override
    public SIMPLEGOODS getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows in a mode share one type, 0 for grid and 1 for list, so a mode switch stops
        // views of the old layout from being reused.
        return showType == ShowType.GRID ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showType == ShowType.GRID) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.goods_list_adapter_grid, parent, false);
                // The two cells are stored in the row's tag when it is inflated, so later binds
                // skip the lookups.
                convertView.setTag(new View[]{convertView.findViewById(R.id.goods_list_cell_left),
                        convertView.findViewById(R.id.goods_list_cell_right)});
            }
            View[] cells = (View[]) convertView.getTag();
            for (int i = 0; i < 2; i++) {
                int index = position * 2 + i;
                // With 5 goods, row 2 covers indexes 4 and 5: index 4 is bound and index 5 is past
                // the end, so the right cell is made INVISIBLE, which keeps its space in the
                // layout, unlike GONE.
                if (index < goodsList.size()) {
                    cells[i].setVisibility(View.VISIBLE);
                    bind(cells[i], index);
                } else {
                    cells[i].setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.goods_list_adapter_list, parent, false);
            }
            bind(convertView, position);
        }
        return convertView;
    }

    private void bind(View cell, final int index) {
        SIMPLEGOODS goods = goodsList.get(index);
        SimpleDraweeView image = (SimpleDraweeView) cell.findViewById(R.id.goods_list_image);
        // A goods with no image or no URL gets an empty string instead of null passed to parse.
        image.setImageURI(Uri.parse(goods.image == null || goods.image.url == null ? "" : goods.image.url));
        ((TextView) cell.findViewById(R.id.goods_list_name)).setText(goods.name);
        ((TextView) cell.findViewById(R.id.goods_list_price)).setText(PriceFormatter.format(goods.price));
        TextView marketPrice = (TextView) cell.findViewById(R.id.goods_list_market_price);
        marketPrice.setText(PriceFormatter.format(goods.marketPrice));
        // setFlags replaces all paint flags at once, so strike-through and anti-alias are set
        // together here.
        marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView collect = (TextView) cell.findViewById(R.id.goods_list_collect);
        collect.setText(String.valueOf(goods.collectCount));
        // The heart shows as collected when either collect flag is 1.
        collect.setSelected(goods.collected == 1 || goods.collectStatus == 1);
        // Registered on every bind, with the goods index rather than the row position, so a
        // recycled cell reports the goods it now shows.
        GoodsClickListener.report(collect, listener, ACTION_COLLECT, index);
        GoodsClickListener.report(cell, listener, ACTION_OPEN, index);
    }
}
