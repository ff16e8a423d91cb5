/*
 * A sort bar with default, sales, price and filter entries; a click updates which entry is
 * highlighted and reports the chosen SortMode value to a ProductSortChangeListener. applySortMode
 * paints all three sort entries gray, then marks the selected one in SELECTED_COLOR, with the
 * price icon showing the direction. The filter entry only reports SORT_FILTER and leaves the
 * stored mode and the highlight unchanged.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;

/**
 * Product list sort bar.
 *
 */
public class ProductSortView extends LinearLayout implements View.OnClickListener {
	/**
	 * Text color of the unselected entries; SELECTED_COLOR marks the current one.
	 */
	private static final int GRAY_COLOR = Color.parseColor("#616161");
	private static final int SELECTED_COLOR = Color.parseColor("#ff2f51");

	private TextView defaultText;
	private TextView saleText;

	private TextView priceText;
	private View priceLayout;
	private ImageView priceIcon;

	private TextView filterText;
	private View filterLayout;

	// 默认｜销量｜价格↑↓｜选款式
	private int sortMode = SortMode.SORT_DEFAULT;

	private ProductSortChangeListener listener;

	public ProductSortView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated first because the lookups below and applySortMode use its views.
		inflate(context, R.layout.filter_toolbar, this);

		defaultText = (TextView) findViewById(R.id.sort_bar_default);
		defaultText.setOnClickListener(this);
		saleText = (TextView) findViewById(R.id.sort_bar_sale);
		saleText.setOnClickListener(this);

		priceLayout = findViewById(R.id.sort_bar_price);
		priceLayout.setOnClickListener(this);

		priceText = (TextView) findViewById(R.id.sort_bar_price_text);
		priceIcon = (ImageView) findViewById(R.id.sort_bar_price_icon);

		findViewById(R.id.sort_bar_filter);
		filterLayout = findViewById(R.id.sort_bar_filter_layout);
		filterLayout.setOnClickListener(this);

		applySortMode(sortMode);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Sort mode.
	 *
	 */
	public static final class SortMode {
		public static final int SORT_DEFAULT = 1;
		public static final int SORT_SALE = 2;
		public static final int SORT_PRICE_ASC = 3;
		public static final int SORT_PRICE_DESC = 4;
		public static final int SORT_FILTER = 5;

		private static final int[] VALUES = { SORT_DEFAULT, SORT_SALE, SORT_PRICE_ASC, SORT_PRICE_DESC, SORT_FILTER };

		private SortMode(String name, int ordinal) {
		}

		/**
		 * Returns a copy, so callers can't change the shared VALUES array.
		 */
		private static int[] values() {
			return VALUES.clone();
		}
	}

	private void applySortMode(int sortMode) {
		// SORT_FILTER returns before anything changes, so the highlight stays on the current sort.
		if (sortMode == SortMode.SORT_FILTER) {
			return;
		}

		this.sortMode = sortMode;

		// Every entry and the price icon are reset before one is marked, so exactly one of the
		// four sort values is highlighted; any other value is stored but leaves all entries gray.
		defaultText.setTextColor(GRAY_COLOR);
		saleText.setTextColor(GRAY_COLOR);
		priceText.setTextColor(GRAY_COLOR);
		priceIcon.setImageResource(R.drawable.ic_sort_price);

		if (this.sortMode == SortMode.SORT_DEFAULT) {
			defaultText.setTextColor(SELECTED_COLOR);
		} else if (this.sortMode == SortMode.SORT_SALE) {
			saleText.setTextColor(SELECTED_COLOR);
		} else if (this.sortMode == SortMode.SORT_PRICE_ASC) {
			priceText.setTextColor(SELECTED_COLOR);
			priceIcon.setImageResource(R.drawable.ic_sort_price_up);
		} else if (this.sortMode == SortMode.SORT_PRICE_DESC) {
			priceText.setTextColor(SELECTED_COLOR);
			priceIcon.setImageResource(R.drawable.ic_sort_price_down);
		}

	}

	public void setOnSortChangeListener(ProductSortChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.sort_bar_default:
				// Clicking the entry that is already selected does nothing and doesn't notify the
				// listener.
				if (this.sortMode != SortMode.SORT_DEFAULT) {
					applySortMode(SortMode.SORT_DEFAULT);

					if (listener != null) {
						listener.onSortChanged(SortMode.SORT_DEFAULT);
					}
				}

				break;
			case R.id.sort_bar_sale:
				if (this.sortMode != SortMode.SORT_SALE) {
					applySortMode(SortMode.SORT_SALE);

					if (listener != null) {
						listener.onSortChanged(SortMode.SORT_SALE);
					}
				}

				break;
			case R.id.sort_bar_price: {
				// Price toggles: ascending goes to descending, and any other mode, including
				// descending or another entry, goes to ascending; the listener is notified each
				// time.
				if (this.sortMode == SortMode.SORT_PRICE_ASC) {
					applySortMode(SortMode.SORT_PRICE_DESC);

					if (listener != null) {
						listener.onSortChanged(SortMode.SORT_PRICE_DESC);
					}
				} else {
					applySortMode(SortMode.SORT_PRICE_ASC);

					if (listener != null) {
						listener.onSortChanged(SortMode.SORT_PRICE_ASC);
					}
				}
				break;
			}
			case R.id.sort_bar_filter_layout: {
				// The filter entry notifies without calling applySortMode, so the highlighted sort
				// is kept.
				if (listener != null) {
					listener.onSortChanged(SortMode.SORT_FILTER);
				}
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Receives one of the SortMode constants, including SORT_FILTER when the filter entry is
	 * clicked.
	 */
	public interface ProductSortChangeListener {

		void onSortChanged(int sortMode);

	}
}
