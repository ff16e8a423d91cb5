/*
 * Simplifies the platform SearchView after construction by using reflection on its private fields.
 * Both constructors call simpleLayout, which keeps the field expanded, hides the search button and
 * the collapsed or hint icon, and restyles the text field. The field names are chosen by API
 * level. Failures are logged rather than thrown, so the view is still created with whatever
 * changes succeeded.
 */
package com.brirora.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.brirora.android.R;

import java.lang.reflect.Field;

public class WSSearchView extends SearchView {

  private final String LOG_TAG = WSSearchView.class.getName();

  public WSSearchView(Context context) {
    super(context);
    simpleLayout();
  }

  public WSSearchView(Context context, AttributeSet attributes) {
    super(context, attributes);
    simpleLayout();
  }

  public void simpleLayout() {
    try {
      // Not iconified by default, so the text field is shown expanded instead of collapsed behind
      // an icon.
      setIconifiedByDefault(false);
      clearField("mSearchButton");
      // The private field names differ by API level; from LOLLIPOP on the newer names are used.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        clearField("mCollapsedIcon");
        modifyHint("mSearchSrcTextView");
      } else {
        clearField("mSearchHintIcon");
        modifyHint("mQueryTextView");
      }
    }
    catch (Exception e) {
      // Catches anything the helpers do not catch themselves, such as a field that holds null, so
      // construction still completes.
      Log.e(LOG_TAG, e.getMessage(), e);
    }
  }

  private void clearField(String field) {
    try {
      // The lookup is made on SearchView itself because getDeclaredField does not search
      // subclasses or superclasses.
      Field f = SearchView.class.getDeclaredField(field);
      f.setAccessible(true);
      ImageView img = (ImageView) f.get(this);
      img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
      img.setBackgroundColor(Color.TRANSPARENT);
      // Zero width and margin plus GONE remove the icon from the row's layout. The cast assumes
      // the icon sits in a LinearLayout, and a ClassCastException is logged below.
      img.getLayoutParams().width = 0;
      ((LinearLayout.LayoutParams)img.getLayoutParams()).leftMargin = 0;
      img.setVisibility(View.GONE);
      // A no-op click listener replaces the icon's earlier click behaviour.
      img.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // do nothing
        }
      });
    } catch (NoSuchFieldException ex) {
      Log.e(LOG_TAG, ex.getClass() + " : " + ex.getMessage());
    } catch (IllegalAccessException e) {
      Log.e(LOG_TAG, e.getClass() + " : " + e.getMessage());
    } catch (ClassCastException e) {
      Log.e(LOG_TAG, e.getClass() + " : " + e.getMessage());
    }
  }

  private void modifyHint(String field) {
    try {
      Field f = SearchView.class.getDeclaredField(field);
      f.setAccessible(true);
      AutoCompleteTextView view = (AutoCompleteTextView) f.get(this);
      ((View)view.getParent()).setBackgroundColor(Color.TRANSPARENT);
      // Sets the text size to 16 dip and the hint to the app's search hint string.
      view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      view.setHint(getContext().getString(R.string.search_hint_text));
    } catch (NoSuchFieldException ex) {
      Log.e(LOG_TAG, ex.getClass() + " : " + ex.getMessage());
    } catch (IllegalAccessException e) {
      Log.e(LOG_TAG, e.getClass() + " : " + e.getMessage());
    } catch (ClassCastException e) {
      Log.e(LOG_TAG, e.getClass() + " : " + e.getMessage());
    }
  }
}
