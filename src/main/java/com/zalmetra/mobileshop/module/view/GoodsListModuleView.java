/*
 * Shows a goods-list module as a title row above a grid of goods cells, two to a row. bindContent
 * rebuilds the whole grid from the module's goods each time. Each cell routes its own goods
 * action, while the header row carries the shared click listener.
 */
package com.zalmetra.mobileshop.module.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.module.entity.GoodsListModule;
import com.zalmetra.mobileshop.module.entity.ModuleGoods;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.UrlRouter;

/**
 * Home module of goods two to a row under a title. A goods opens its own action, the title row
 * the module's.
 */
public class GoodsListModuleView extends ModuleView {

    /**
     * Cells per row; it also sets each row's weight sum.
     */
    private static final int COLUMNS = 2;

    private TextView titleView;
    private View moreView;
    private LinearLayout gridLayout;

    public GoodsListModuleView(Context context) {
        super(context);
    }

    @Override
    protected void setupContent(FrameLayout contentView) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_module_goods_list, contentView, false);
        titleView = (TextView) view.findViewById(R.id.home_goods_title);
        moreView = view.findViewById(R.id.home_goods_more);
        // The whole header row takes the click, not only the title text.
        view.findViewById(R.id.home_goods_header).setOnClickListener(clickListener);
        gridLayout = (LinearLayout) view.findViewById(R.id.home_goods_grid);
        contentView.addView(view);
    }

    @Override
    protected void bindContent(ModuleData data) {
        GoodsListModule module = (GoodsListModule) data;
        titleView.setText(module.title);
        // The "more" view shows only when the module has an action to open.
        moreView.setVisibility(TextUtils.isEmpty(module.action) ? GONE : VISIBLE);
        // Old rows are removed first, so binding again does not add cells twice.
        gridLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout row = null;
        for (int i = 0; i < module.goods.size(); i++) {
            // A new row starts at every even index. For example, 5 goods start rows at i = 0, 2
            // and 4, which gives three rows, the last holding one cell.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(COLUMNS);
                gridLayout.addView(row);
            }
            // Cells are inflated against the row for its layout params but added by hand, since
            // inflate was told not to attach.
            row.addView(bindCell(inflater.inflate(R.layout.home_module_goods_cell, row, false), module.goods.get(i)));
        }
    }

    private View bindCell(View cell, final ModuleGoods goods) {
        SimpleDraweeView imageView = (SimpleDraweeView) cell.findViewById(R.id.home_goods_image);
        // An empty image URL leaves the image view untouched rather than parsing an empty Uri.
        if (!TextUtils.isEmpty(goods.image.url)) {
            imageView.setImageURI(Uri.parse(goods.image.url));
        }
        ((TextView) cell.findViewById(R.id.home_goods_name)).setText(goods.name);
        ((TextView) cell.findViewById(R.id.home_goods_price)).setText(PriceFormatter.format(goods.price));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A goods without an action ignores taps.
                if (!TextUtils.isEmpty(goods.action)) {
                    UrlRouter.open(getContext(), goods.action, false);
                }
            }
        });
        return cell;
    }
}
