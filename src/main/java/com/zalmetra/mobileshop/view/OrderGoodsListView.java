/*
 * Lists an order's goods as rows in the internal_list_view layout, which has a top section, a
 * hidden expand section and a toggle button. When expandable is on and there are more than
 * COLLAPSED_COUNT goods, the first two go in the top section and the rest go in the expand
 * section, and the button shows or hides them with a label giving the hidden count. Otherwise
 * every item goes in the top section and the button is hidden. The three-argument constructor
 * inflates the layout and onFinishInflate looks up its sections, and setData needs both done.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsListView extends LinearLayout {
    /**
     * Number of goods shown while the list is collapsed.
     */
    private static final int COLLAPSED_COUNT = 2;
    private LinearLayout topLayout;
    /**
     * Tracks the toggle; setData resets it to false whenever it builds the collapsed layout.
     */
    private boolean expanded = false;
    private LinearLayout expandContent;
    private List<ORDER_GOODS> mData = new ArrayList();
    private TextView expandBtn;
    /**
     * Read only while setData builds rows, so a change takes effect on the next setData call.
     */
    private boolean expandable = true;

    public OrderGoodsListView(Context context) {
        this(context, null);
    }

    public OrderGoodsListView(Context context, AttributeSet attributeSet) {
        // Chains to the three-argument constructor, which inflates the layout.
        this(context, attributeSet, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.topLayout = (LinearLayout) findViewById(R.id.internal_list_view_top);
        this.expandContent = (LinearLayout) findViewById(R.id.internal_list_view_expand_content);
        this.expandBtn = (TextView) findViewById(R.id.internal_list_view_expand);
        this.expandBtn.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Collapsing puts back the label with the hidden count, e.g. 5 goods give 3.
                if (OrderGoodsListView.this.expanded) {
                    OrderGoodsListView.this.expanded = false;
                    OrderGoodsListView.this.expandContent.setVisibility(View.GONE);
                    OrderGoodsListView.this.expandBtn.setText(OrderGoodsListView.this.getResources().getString(R.string.express_goods_list_expand, new Object[]{Integer.valueOf(OrderGoodsListView.this.mData.size() - COLLAPSED_COUNT)}));
                    return;
                }
                OrderGoodsListView.this.expanded = true;
                OrderGoodsListView.this.expandContent.setVisibility(View.VISIBLE);
                OrderGoodsListView.this.expandBtn.setText(OrderGoodsListView.this.getResources().getString(R.string.express_goods_list_collapse));
            }
        });
    }

    public OrderGoodsListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        inflate(context, R.layout.internal_list_view, this);
    }

    public void setData(List<ORDER_GOODS> list) {
        this.mData = list;
        // Returns before the sections are cleared, so rows from an earlier call stay in place
        // while the view is hidden.
        if (this.mData == null || this.mData.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        int i;
        this.topLayout.removeAllViews();
        this.expandContent.removeAllViews();
        // Exactly COLLAPSED_COUNT goods take the plain branch and get no button.
        if (this.expandable && this.mData.size() > COLLAPSED_COUNT) {
            // In this branch every row, including the last one in the top section, is followed by
            // a divider.
            for (i = 0; i < COLLAPSED_COUNT; i++) {
                addGoodsItem(this.topLayout, this.mData.get(i));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                View view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.line_light));
                this.topLayout.addView(view, layoutParams);
            }
            // e.g. 5 goods: indexes 0 and 1 go in the top section, and 2, 3 and 4 go in the expand
            // section.
            for (i = COLLAPSED_COUNT; i < this.mData.size(); i++) {
                addGoodsItem(this.expandContent, this.mData.get(i));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                View view = new View(getContext());
                view.setBackgroundColor(getResources().getColor(R.color.line_light));
                this.expandContent.addView(view, layoutParams);
            }
        } else {
            // e.g. 2 goods: both go in the top section with one divider between them and none
            // after the last.
            this.expandBtn.setVisibility(View.GONE);
            this.expandContent.setVisibility(View.GONE);
            for (i = 0; i < this.mData.size(); i++) {
                addGoodsItem(this.topLayout, this.mData.get(i));
                if (i < this.mData.size() - 1) {
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    View view = new View(getContext());
                    view.setBackgroundColor(getResources().getColor(R.color.line_light));
                    this.topLayout.addView(view, layoutParams);
                }
            }
        }
        // Resets to collapsed so the hidden section and the label agree after new data arrives.
        if (this.expandable && this.mData.size() > COLLAPSED_COUNT) {
            this.expanded = false;
            this.expandContent.setVisibility(View.GONE);
            this.expandBtn.setVisibility(View.VISIBLE);
            this.expandBtn.setText(getResources().getString(R.string.express_goods_list_expand, new Object[]{Integer.valueOf(this.mData.size() - COLLAPSED_COUNT)}));
        }
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    private void refresh() {
        if (this.mData != null && this.mData.size() != 0) {
            this.topLayout.removeAllViews();
            this.expandContent.removeAllViews();
            if (this.expandable && this.mData.size() > COLLAPSED_COUNT) {
                for (int i = 0; i < COLLAPSED_COUNT; i++) {
                    addGoodsItem(this.topLayout, this.mData.get(i));
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    View view = new View(getContext());
                    view.setBackgroundColor(getResources().getColor(R.color.line_light));
                    this.topLayout.addView(view, layoutParams);
                }
                for (int i = COLLAPSED_COUNT; i < this.mData.size(); i++) {
                    addGoodsItem(this.expandContent, this.mData.get(i));
                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    View view = new View(getContext());
                    view.setBackgroundColor(getResources().getColor(R.color.line_light));
                    this.expandContent.addView(view, layoutParams);
                }
            } else {
                this.expandBtn.setVisibility(View.GONE);
                this.expandContent.setVisibility(View.GONE);
                for (int i = 0; i < this.mData.size(); i++) {
                    addGoodsItem(this.topLayout, this.mData.get(i));
                    if (i < this.mData.size() - 1) {
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                        View view = new View(getContext());
                        view.setBackgroundColor(getResources().getColor(R.color.line_light));
                        this.topLayout.addView(view, layoutParams);
                    }
                }
            }
            if (this.expandable && this.mData.size() > COLLAPSED_COUNT) {
                this.expandContent.setVisibility(View.GONE);
                this.expandBtn.setVisibility(View.VISIBLE);
                this.expandBtn.setText(getResources().getString(R.string.express_goods_list_expand, new Object[]{Integer.valueOf(this.mData.size() - COLLAPSED_COUNT)}));
            }
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Appends one row to the given section; the caller adds any divider after it. Tapping the row
     * opens goods detail with orderGoods.goodsId.
     */
    private void addGoodsItem(LinearLayout section, final ORDER_GOODS orderGoods) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.order_info_goods_item, section, false);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                GoodsDetailActivity.launch(view.getContext(), orderGoods.goodsId);
            }
        });
        ((SimpleDraweeView) itemView.findViewById(R.id.order_info_goods_img)).setImageURI(Uri.parse(orderGoods.image.url));
        ((TextView) itemView.findViewById(R.id.order_info_goods_name)).setText(orderGoods.name);
        ((TextView) itemView.findViewById(R.id.order_info_goods_attr)).setText(orderGoods.attr);
        ((TextView) itemView.findViewById(R.id.order_info_goods_number)).setText("x" + orderGoods.buyCount);
        ((TextView) itemView.findViewById(R.id.order_info_goods_price)).setText(PriceFormatter.format(orderGoods.price));
        section.addView(itemView);
    }
}
