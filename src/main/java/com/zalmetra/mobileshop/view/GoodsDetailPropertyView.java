package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PROPERTY;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists name and value rows inside contentLayout. It is hidden when there are no properties.
 */
public class GoodsDetailPropertyView extends RelativeLayout
{
  private LinearLayout contentLayout;
  private List<PROPERTY> properties = new ArrayList();

  /**
   * Private, so code outside this class has to use the two-argument constructor.
   */
  private GoodsDetailPropertyView(Context paramContext)
  {
    this(paramContext, null);
  }

  public GoodsDetailPropertyView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    // Attaches the layout's views to this view, so contentLayout can be found right after.
    inflate(paramContext, R.layout.goods_detail_param, this);
    this.contentLayout = ((LinearLayout)findViewById(R.id.goods_detail_param_content));
  }

  /**
   * Keeps the caller's list by reference and rebuilds every row. The list must not be null.
   */
  public void setGoodsProperty(List<PROPERTY> paramList)
  {
    this.properties = paramList;
    this.contentLayout.removeAllViews();
    if (this.properties.size() > 0)
    {
      setVisibility(View.VISIBLE);
      Iterator localIterator = this.properties.iterator();
      while (localIterator.hasNext())
      {
        PROPERTY propertyEntity = (PROPERTY)localIterator.next();
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_param_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.property_name);
        TextView textView2 = (TextView)localView.findViewById(R.id.property_value);
        textView1.setText(propertyEntity.name);
        textView2.setText(propertyEntity.value);
        this.contentLayout.addView(localView);
      }
      // One divider goes after the last row, not between rows. So 3 properties give 3 rows and 1
      // divider.
      View dividerView = new View(getContext());
      dividerView.setBackgroundColor(getResources().getColor(R.color.line_light));
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
      this.contentLayout.addView(dividerView, dividerParams);
    }
    else
    {
      setVisibility(View.GONE);
    }
  }

  /**
   * Rebuilds the rows from the current properties without replacing the list.
   */
  private void renderProperties()
  {
    this.contentLayout.removeAllViews();
    if (this.properties.size() > 0)
    {
      setVisibility(View.VISIBLE);
      Iterator localIterator = this.properties.iterator();
      while (localIterator.hasNext())
      {
        PROPERTY propertyEntity = (PROPERTY)localIterator.next();
        View localView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_param_cell, this, false);
        TextView textView1 = (TextView)localView.findViewById(R.id.property_name);
        TextView textView2 = (TextView)localView.findViewById(R.id.property_value);
        textView1.setText(propertyEntity.name);
        textView2.setText(propertyEntity.value);
        this.contentLayout.addView(localView);
      }
      View dividerView = new View(getContext());
      dividerView.setBackgroundColor(getResources().getColor(R.color.line_light));
      LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
      this.contentLayout.addView(dividerView, dividerParams);
    }
    else
    {
      setVisibility(View.GONE);
    }
  }
}
