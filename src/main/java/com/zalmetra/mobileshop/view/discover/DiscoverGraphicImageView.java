/*
 * Shows one image of a discover item and, under it, a button that opens a goods list. initView
 * inflates the layout, finds both views and wires the button; bind stores the item, loads its
 * image URL and shows the button only when the item has goods. The click handler reads the item
 * stored by the most recent bind, so bind must run before the button can be used.
 */
package com.zalmetra.mobileshop.view.discover;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.PreGoodsListActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGraphicItem;

import java.util.ArrayList;

public class DiscoverGraphicImageView extends FrameLayout {
    private SimpleDraweeView image;
    private Button goodsButton;
    private DiscoverGraphicItem graphicItem;

    public DiscoverGraphicImageView(Context context) {
        super(context);
        initView();
    }

    public DiscoverGraphicImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public DiscoverGraphicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.discover_detail_graphic_item_image, this);

        image = (SimpleDraweeView) findViewById(R.id.discover_graphic_item_image);

        goodsButton = (Button) findViewById(R.id.discover_graphic_item_goods_list);
        // The handler copies the bound item's goods into a new ArrayList at click time, so the
        // started activity receives that list rather than the item's own, and later binds of this
        // view do not change it.
        goodsButton.setOnClickListener(v -> {
            ArrayList<SIMPLEGOODS> goodses = new ArrayList<>();
            goodses.addAll(graphicItem.goodsList);
            PreGoodsListActivity.start(getContext(), "商品列表", goodses);
        });
    }

    public final void bind(DiscoverGraphicItem graphicItem) {
        this.graphicItem = graphicItem;
        image.setImageURI(Uri.parse(graphicItem.imageUrl));
        // A null list and an empty list both hide the button with GONE, so it takes no space in
        // the layout. After a bind, the button can only be visible for an item with at least one
        // goods entry.
        if (graphicItem.goodsList != null && graphicItem.goodsList.size() > 0) {
            goodsButton.setVisibility(VISIBLE);
        } else {
            goodsButton.setVisibility(GONE);
        }

    }
}
