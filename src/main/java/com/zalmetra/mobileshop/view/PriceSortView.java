/*
 * A single clickable bar that toggles a price sort between ascending and descending, shows the
 * matching icon and passes the new SortConstants value to a PriceSortChangeListener. Clicks
 * anywhere on the view reach onClick, which switches the state through applySortType and then
 * notifies the listener.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;

public class PriceSortView extends LinearLayout implements View.OnClickListener {

	private ImageView sortIcon;

	private String sortType = SortConstants.SORT_DEFAULT;


	private PriceSortChangeListener listener;

	public PriceSortView(Context context, AttributeSet attrs) {
		super(context, attrs);


		// The layout is inflated before the icon is looked up, and applySortType needs that icon,
		// so these steps keep this order.
		inflate(context, R.layout.sort_price, this);
		this.setOnClickListener(this);

		this.sortIcon = (ImageView) findViewById(R.id.sort_price_icon);

        applySortType(sortType);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Sets the icon for the three known values; any other value is stored but leaves the icon as
	 * it was, and a null value throws because equals is called on it.
	 */
	public final void applySortType(String sortType) {
		this.sortType = sortType;

		if (this.sortType.equals(SortConstants.SORT_DEFAULT)) {
			sortIcon.setImageResource(R.drawable.ic_sort_price);
		}

		if (this.sortType.equals(SortConstants.SORT_PRICE_ASC)) {
			sortIcon.setImageResource(R.drawable.ic_sort_price_up);
		} else if (this.sortType.equals(SortConstants.SORT_PRICE_DESC)) {
			sortIcon.setImageResource(R.drawable.ic_sort_price_down);
		}
	}

    /**
     * Chooses the icon the same way applySortType does, in a single if-else chain.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;

        if (this.sortType.equals(SortConstants.SORT_DEFAULT)) {
            sortIcon.setImageResource(R.drawable.ic_sort_price);
        } else if (this.sortType.equals(SortConstants.SORT_PRICE_ASC)) {
            sortIcon.setImageResource(R.drawable.ic_sort_price_up);
        } else if (this.sortType.equals(SortConstants.SORT_PRICE_DESC)) {
            sortIcon.setImageResource(R.drawable.ic_sort_price_down);
        }
    }

	public void setOnSortChangeListener(PriceSortChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any state other than ascending, including the default, moves to ascending, so repeated
		// clicks go default, ascending, descending, ascending; the listener is called after the
		// icon changes and receives the new value.
		if (this.sortType.equals(SortConstants.SORT_PRICE_ASC)) {
			applySortType(SortConstants.SORT_PRICE_DESC);
		} else {
			applySortType(SortConstants.SORT_PRICE_ASC);
		}

		if (listener != null) {
			listener.onSortChanged(sortType);
		}

	}

	public interface PriceSortChangeListener {

		void onSortChanged(String sortType);

	}
}
