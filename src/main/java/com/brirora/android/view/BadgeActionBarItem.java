/*
 * Shows an icon glyph with a count badge, using the child views with ids action_icon and
 * action_badge from the inflated layout. Each setter looks these up by id, so the layout must be
 * inflated before any setter is called.
 */
package com.brirora.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.android.R;
import com.brirora.android.utils.FontUtils;

public class BadgeActionBarItem extends RelativeLayout {

  public BadgeActionBarItem(Context context, AttributeSet attr) {
    super(context, attr);
  }

  /**
   * Counts of 100 or more show "..." instead of digits. The badge shows only for positive counts,
   * but the icon hides only at exactly zero, so a negative count leaves the icon visible with no
   * badge.
   */
  public void setCount(int count) {
    TextView view = getBadgeView();
    if (count >= 100) {
      view.setText("...");
    } else {
      view.setText(Integer.toString(count));
    }
    view.setVisibility(count > 0 ? VISIBLE : View.INVISIBLE);
    TextView iconView = getIconView();
    iconView.setVisibility(count == 0 ? View.INVISIBLE : VISIBLE);
  }

  public void setIconText(String text) {
    TextView view = getIconView();
    view.setTypeface(FontUtils.getIconFont());
    view.setText(text);
  }

  public void setIconSize(int size) {
    TextView view = getIconView();
    view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
  }

  private TextView getBadgeView() {
    return (TextView)findViewById(R.id.action_badge);
  }

  private TextView getIconView() {
    return (TextView)findViewById(R.id.action_icon);
  }
}
