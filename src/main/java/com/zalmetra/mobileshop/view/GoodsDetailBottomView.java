/*
 * Hosts a ViewPager of DetailTab pages and answers scroll-edge queries from an enclosing
 * ScrollViewContainer. After inflation, onFinishInflate finds the pager and binds it to an adapter
 * that reads the fragments list live, so setFragments only swaps the list and notifies the
 * adapter. isAtBottom defers to whichever tab is current, while isAtTop always answers false.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.external.scrollview.ScrollViewContainer;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.DetailTab;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailBottomView extends LinearLayout
        implements ScrollViewContainer.ScrollEdgeChecker
{
  private List<DetailTab> fragments = new ArrayList();
  private ViewPager pager;
  private GoodsDetailBottomView.BottomPagerAdapter pagerAdapter;

  public GoodsDetailBottomView(Context context)
  {
    this(context, null);
  }

  public GoodsDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    setOrientation(LinearLayout.VERTICAL);
  }

  public GoodsDetailBottomView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // The pager is a child from XML, so it can be found only once inflation has finished; a
    // setFragments call before this point would meet a null adapter.
    this.pager = ((ViewPager)findViewById(R.id.goods_detail_graphic));
    // The adapter needs the support FragmentManager, which only a FragmentActivity context
    // supplies; any other host fails here with a RuntimeException.
    if (!(getContext() instanceof FragmentActivity))
      throw new RuntimeException("GoodsDetailBottomView can only be add in " + FragmentActivity.class.getName());
    this.pagerAdapter = new GoodsDetailBottomView.BottomPagerAdapter(((FragmentActivity)getContext()).getSupportFragmentManager());
    this.pager.setAdapter(this.pagerAdapter);
  }

  @Override
  public final boolean isAtTop()
  {
    return false;
  }

  public void setFragments(List<DetailTab> fragments)
  {
    this.fragments = fragments;
    this.pagerAdapter.notifyDataSetChanged();
  }

  @Override
  public final boolean isAtBottom()
  {
    // With no pages there is nothing to scroll, so the bottom counts as reached; otherwise the
    // current tab decides.
    return this.pager.getAdapter().getCount() == 0 ? true : this.pagerAdapter.getFragment(this.pager.getCurrentItem()).isAtBottom();
  }

  final class BottomPagerAdapter extends FragmentStatePagerAdapter
  {
    private GoodsDetailBottomView owner;

    public BottomPagerAdapter(FragmentManager fm)
    {
      super(fm);
      // Holds the outer view so getCount and getItem always read its current fragments field,
      // including a list swapped in by setFragments.
      this.owner = GoodsDetailBottomView.this;
    }

    // Recreate all pages whenever the data set changes
    @Override
    public final int getItemPosition(Object object)
    {
      return POSITION_NONE;
    }

    @Override
    public final int getCount()
    {
      return this.owner.fragments.size();
    }

    @Override
    public final Fragment getItem(int position)
    {
      return getFragment(position);
    }

    public final DetailTab getFragment(int position)
    {
      return this.owner.fragments.get(position);
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
      return this.owner.fragments.get(position).getTitle();
    }
  }
}
