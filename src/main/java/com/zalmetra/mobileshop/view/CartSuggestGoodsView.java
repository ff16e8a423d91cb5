/*
 * Shows goods as pages of six cells, two rows of three, in a ViewPager, with a line indicator when
 * there is more than one page. setGoodsList copies the list, hides the whole view when it is
 * empty, sizes the pager to one or two measured cell heights and installs a new adapter. The
 * adapter reuses destroyed page views and fills each cell from goodsList at page times six plus
 * the cell's fixed slot. Tapping a cell opens the goods detail screen for that item.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.viewpagerindicator.LinePageIndicator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * desc:购物车系列页面显示商品的控件
 */
public class CartSuggestGoodsView extends LinearLayout {
    private GoodsPagerAdapter pagerAdapter;
    private ViewPager pager;
    /**
     * The view's own copy of the goods; the adapter and click handlers read it by index.
     */
    List<SIMPLEGOODS> goodsList = new ArrayList<>();
    private LinePageIndicator indicator;

    public CartSuggestGoodsView(Context context) {
        this(context, null);
    }

    public CartSuggestGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.shop_cart_suggest, this);
        pager = (ViewPager) findViewById(R.id.goods_detail_suggest_pager);
        indicator = (LinePageIndicator) findViewById(R.id.goods_detail_suggest_indicator);
    }

    /**
     * Copies the given list, so later changes to the caller's list are not shown; each call builds
     * a new adapter.
     */
    public void setGoodsList(List<SIMPLEGOODS> list) {
        goodsList.clear();
        goodsList.addAll(list);
        if (this.goodsList == null || this.goodsList.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // More than six goods needs more than one page, so only then is the indicator shown.
        if (this.goodsList.size() > 6) {
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
        pagerAdapter = new GoodsPagerAdapter();
        pager.setAdapter(pagerAdapter);
        int h = getMeasureHeight();
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        // The pager is one measured cell high for up to three goods and two cells high otherwise
        // (h << 1 doubles h), e.g. 315px cells give 630px.
        if (this.goodsList.size() <= 3) { //只有一行商品
            params.height = h;
        } else { //有两行商品
            params.height = h << 1;
        }
        pager.setLayoutParams(params);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(0);
        indicator.invalidate();
    }

    /**
     * Measures a throwaway cell at one third of the screen width minus three 15dp margins with free
     * height, e.g. (1080 - 135) / 3 = 315px at density 3.
     */
    private int getMeasureHeight() {
        View temp = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_suggest_goods_cell, null, false);
        int childWidthSpec = MeasureSpec.makeMeasureSpec((ToastUtils.getScreenWidth(getContext()) - ToastUtils.dip2px(getContext(), 15) * 3) / 3, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        temp.measure(childWidthSpec, childHeightSpec);
        return temp.getMeasuredHeight();
    }

    public final class GoodsPagerAdapter extends PagerAdapter {
        /**
         * Page views removed by destroyItem, which createPage takes back from the end of the list.
         */
        private LinkedList<View> recycledViews = new LinkedList<>();

        public final void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            recycledViews.add(view);
        }

        /**
         * 显示可见的item
         *
         * @param position  第一个为0
         * @return 返回与此item关联的值
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            View pageView = createPage(container);
            container.addView(pageView);
            LinearLayout firstLine = (LinearLayout) ((ViewGroup) pageView).getChildAt(0);
            LinearLayout secondLine = (LinearLayout) ((ViewGroup) pageView).getChildAt(1);
            // Goods left from this page's first slot onward, e.g. 14 goods on page 2 leaves 2, so
            // only the first two cells show.
            int goodsNum = CartSuggestGoodsView.this.goodsList.size() - (position * 6);
            GoodsCellHolder tag;
            for (int i = 0; i < firstLine.getChildCount(); i++) {
                View child = firstLine.getChildAt(i);
                tag = (GoodsCellHolder) child.getTag();
                if (i >= goodsNum) {
                    // INVISIBLE rather than GONE keeps empty slots taking space, so the remaining
                    // cells keep their one-third width.
                    child.setVisibility(View.INVISIBLE);
                    tag.page = position;
                } else {
                    child.setVisibility(View.VISIBLE);
                    // tag.index is the cell's fixed slot from 0 to 5, so the item is that slot
                    // plus page times six.
                    SIMPLEGOODS curGoods = CartSuggestGoodsView.this.goodsList.get(tag.index + (position * 6));
                    tag.image.setImageURI(Uri.parse(curGoods.image.url));
                    tag.nameView.setText(curGoods.name);
                    tag.priceView.setText(PriceFormatter.format(curGoods.price));
                    tag.page = position;
                }
            }
            for (int i = 0; i < secondLine.getChildCount(); i++) {
                View child = secondLine.getChildAt(i);
                tag = (GoodsCellHolder) child.getTag();
                // Second-row cells hold slots 3 to 5, hence the +3 when comparing with the
                // remaining count.
                if (i + 3 >= goodsNum) {
                    child.setVisibility(View.INVISIBLE);
                    tag.page = position;
                } else {
                    child.setVisibility(View.VISIBLE);
                    SIMPLEGOODS curGoods = CartSuggestGoodsView.this.goodsList.get(tag.index + (position * 6));
                    tag.image.setImageURI(Uri.parse(curGoods.image.url));
                    tag.nameView.setText(curGoods.name);
                    tag.priceView.setText(PriceFormatter.format(curGoods.price));
                    tag.page = position;
                }
            }
            // A first page with three goods or fewer drops the second row entirely, matching the
            // one-row pager height.
            if (position == 0 && goodsNum <= 3) {
                secondLine.setVisibility(View.GONE);
            }
            pageView.setTag(position);
            return pageView;
        }

        public final int getCount() {
            // Pages needed at six goods per page, rounded up: 14 goods give 2 + 1 = 3.
            return (CartSuggestGoodsView.this.goodsList.size() / 6) + (CartSuggestGoodsView.this.goodsList.size() % 6 > 0 ? 1 : 0);
        }

        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @NonNull
        private View createPage(ViewGroup viewGroup) {
            View view;
            if (recycledViews.size() == 0) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_detail_suggest_pager_cell, viewGroup, false);
                LinearLayout firstLine = ((LinearLayout) view.findViewById(R.id.goods_detail_suggest_line1));
                LinearLayout secondLine = ((LinearLayout) view.findViewById(R.id.goods_detail_suggest_line2));
                for (int i = 0; i < 6; i++) {
                    if (i < 3) addGoodsCell(firstLine, i);
                    else addGoodsCell(secondLine, i);
                }
            } else {
                view = recycledViews.removeLast();
            }
            return view;
        }

        private int toGoodsIndex(int page, int index) {
            return (page * 6) + index;
        }

        private void addGoodsCell(LinearLayout lineView, final int index) {
            View goodsCell = LayoutInflater.from(lineView.getContext()).inflate(R.layout.goods_detail_suggest_goods_cell, lineView, false);
            goodsCell.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    GoodsCellHolder holder = (GoodsCellHolder) view.getTag();
                    // holder.page is rewritten each time the page is bound, so a reused cell
                    // resolves to the goods of the page it now shows.
                    SIMPLEGOODS goods = goodsList.get(toGoodsIndex(holder.page, holder.index));
                    GoodsDetailActivity.launch(getContext(), goods.goodsId);
                }
            });
            GoodsCellHolder holder = new GoodsCellHolder((byte) 0);
            holder.index = index;
            holder.image = (SimpleDraweeView) goodsCell.findViewById(R.id.goods_detail_suggest_goods_image);
            holder.nameView = (TextView) goodsCell.findViewById(R.id.goods_detail_suggest_goods_name);
            holder.priceView = (TextView) goodsCell.findViewById(R.id.goods_detail_suggest_goods_price);
            goodsCell.setTag(holder);
            // Zero width with weight 1 splits each row into three equal cells after the 15dp left
            // margins.
            LinearLayout.LayoutParams linerParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            linerParam.leftMargin = ToastUtils.dip2px(CartSuggestGoodsView.this.getContext(), 15);
            linerParam.weight = 1.0f;
            lineView.addView(goodsCell, linerParam);
        }

        private void recycleView(View view) {
            recycledViews.add(view);
        }

        /**
         * View holder kept as the cell's tag; index is fixed when the cell is created, page
         * changes each time it is bound.
         */
        final class GoodsCellHolder {
            int page;
            int index;
            private GoodsPagerAdapter adapter;
            private SimpleDraweeView image;
            private TextView nameView;
            private TextView priceView;

            private GoodsCellHolder() {
            }

            GoodsCellHolder(byte b) {
                this();
            }
        }
    }
}
