package com.zalmetra.mobileshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;

/**
 * The main screen's tabs: home, category / brand hall, community, cart and me, with the tab bar
 * below the current tab's page. Pages are made when first shown and then kept (hidden while
 * another tab is current).
 */
public class MainTabFragment extends Fragment implements View.OnClickListener {

    public static final int TAB_HOME = 0;
    public static final int TAB_CATE_BRAND = 1;
    public static final int TAB_COMMUNITY = 2;
    public static final int TAB_CART = 3;
    public static final int TAB_ME = 4;

    private static final String KEY_CURRENT = "current_tab";
    private static final int[] TAB_VIEW_IDS = {R.id.main_tab_home, R.id.main_tab_cate_brand,
            R.id.main_tab_community, R.id.main_tab_cart, R.id.main_tab_me};

    private final TabFragment[] tabs = new TabFragment[TAB_VIEW_IDS.length];
    private final View[] tabViews = new View[TAB_VIEW_IDS.length];
    /** pages given to the fragment manager (the add may still be pending) */
    private final boolean[] added = new boolean[TAB_VIEW_IDS.length];
    private int currentIndex = TAB_HOME;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(KEY_CURRENT, TAB_HOME);
        }
        // pages kept by the fragment manager over a recreation
        FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            Fragment page = fm.findFragmentByTag(tabTag(i));
            if (page instanceof TabFragment && tabs[i] == null) {
                tabs[i] = (TabFragment) page;
                added[i] = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_tab_fragment, container, false);
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            tabViews[i] = view.findViewById(TAB_VIEW_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // a switchTab that came before the view existed is shown now
        showTab(currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT, currentIndex);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_VIEW_IDS.length; i++) {
            if (v.getId() == TAB_VIEW_IDS[i]) {
                switchTab(i, currentCateBrand());
                return;
            }
        }
    }

    /**
     * Makes tab index the current one; for the category tab, cateBrand chooses its page (0
     * categories, 1 brand hall).
     */
    public void switchTab(int index, int cateBrand) {
        if (index < 0 || index >= tabs.length) {
            index = TAB_HOME;
        }
        currentIndex = index;
        if (index == TAB_CATE_BRAND) {
            ((CateBrandFragment) getTab(index)).showPage(cateBrand);
        }
        if (getView() != null) {
            showTab(index);
        }
    }

    /**
     * Shows the data of every page made so far again (the login state may have changed).
     */
    public void refresh() {
        for (TabFragment tab : tabs) {
            if (tab != null && tab.isAdded()) {
                tab.refresh();
            }
        }
    }

    /**
     * The page of the current tab.
     */
    public TabFragment currentFragment() {
        return getTab(currentIndex);
    }

    private int currentCateBrand() {
        return tabs[TAB_CATE_BRAND] == null ? 0 : ((CateBrandFragment) tabs[TAB_CATE_BRAND]).getPage();
    }

    private TabFragment getTab(int index) {
        if (tabs[index] == null) {
            switch (index) {
                case TAB_HOME:
                    tabs[index] = new HomeFragment();
                    break;
                case TAB_CATE_BRAND:
                    tabs[index] = new CateBrandFragment();
                    break;
                case TAB_COMMUNITY:
                    tabs[index] = new CommunityFragment();
                    break;
                case TAB_CART:
                    tabs[index] = new ShoppingCartFragment();
                    break;
                default:
                    tabs[index] = new MeFragment();
                    break;
            }
        }
        return tabs[index];
    }

    private void showTab(int index) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && added[i]) {
                ft.hide(tabs[i]);
            }
        }
        TabFragment tab = getTab(index);
        if (added[index]) {
            ft.show(tab);
        } else {
            ft.add(R.id.main_tab_content, tab, tabTag(index));
            added[index] = true;
        }
        // a tab may be switched from onNewIntent, after the state was saved
        ft.commitAllowingStateLoss();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }
}
