/*
 * Shows suggested goods in a ViewPager, six per page in two rows of three, with a line indicator
 * below it. setGoodsList hides the whole view on a null or empty list; otherwise it sizes the
 * pager to one or two measured cell rows and installs a fresh SuggestPagerAdapter. The adapter
 * takes page views from a recycle pool, or builds new ones with six cells, and rebinds those cells
 * to the page's slice of goodsList on every instantiateItem. Each cell's holder records its page
 * and slot, so a tap maps back to page * 6 + slot in whatever goodsList holds at tap time.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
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

public class GoodsDetailSuggestView extends LinearLayout {

	public GoodsDetailSuggestView(Context context) {
		this(context, null);
	}

	/**
	 * The inner adapter and each cell's click handler index this field directly, so the list set
	 * here is the one they read.
	 */
	List<SIMPLEGOODS> goodsList = new ArrayList<>();

	public GoodsDetailSuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.goods_detail_suggest, this);
		pager = (ViewPager) findViewById(R.id.goods_detail_suggest_pager);
		indicator = (LinePageIndicator) findViewById(R.id.goods_detail_suggest_indicator);
	}

	private SuggestPagerAdapter adapter;
	private ViewPager pager;
	private LinePageIndicator indicator;

	public void setGoodsList(List<SIMPLEGOODS> goodsList) {
		this.goodsList = goodsList;
		if (this.goodsList != null && this.goodsList.size() != 0) {
			setVisibility(View.VISIBLE);
			// The indicator appears only when there is more than one page, for example 7 goods
			// giving 2 pages; 6 or fewer fit on one page.
			if (this.goodsList.size() > 6) {
				indicator.setVisibility(View.VISIBLE);
			} else {
				indicator.setVisibility(View.GONE);
			}
			adapter = new SuggestPagerAdapter();
			int measureHeight = getMeasureHeight();
			ViewGroup.LayoutParams lp = pager.getLayoutParams();
			// One to three goods fill a single row, so the pager gets one cell height; four or
			// more need the second row and twice that height.
			if (this.goodsList.size() <= 3) {
				lp.height = measureHeight;
			} else {
				lp.height = measureHeight * 2;
			}
			pager.setLayoutParams(lp);
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);
			indicator.setCurrentItem(0);
			indicator.invalidate();
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * Measures one goods cell at a third of (screen width minus three 15dp margins), with unbounded
	 * height. This gives the row height before the pager lays out.
	 */
	private int getMeasureHeight() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_suggest_goods_cell, null, false);
		// For example, a 1080 px screen at 3x density gives 15 dp = 45 px and a cell width of
		// (1080 - 135) / 3 = 315 px.
		int width = (ToastUtils.getScreenWidth(getContext()) - ToastUtils.dpToPx(getContext(), 15) * 3) / 3;
		view.measure(MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	public final class SuggestPagerAdapter extends PagerAdapter {

		private LinkedList<View> recycledViews;

		public SuggestPagerAdapter() {
			recycledViews = new LinkedList<View>();
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			View view = (View) object;
			container.removeView(view);
			// Removed pages go back into the pool for obtainView to reuse, so instantiateItem must
			// rebind every cell and never rely on a cell's earlier content.
			recycle(view);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = obtainView(container);

			container.addView(view);
			LinearLayout line1 = (LinearLayout) ((ViewGroup) view).getChildAt(0);
			LinearLayout line2 = (LinearLayout) ((ViewGroup) view).getChildAt(1);
			int itemIndex;
			int itemsCount = goodsList.size();
			// rest counts the goods from this page's first slot onward; for example, with 8 goods,
			// page 1 gives rest = 8 - 6 = 2, so only slots 0 and 1 are bound.
			int rest = itemsCount - position * 6;
			for (int j = 0; j < line1.getChildCount(); j++) {
				View v = line1.getChildAt(j);
				GoodsCellHolder holder = (GoodsCellHolder) v.getTag();
				if (j >= rest) {
					// INVISIBLE keeps the cell's weighted width, so the visible cells stay in
					// their columns instead of stretching across the row.
					v.setVisibility(View.INVISIBLE);
					// The page is stored even on hidden cells, so each holder on this view matches
					// the page it now shows.
					holder.page = position;
				} else {
					v.setVisibility(View.VISIBLE);
					itemIndex = computeItemIndex(position, holder.index);
					SIMPLEGOODS goods = goodsList.get(itemIndex);
					holder.image.setImageURI(Uri.parse(goods.image.url));
					holder.name.setText(goods.name);
					holder.price.setText(PriceFormatter.format(goods.price));
					holder.page = position;
				}
			}
			for (int j = 0; j < line2.getChildCount(); j++) {
				View v = line2.getChildAt(j);
				GoodsCellHolder holder = (GoodsCellHolder) v.getTag();
				// The children of line2 are slots 3 to 5, so j + 3 is compared against rest; with
				// rest = 4, only the first cell of line2 is shown.
				if (j + 3 >= rest) {
					v.setVisibility(View.INVISIBLE);
					holder.page = position;
				} else {
					v.setVisibility(View.VISIBLE);
					itemIndex = computeItemIndex(position, holder.index);
					SIMPLEGOODS goods = goodsList.get(itemIndex);
					holder.image.setImageURI(Uri.parse(goods.image.url));
					holder.name.setText(goods.name);
					holder.price.setText(PriceFormatter.format(goods.price));
					holder.page = position;
				}
			}
			// Only page 0 with three or fewer goods drops the second row, which matches the
			// single-row pager height set in setGoodsList.
			if (position == 0 && rest <= 3) {
				line2.setVisibility(View.GONE);
			}
			view.setTag(position);
			return view;
		}

		@Override
		public final int getCount() {
			// This gives the number of pages, rounded up: 7 goods give 1 + 1 = 2 pages, 6 give 1,
			// and 0 give 0.
			int count = goodsList.size() / 6;
			if ((goodsList.size() % 6) > 0) {
				count++;
			}
			return count;
		}

		@Override
		public final boolean isViewFromObject(View v, Object o) {
			return v == o;
		}

		/**
		 * A recycled view is taken from the end of the pool. With an empty pool, a page is
		 * inflated and filled once with slots 0 to 2 in line1 and 3 to 5 in line2.
		 */
		private View obtainView(ViewGroup container) {
			View view = null;
			if (recycledViews.size() == 0) {
				view = LayoutInflater.from(container.getContext()).inflate(R.layout.goods_detail_suggest_pager_cell,
						container, false);
				LinearLayout line1 = (LinearLayout) view.findViewById(R.id.goods_detail_suggest_line1);
				LinearLayout line2 = (LinearLayout) view.findViewById(R.id.goods_detail_suggest_line2);

				for (int i = 0; i < 6; i++) {
					if (i < 3) {
						addGoodsCell(line1, i);
					} else {
						addGoodsCell(line2, i);
					}
				}
			} else {
				view = recycledViews.removeLast();
			}
			return view;
		}

		private int computeItemIndex(int pagePosition, int index) {
			// For example, page 1, slot 4 gives index 10, the eleventh goods.
			return pagePosition * 6 + index;
		}

		private void addGoodsCell(LinearLayout container, int index) {
			final View cell = LayoutInflater.from(container.getContext()).inflate(
					R.layout.goods_detail_suggest_goods_cell, container,
					false);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the cell's tag at tap time, since a reused cell may now show
                    // a different page.
                    if (cell.getTag() == null) {
                        return;
                    }
                    GoodsCellHolder holder = (GoodsCellHolder) cell.getTag();
                    // This uses the page recorded at the last bind, not the page the cell was
                    // created for.
                    int itemIndex = computeItemIndex(holder.page, holder.index);
                    SIMPLEGOODS goods = goodsList.get(itemIndex);
                    GoodsDetailActivity.launch(GoodsDetailSuggestView.this.getContext(), goods.goodsId);
                }
            });

			GoodsCellHolder holder = new GoodsCellHolder();
			holder.index = index;
			holder.image = (SimpleDraweeView) cell.findViewById(R.id.goods_detail_suggest_goods_image);
			holder.name = (TextView) cell.findViewById(R.id.goods_detail_suggest_goods_name);
			holder.price = (TextView) cell.findViewById(R.id.goods_detail_suggest_goods_price);
			cell.setTag(holder);
			// Zero width with weight 1 splits each row evenly among its three cells after their 15
			// dp left margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			params.leftMargin = ToastUtils.dpToPx(getContext(), 15);
			params.weight = 1;
			container.addView(cell, params);
		}

		private void recycle(View view) {
			recycledViews.add(view);
		}

		final class GoodsCellHolder {
			int page;
			int index;
			private SimpleDraweeView image;
			private TextView name;
			private TextView price;
		}
	}

}
