/*
 * Holds two child pages, categories and brands, in one container and switches between them by
 * hiding and showing. Each page is made when first needed and added once under a tag, so after
 * recreation onCreate finds it in the child FragmentManager instead of adding a new copy. The
 * current page index is saved with the state and shown again when the view is created; back
 * presses and refresh are passed on to the pages.
 */
package com.zalmetra.mobileshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.SearchActivity;
import com.zalmetra.mobileshop.checkout.BrandFragment;
import com.zalmetra.mobileshop.checkout.CategoryFragment;

/**
 * The category tab: page 0 the categories, page 1 the brand hall (the order of the old
 * CategoryBrandActivity), switched at the top beside the search button.
 */
public class CateBrandFragment extends TabFragment implements View.OnClickListener {

    public static final int PAGE_CATEGORY = 0;
    public static final int PAGE_BRAND = 1;

    private static final String KEY_PAGE = "page";
    /**
     * Title ids in page order, index 0 category and 1 brand, matching the page constants.
     */
    private static final int[] TITLE_IDS = {R.id.cate_brand_tab_category, R.id.cate_brand_tab_brand};

    /**
     * Parallel arrays over the page indices; added tells whether the page is already in the child
     * FragmentManager, so show chooses between show and add.
     */
    private final TabFragment[] pages = new TabFragment[TITLE_IDS.length];
    private final boolean[] added = new boolean[TITLE_IDS.length];
    private final View[] titleViews = new View[TITLE_IDS.length];
    private int page = PAGE_CATEGORY;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(KEY_PAGE, PAGE_CATEGORY);
        }
        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < pages.length; i++) {
            Fragment fragment = fm.findFragmentByTag(pageTag(i));
            // A page already set is kept; a restored fragment is marked added so it is only shown
            // or hidden from now on.
            if (fragment instanceof TabFragment && pages[i] == null) {
                pages[i] = (TabFragment) fragment;
                added[i] = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cate_brand_fragment, container, false);
        for (int i = 0; i < TITLE_IDS.length; i++) {
            titleViews[i] = view.findViewById(TITLE_IDS[i]);
            titleViews[i].setOnClickListener(this);
        }
        view.findViewById(R.id.cate_brand_search).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the saved or requested page once the container exists.
        show(page);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cate_brand_search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else {
            // Any tab other than the brand tab shows the categories.
            showPage(v.getId() == R.id.cate_brand_tab_brand ? PAGE_BRAND : PAGE_CATEGORY);
        }
    }

    @Override
    public boolean handleBack() {
        // Only the visible page gets the back press; false when that page does not exist yet.
        return pages[page] != null && pages[page].handleBack();
    }

    @Override
    public void refresh() {
        for (TabFragment fragment : pages) {
            // Pages not yet attached are skipped.
            if (fragment != null && fragment.isAdded()) {
                fragment.refresh();
            }
        }
    }

    /**
     * Shows the categories (0) or the brand hall (1).
     */
    public void showPage(int page) {
        // Any value other than 1 becomes 0: showPage(5) shows the categories.
        this.page = page == PAGE_BRAND ? PAGE_BRAND : PAGE_CATEGORY;
        // Before the view exists the page is only stored; onViewCreated shows it.
        if (getView() != null) {
            show(this.page);
        }
    }

    public int getPage() {
        return page;
    }

    private void show(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            if (i != index && added[i]) {
                // Only pages already added can be hidden.
                ft.hide(pages[i]);
            }
        }
        if (pages[index] == null) {
            pages[index] = index == PAGE_BRAND ? new BrandFragment() : new CategoryFragment();
        }
        if (added[index]) {
            ft.show(pages[index]);
        } else {
            ft.add(R.id.cate_brand_content, pages[index], pageTag(index));
            added[index] = true;
        }
        // commitAllowingStateLoss commits even after the state was saved, where commit would
        // throw.
        ft.commitAllowingStateLoss();
        for (int i = 0; i < titleViews.length; i++) {
            // Marks the title of the shown page as selected.
            titleViews[i].setSelected(i == index);
        }
    }

    private static String pageTag(int index) {
        return "cate_brand_" + index;
    }
}
