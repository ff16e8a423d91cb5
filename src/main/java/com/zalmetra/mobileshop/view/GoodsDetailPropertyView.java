/*
 * Shows a goods item's name and value pairs as rows inside a content layout taken from an inflated
 * XML shell, with one divider line under the last row. setGoodsProperty stores the list and
 * rebuilds the rows, and renderProperties does the same from the stored list. An empty list hides
 * the view.
 */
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

public class GoodsDetailPropertyView extends RelativeLayout
{
  private LinearLayout contentLayout;
  private List<PROPERTY> properties = new ArrayList();

  /**
   * Private, so code outside this class can create the view only with attributes, as layout
   * inflation does.
   */
  private GoodsDetailPropertyView(Context context)
  {
    this(context, null);
  }

  public GoodsDetailPropertyView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // Attaches the XML content directly to this view, so contentLayout can be found right
    // afterwards.
    inflate(context, R.layout.goods_detail_param, this);
    this.contentLayout = ((LinearLayout)findViewById(R.id.goods_detail_param_content));
  }

  public void setGoodsProperty(List<PROPERTY> properties)
  {
    this.properties = properties;
    this.contentLayout.removeAllViews();
    // A null list would fail here; an empty one hides the view instead of showing a lone divider.
    if (this.properties.size() > 0)
    {
      setVisibility(View.VISIBLE);
      Iterator iterator = this.properties.iterator();
      while (iterator.hasNext())
      {
        PROPERTY propertyEntity = (PROPERTY)iterator.next();
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_param_cell, this, false);
        TextView nameText = (TextView)rowView.findViewById(R.id.property_name);
        TextView valueText = (TextView)rowView.findViewById(R.id.property_value);
        nameText.setText(propertyEntity.name);
        valueText.setText(propertyEntity.value);
        this.contentLayout.addView(rowView);
      }
      // One divider is added after the last row rather than between rows, so three properties give
      // four children in contentLayout.
      View dividerView = new View(getContext());
      // The colour is resolved to a value before use; the line is full width and one raw pixel
      // high.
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
   * Rebuilds from the stored properties field with the same steps setGoodsProperty runs after
   * storing the list.
   */
  private void renderProperties()
  {
    this.contentLayout.removeAllViews();
    if (this.properties.size() > 0)
    {
      setVisibility(View.VISIBLE);
      Iterator iterator = this.properties.iterator();
      while (iterator.hasNext())
      {
        PROPERTY propertyEntity = (PROPERTY)iterator.next();
        View rowView = LayoutInflater.from(getContext()).inflate(R.layout.goods_detail_param_cell, this, false);
        TextView nameText = (TextView)rowView.findViewById(R.id.property_name);
        TextView valueText = (TextView)rowView.findViewById(R.id.property_value);
        nameText.setText(propertyEntity.name);
        valueText.setText(propertyEntity.value);
        this.contentLayout.addView(rowView);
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
