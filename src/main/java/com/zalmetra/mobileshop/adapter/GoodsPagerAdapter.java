/*
 * Builds one GoodsFragment page per category for a ViewPager, each page given its category id
 * through its arguments and titled with the category's name. setCategories replaces both lists
 * together, so categories and fragments keep the same size and order, and a position means the
 * same category in each.
 */
package com.zalmetra.mobileshop.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmetra.mobileshop.checkout.GoodsFragment;
import com.zalmetra.mobileshop.protocol.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of goods per category, titled with the category's name.
 */
public class GoodsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<CategoryEntity> categories = new ArrayList<>();
    private final List<GoodsFragment> fragments = new ArrayList<>();

    public GoodsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public GoodsPagerAdapter(FragmentManager fm, List<CategoryEntity> categories) {
        super(fm);
        setCategories(categories);
    }

    /**
     * Always makes new fragments, even for categories seen before; the old ones leave the list,
     * and getItemPosition then reports them as gone.
     */
    public void setCategories(List<CategoryEntity> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        fragments.clear();
        for (CategoryEntity category : categories) {
            GoodsFragment fragment = new GoodsFragment();
            Bundle args = new Bundle();
            args.putString(GoodsFragment.ARG_CAT_ID, category.id);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        notifyDataSetChanged();
    }

    /** The page of a position (created with the categories, shown or not). */
    public GoodsFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Say three pages are shown and setCategories builds new ones: indexOf finds none of the
        // old fragments, so each gets POSITION_NONE and the pager drops it.
        int position = fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }
}
