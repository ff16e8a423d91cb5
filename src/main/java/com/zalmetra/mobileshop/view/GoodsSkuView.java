/*
 * Lets the user check one value per SKU property and resolves the checks to a single SkuGoods.
 * setSkuGoodsList indexes each property name to its value set and each value text to the goods
 * that carry it, then rebuilds one CheckedTagListView row per property. Each tag change runs
 * updateTagStates, which marks a value by whether some in-stock goods carries it and fits the
 * checks in the other rows, and then notifies the listener. getSelectGoods and
 * getUncheckedProperty read the current checks. goodsByValue is keyed on value text alone, so
 * equal texts under different property names share one entry.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PROPERTY;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.SkuGoods;
import com.zalmetra.mobileshop.view.tagview.CheckedTagListView;
import com.zalmetra.mobileshop.view.tagview.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class GoodsSkuView extends LinearLayout {
	private List<SkuGoods> skuGoods = new ArrayList<SkuGoods>();
	private HashMap<String, HashSet<String>> valuesByProperty = new HashMap<String, HashSet<String>>();
	private HashMap<String, HashSet<SkuGoods>> goodsByValue = new HashMap<String, HashSet<SkuGoods>>();
	/**
	 * This maps each property name to its tag row; the row's view tag holds the SkuTagHolder that
	 * the other methods read.
	 */
	private HashMap<String, View> propertyViews = new HashMap<String, View>();

	public GoodsSkuView(Context context) {
		this(context, null);
	}

	public GoodsSkuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setSkuGoodsList(List<SkuGoods> goods) {
		skuGoods = goods;
		indexGoods();
		rebuildViews();
	}

	/**
	 * This finds the SKU with the same goodsId and checks each of its values in the row of the
	 * same property name, rerunning updateTagStates after each one. It does not call the listener,
	 * and nothing changes when no SKU matches.
	 */
	public void setCheckedGoods(SIMPLEGOODS goods) {
		for (SkuGoods g : skuGoods) {
			if (g.goodsId.equals(goods.goodsId)) {
				for (PROPERTY p : g.properties) {
					Iterator<String> iterator = propertyViews.keySet()
							.iterator();
					while (iterator.hasNext()) {
						String key = iterator.next();
						if (((SkuTagHolder) propertyViews.get(key).getTag()).property
								.equals(p.name)) {
							CheckedTagListView tagList = (CheckedTagListView) propertyViews
									.get(key);
							tagList.setChecked(p.value);
							updateTagStates(tagList.getCheckedTag());
							break;
						}
					}
				}
				break;
			}
		}
	}

	private OnSkuChangeListener listener;

	public void setSkuChangeListener(OnSkuChangeListener l) {
		listener = l;
	}

	/**
	 * This collects the checked value texts and returns null unless every row has one. It then
	 * returns the first SKU whose every property value is in that set. Equal texts checked in two
	 * rows count only once, so the size check then fails.
	 */
	public SkuGoods getSelectGoods() {
		HashSet<String> selected = new HashSet<String>();
		for (String key : propertyViews.keySet()) {
			SkuTagHolder tagHolder = (SkuTagHolder) propertyViews.get(key).getTag();
			CheckedTagListView.CheckedTag checkedTag = tagHolder.tagList.getCheckedTag();
			if (checkedTag != null) {
				selected.add(checkedTag.getText());
			}
		}
		if (selected.size() < propertyViews.size()) {
			return null;
		}
		for (SkuGoods skus : skuGoods) {
			boolean matched = true;
			for (PROPERTY property : skus.properties) {
				if (!selected.contains(property.value)) {
					matched = false;
					break;
				}
			}
			if (matched) {
				return skus;
			}
		}

		return null;
	}

	/**
	 * This returns the name of the first row with no check, in HashMap iteration order, or null
	 * once every row is checked.
	 */
	public final String getUncheckedProperty() {
		for (String key : propertyViews.keySet()) {
			SkuTagHolder holder = (SkuTagHolder) propertyViews.get(key).getTag();
			if (holder.tagList.getCheckedTag() == null) {
				return holder.property;
			}
		}
		return null;
	}

	private void indexGoods() {
		valuesByProperty.clear();
		goodsByValue.clear();
		for (SkuGoods g : skuGoods) {
			for (PROPERTY p : g.properties) {
				HashSet<String> propers = valuesByProperty.get(p.name);
				HashSet<SkuGoods> goods = goodsByValue.get(p.value);
				if (goods == null) {
					goods = new HashSet<SkuGoods>();
					goodsByValue.put(p.value, goods);
				}
				if (propers == null) {
					propers = new HashSet<String>();
					valuesByProperty.put(p.name, propers);
				}
				// Each value is stored under its property name and each goods under its value
				// text, so a goods appears once per value it carries.
				propers.add(p.value);
				goods.add(g);
			}
		}
	}

	private void rebuildViews() {
		removeAllViews();
		propertyViews.clear();
		// With no properties, the view is hidden, but updateTagStates still runs and finds no
		// rows.
		if (valuesByProperty.size() > 0) {
			setVisibility(View.VISIBLE);

			Iterator<String> iterator = valuesByProperty.keySet().iterator();
			while (iterator.hasNext()) {
				final String key = iterator.next();

				View view = LayoutInflater.from(getContext()).inflate(R.layout.sku_list_item, this, false);
				TextView propertyName = (TextView) view.findViewById(R.id.property_name);
				CheckedTagListView propertyValue = (CheckedTagListView) view.findViewById(R.id.property_value);
				propertyValue.setTagViewTextColor(ContextCompat.getColorStateList(getContext(),
						R.color.text_color_sku_tag));
				propertyValue.setTagViewBackgroundRes(R.drawable.bg_sku_tag);
				propertyValue.setTagCheckChangedListener(new CheckedTagListView.OnTagCheckChangedListener() {
					@Override
					public final void onTagChecked(Tag tag) {
						updateTagStates(tag);
						if (GoodsSkuView.this.listener != null) {
							GoodsSkuView.this.listener.onSkuChanged();
						}
					}
				});
				propertyName.setText(key);

				SkuTagHolder tagHolder = new SkuTagHolder();
				tagHolder.tagList = propertyValue;
				tagHolder.property = key;
				// The holder is set on the tag list itself, which is also what propertyViews
				// stores, so getTag on a stored view yields this holder.
				propertyValue.setTag(tagHolder);
				List<Tag> tags = CheckedTagListView.createTags2(valuesByProperty.get(key));

				propertyValue.setTags(tags);
				propertyViews.put(key, propertyValue);
				addView(view);
			}
		} else {
			setVisibility(View.GONE);
		}
		// A null tag means no row is skipped, so every value's state is computed from the current
		// checks.
		updateTagStates(null);
	}

	// A tag stays available only if some goods in stock carries its value and fits the values checked in other properties.
	private void updateTagStates(Tag tag) {
		// This snapshots the checked value text for each property before any row is refreshed.
		HashMap<String, String> checkedTags = new HashMap<String, String>();
		for (String key : propertyViews.keySet()) {
			SkuTagHolder holder = (SkuTagHolder) propertyViews.get(key).getTag();
			CheckedTagListView valueList = holder.tagList;
			CheckedTagListView.CheckedTag checked = valueList.getCheckedTag();
			if (checked != null) {
				checkedTags.put(key, checked.getText());
			}
		}

		for (String property : propertyViews.keySet()) {
			SkuTagHolder holder = (SkuTagHolder) propertyViews.get(property).getTag();
			CheckedTagListView valueList = holder.tagList;
			CheckedTagListView.CheckedTag checked = valueList.getCheckedTag();
			// This skips any row whose checked text equals the tag just changed, so that row's
			// state is left as the user set it.
			if (checked != null && tag != null && checked.getText().equals(tag.getText())) {
				continue;
			}
			List<Tag> tags = valueList.getTags();
			for (Tag t : tags) {
				String value = t.getText();
				boolean allSoldout = true;
				for (SkuGoods goods : goodsByValue.get(value)) {
					boolean matched = true;
					if (checkedTags.size() != 0) {
						for (PROPERTY pl : goods.properties) {
							String chkv = checkedTags.get(pl.name);
							// A check in the row being evaluated never excludes a goods, so the
							// other values of that row stay selectable. For example, with Red
							// checked under one property, a Blue/L goods still counts for that
							// property's row, but it is excluded when rating the L value of
							// another property.
							if ((chkv != null) && (!chkv.equals(pl.value)) && (!property.equals(pl.name))) {
								matched = false;
								break;
							}
						}
					}
					if ((matched) && (goods.stock > 0)) {
						allSoldout = false;
						break;
					}
				}
				// This passes whether a matching goods with stock above 0 was found;
				// refreshCheckState then redraws the row.
				CheckedTagListView.setTagChecked(t, !allSoldout);
			}
			valueList.refreshCheckState();
		}
	}

	final class SkuTagHolder {
		CheckedTagListView tagList;
		String property;
	}

	/**
	 * This is called after each user tag change, once the tag states have been recomputed.
	 */
	public static abstract interface OnSkuChangeListener {
		public abstract void onSkuChanged();
	}
}
