package com.zalmetra.mobileshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.view.LoadingView;

/**
 * A tab page that shows another fragment, named by its class (the cart, the categories, the
 * brand hall). A build without that class shows an empty state in its place.
 */
public class HostTabFragment extends TabFragment {

    private static final String KEY_PAGE_CLASS = "page_class";

    public static HostTabFragment newInstance(String pageClass) {
        HostTabFragment fragment = new HostTabFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_CLASS, pageClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_host_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentById(R.id.tab_host_content) != null) {
            return;
        }
        try {
            Fragment page = Fragment.instantiate(getActivity(), getArguments().getString(KEY_PAGE_CLASS));
            fm.beginTransaction().add(R.id.tab_host_content, page).commit();
        } catch (Fragment.InstantiationException e) {
            LoadingView loadingView = (LoadingView) view.findViewById(R.id.tab_host_loading);
            loadingView.setEmptyMsg(getString(R.string.tab_host_preparing));
            loadingView.setEmptyBtnVisible(false);
            loadingView.showEmpty();
        }
    }

    @Override
    public boolean handleBack() {
        Fragment page = getPage();
        return page instanceof TabFragment && ((TabFragment) page).handleBack();
    }

    @Override
    public void refresh() {
        Fragment page = getPage();
        if (page instanceof TabFragment) {
            ((TabFragment) page).refresh();
        }
    }

    private Fragment getPage() {
        return isAdded() ? getChildFragmentManager().findFragmentById(R.id.tab_host_content) : null;
    }
}
