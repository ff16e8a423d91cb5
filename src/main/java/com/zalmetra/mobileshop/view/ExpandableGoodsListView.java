/*
 * Shows a set of goods as rows: the first two go in a top layout that is always visible, and the
 * rest go in a second layout that a button shows or hides. The constructor inflates the shell and
 * wires the button. setData copies the goods into a HashSet field, rebuilds both layouts through
 * addGoodsItem, and puts the button and the hidden part back into the collapsed state. The click
 * handler and setData share the expanded flag and the goods count, so the button label stays in
 * step with what is shown. setExpandable only stores its flag, so it must come before setData to
 * have any effect.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExpandableGoodsListView extends LinearLayout
{
  /**
   * Number of goods placed in the top layout; every good past this index goes into expandLayout
   * and is counted on the button label.
   */
  private static final int VISIBLE_COUNT = 2;
  private LinearLayout topLayout;
  private LinearLayout expandLayout;
  private TextView expandButton;
  private boolean expanded;
  /**
   * Read only when rows are rebuilt; when false the extra goods are shown at once and the button
   * stays hidden.
   */
  private boolean expandable = true;
  /**
   * A HashSet, so goods that are equal as SIMPLEGOODS collapse into one row, and row order follows
   * the set's iteration order rather than the order the caller supplied.
   */
  private Set<SIMPLEGOODS> goods = new HashSet();

  public ExpandableGoodsListView(Context context)
  {
    this(context, null);
  }

  public ExpandableGoodsListView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public ExpandableGoodsListView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    // Inflated with attachToRoot false and then added, so the layout's root becomes this view's
    // single child; the findViewById calls below search inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.internal_list_view, this, false);
    addView(view);
    this.topLayout = ((LinearLayout)findViewById(R.id.internal_list_view_top));
    this.expandLayout = ((LinearLayout)findViewById(R.id.internal_list_view_expand_content));
    this.expandButton = ((TextView)findViewById(R.id.internal_list_view_expand));
    this.expandButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
        // Clicking toggles expandLayout between GONE and VISIBLE and swaps the label.
        if (ExpandableGoodsListView.this.expanded)
        {
          ExpandableGoodsListView.this.expanded = false;
          ExpandableGoodsListView.this.expandLayout.setVisibility(View.GONE);
          // The label counts the hidden goods, for example 5 goods give 3.
          ExpandableGoodsListView.this.expandButton.setText(ExpandableGoodsListView.this.getResources().getString(R.string.express_goods_list_expand, new Object[] { Integer.valueOf(ExpandableGoodsListView.this.goods.size() - VISIBLE_COUNT) }));
        }
        else
        {
          ExpandableGoodsListView.this.expanded = true;
          ExpandableGoodsListView.this.expandLayout.setVisibility(View.VISIBLE);
          ExpandableGoodsListView.this.expandButton.setText(ExpandableGoodsListView.this.getResources().getString(R.string.express_goods_list_collapse));
        }
      }
    });
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  public void setData(Set<SIMPLEGOODS> newGoods)
  {
    // A null argument keeps the goods already held and just redraws them; a non-null one replaces
    // them entirely.
    if (newGoods != null)
    {
      this.goods.clear();
      this.goods.addAll(newGoods);
    }
    if ((this.goods != null) && (this.goods.size() != 0))
    {
      setVisibility(View.VISIBLE);
      this.topLayout.removeAllViews();
      this.expandLayout.removeAllViews();
      // Takes the smaller of the size and VISIBLE_COUNT: one good gives 1, four goods give 2.
      int topCount = this.goods.size() > VISIBLE_COUNT ? VISIBLE_COUNT : this.goods.size();
      // Copied into a list so goods can be picked by index; with four goods, indexes 0 and 1 go to
      // the top layout and 2 and 3 to expandLayout.
      ArrayList goodsList = new ArrayList();
      goodsList.addAll(this.goods);
      for (int j = 0; j < topCount; j++)
        addGoodsItem(this.topLayout, (SIMPLEGOODS)goodsList.get(j));
      if (goodsList.size() > VISIBLE_COUNT)
        for (int k = VISIBLE_COUNT; k < goodsList.size(); k++)
          addGoodsItem(this.expandLayout, (SIMPLEGOODS)goodsList.get(k));
      this.expandButton.setVisibility(this.expandable ? View.VISIBLE : View.GONE);
      if (this.expandable)
      {
        if (goodsList.size() > VISIBLE_COUNT)
        {
          // A fresh data set starts collapsed, so the click handler's next toggle expands,
          // matching the hidden layout.
          this.expanded = false;
          this.expandLayout.setVisibility(View.GONE);
          this.expandButton.setVisibility(View.VISIBLE);
          this.expandButton.setText(getResources().getString(R.string.express_goods_list_expand, new Object[] { Integer.valueOf(this.goods.size() - VISIBLE_COUNT) }));
        }
        else
        {
          // With two goods or fewer expandLayout has no rows, so there is nothing for the button
          // to reveal.
          this.expandButton.setVisibility(View.GONE);
        }
      }
      else
      {
        // When not expandable the extra rows are shown directly, and the expanded flag is left as
        // it was.
        this.expandButton.setVisibility(View.GONE);
        this.expandLayout.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }

  public void setExpandable(boolean expandable)
  {
    this.expandable = expandable;
  }

  private void refreshViews()
  {
    // Rebuilds from the stored set with the same steps setData runs after copying, except that the
    // expanded flag is not touched.
    if ((this.goods != null) && (this.goods.size() != 0))
    {
      setVisibility(View.VISIBLE);
      this.topLayout.removeAllViews();
      this.expandLayout.removeAllViews();
      int topCount = this.goods.size() > VISIBLE_COUNT ? VISIBLE_COUNT : this.goods.size();
      ArrayList goodsList = new ArrayList();
      goodsList.addAll(this.goods);
      for (int j = 0; j < topCount; j++)
        addGoodsItem(this.topLayout, (SIMPLEGOODS)goodsList.get(j));
      if (goodsList.size() > VISIBLE_COUNT)
        for (int k = VISIBLE_COUNT; k < goodsList.size(); k++)
          addGoodsItem(this.expandLayout, (SIMPLEGOODS)goodsList.get(k));
      this.expandButton.setVisibility(this.expandable ? View.VISIBLE : View.GONE);
      if (this.expandable)
      {
        if (goodsList.size() > VISIBLE_COUNT)
        {
          this.expandLayout.setVisibility(View.GONE);
          this.expandButton.setVisibility(View.VISIBLE);
          this.expandButton.setText(getResources().getString(R.string.express_goods_list_expand, new Object[] { Integer.valueOf(this.goods.size() - VISIBLE_COUNT) }));
        }
        else
        {
          this.expandButton.setVisibility(View.GONE);
        }
      }
      else
      {
        this.expandButton.setVisibility(View.GONE);
        this.expandLayout.setVisibility(View.VISIBLE);
      }
    }
    else
    {
      setVisibility(View.GONE);
    }
  }

  private void addGoodsItem(LinearLayout layout, SIMPLEGOODS goodsItem)
  {
    // Inflating against the target layout without attaching lets it build LinearLayout params for
    // the row; addView then appends the row after any rows already present.
    View itemView = LayoutInflater.from(getContext()).inflate(R.layout.expand_goods_item, layout, false);
    itemView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View v)
      {
      }
    });
    SimpleDraweeView goodsImage = (SimpleDraweeView)itemView.findViewById(R.id.goods_image);
    TextView goodsName = (TextView)itemView.findViewById(R.id.goods_name);
    TextView price = (TextView)itemView.findViewById(R.id.goods_final_price);
    // Prefer the first image url, fall back to the second one
    if (!TextUtils.isEmpty(goodsItem.image.thumbUrl))
      goodsImage.setImageURI(Uri.parse(goodsItem.image.thumbUrl));
    else if (!TextUtils.isEmpty(goodsItem.image.url))
      goodsImage.setImageURI(Uri.parse(goodsItem.image.url));
    goodsName.setText(goodsItem.name);
    price.setText(PriceFormatter.format(goodsItem.finalPrice));
    layout.addView(itemView);
  }
}
