/*
 * A horizontally scrolling row of brand images whose taps report the tapped index. setData
 * replaces the list and rebuilds one child per brand inside a single horizontal LinearLayout. Each
 * child is tagged with a holder carrying its index. One shared click listener reads that index and
 * forwards it to OnBrandClickListener, and getBrand maps it back through the current list. Indexes
 * reported before a later setData call refer to the new list when passed to getBrand.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.BRAND;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalBrandListView extends HorizontalScrollView {
    private LinearLayout container;
    private List<BRAND> brands = new ArrayList<>();
    private OnBrandClickListener itemClickListener;
    private View.OnClickListener clickListener;

    public HorizontalBrandListView(Context context) {
        this(context, null);
    }

    public HorizontalBrandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One listener serves all items; it tells them apart only by the position stored in each
        // view's BrandHolder.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandHolder holder = (BrandHolder) v.getTag();
                int pos = holder.position;
                if (HorizontalBrandListView.this.itemClickListener != null) {
                    HorizontalBrandListView.this.itemClickListener
                            .onItemClick(pos);
                }
            }
        };
        // A HorizontalScrollView takes a single direct child, so every brand view goes into this
        // LinearLayout instead.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        addView(container);
    }

    public void setData(List<BRAND> data) {
        brands = data;
        populate();
    }

    public final BRAND getBrand(int index) {
        return brands.get(index);
    }

    public void setOnItemClickListener(OnBrandClickListener listener) {
        itemClickListener = listener;
    }

    private void populate() {
        // Old views are cleared first so repeated setData calls do not append duplicates. A null
        // list fails at brands.size().
        container.removeAllViews();
        for (int i = 0; i < brands.size(); i++) {
            View view = inflate(getContext(), R.layout.brand_item, null);
            BrandHolder holder = new BrandHolder();
            BRAND brand = brands.get(i);
            holder.image = (SimpleDraweeView) view.findViewById(R.id.brand_item_image);
            holder.image.setImageURI(Uri.parse(brand.imageUrl));
            holder.position = i;
            view.setTag(holder);
            view.setOnClickListener(clickListener);
            container.addView(view, getParams());
        }
    }

    /**
     * A new params object is built for each item, with each item taking its own content size.
     */
    private LinearLayout.LayoutParams getParams() {
        ToastUtils.getScreenWidth(getContext());
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        return params;
    }

    public static interface OnBrandClickListener {
        void onItemClick(int position);
    }

    final class BrandHolder {
        int position;
        SimpleDraweeView image;
    }

}
