/*
 * ViewPager whose pages are fragments that implement TitledPage, and which acts as a
 * ScrollableChild for PinnedScrollView by asking the current page whether it is at the top or
 * bottom. setPages removes the fragments it added earlier from the old FragmentManager, then
 * installs the new pages with a fresh FragmentPagerAdapter. The pages list is shared with the
 * adapter, which reads it for the page count, fragments and titles and updates an entry when the
 * FragmentManager returns a different instance.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalmetra.framework.fragment.Page;
import com.zalmetra.framework.fragment.TitledPage;

import java.util.ArrayList;
import java.util.List;

public class PinnedInnerViewPager extends ViewPager implements PinnedScrollView.ScrollableChild {
    private FragmentManager fragmentManager;
    private List<TitledPage> pages = new ArrayList();

    public PinnedInnerViewPager(Context context) {
        super(context);
    }

    public PinnedInnerViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public final void setPages(List<? extends TitledPage> list, FragmentManager fragmentManager) {
        // On the first call there is no earlier manager, so the teardown is skipped.
        if (this.fragmentManager != null) {
            // The adapter is detached first so the pager stops using the old fragments before they
            // are removed.
            setAdapter(null);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            for (TitledPage old : this.pages) {
                // Only fragments currently added to a manager are removed.
                if (((Fragment) old).getFragmentManager() != null) {
                    transaction.remove((Fragment) old);
                }
            }
            // commitAllowingStateLoss allows the commit after state has been saved, and
            // executePendingTransactions runs it at once, so the removals finish before the new
            // adapter adds fragments.
            transaction.commitAllowingStateLoss();
            this.fragmentManager.executePendingTransactions();
        }
        this.fragmentManager = fragmentManager;
        this.pages.clear();
        this.pages.addAll(list);
        setAdapter(new PinnedPagerAdapter(fragmentManager));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public final boolean isAtTop() {
        // With no adapter or no pages there is nothing to ask, so the pager does not report itself
        // at the top.
        if (getAdapter() == null || getAdapter().getCount() <= 0) {
            return false;
        }
        int currentItem = getCurrentItem();
        Page page = this.pages.get(currentItem);
        // Only pages that implement ScrollableChild can report being at the top; isAtBottom below
        // calls the page's own method directly.
        if (page instanceof PinnedScrollView.ScrollableChild) {
            return ((PinnedScrollView.ScrollableChild) page).isAtTop();
        }
        return false;
    }

    @Override
    public final boolean isAtBottom() {
        if (getAdapter() == null || getAdapter().getCount() <= 0) {
            return false;
        }
        return this.pages.get(getCurrentItem()).isAtBottom();
    }

    final class PinnedPagerAdapter extends FragmentPagerAdapter {
        public PinnedPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public final int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public final Fragment getItem(int i) {
            return (Fragment) pages.get(i);
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            return pages.get(i).getTitle();
        }

        @Override
        public final Object instantiateItem(ViewGroup group, int i) {
            TitledPage page = (TitledPage) super.instantiateItem(group, i);
            // Keep the list in sync with the instance the FragmentManager actually holds
            if (page != getItem(i)) {
                // Inserting at i pushes the old entry to i + 1, which is then removed, so the
                // entry at i is replaced, e.g. at i = 1 the old page moves to 2 and is dropped.
                pages.add(i, page);
                pages.remove(i + 1);
            }
            return page;
        }
    }
}
