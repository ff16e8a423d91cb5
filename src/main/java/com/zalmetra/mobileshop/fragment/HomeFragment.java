/*
 * Loads the home modules through a HomeModuleLoader and turns each one into a module view stacked
 * in a vertical layout, with a LoadingView covering the loading, empty and network-error states.
 * onViewCreated makes the loader, registers this fragment as its listener and starts the first
 * load; refresh and the retry button start later loads. onResponse rebuilds the whole module list
 * from loader.modules each time. Both callbacks do nothing once the fragment's view is gone.
 */
package com.zalmetra.mobileshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.module.entity.BannerModule;
import com.zalmetra.mobileshop.module.entity.TimeLimitModule;
import com.zalmetra.mobileshop.module.view.BannerModuleView;
import com.zalmetra.mobileshop.module.view.GoodsListModuleView;
import com.zalmetra.mobileshop.module.view.ModuleView;
import com.zalmetra.mobileshop.module.view.TimeLimitModuleView;
import com.zalmetra.mobileshop.presenter.HomeModuleLoader;
import com.zalmetra.mobileshop.view.ExpandSearchView;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

/**
 * The home tab: the search entry above the home modules (banners, the time-limited sale, goods
 * lists) loaded from the server.
 */
public class HomeFragment extends TabFragment implements RequestListener {

    private HomeModuleLoader loader;
    private LoadingView loadingView;
    private LinearLayout modulesLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        modulesLayout = (LinearLayout) view.findViewById(R.id.home_modules);
        // the search pill folds while the page scrolls up and unfolds when it scrolls down
        ExpandSearchView searchView = (ExpandSearchView) view.findViewById(R.id.home_search);
        // The ExpandSearchView serves as the scroll container's touch listener and reads its
        // touches directly.
        view.findViewById(R.id.home_scroll).setOnTouchListener(searchView);
        loadingView = (LoadingView) view.findViewById(R.id.home_loading);
        // The empty state has no button here; only the network-error retry reloads.
        loadingView.setEmptyBtnVisible(false);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loader is made only after the view exists, so any refresh before this point is
        // dropped by the null check in refresh.
        loader = new HomeModuleLoader(getActivity());
        loader.addResponseListener(this);
        refresh();
    }

    @Override
    public void refresh() {
        // Guards calls from the tab host that arrive before onViewCreated has run.
        if (loader != null) {
            loadingView.showLoading();
            loader.load();
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        // A response can land after the view was destroyed, when the views held in fields belong
        // to a dead layout.
        if (getView() == null) {
            return;
        }
        // Earlier module views are removed so that a reload does not append a second copy.
        modulesLayout.removeAllViews();
        for (ModuleData module : loader.modules) {
            ModuleView moduleView;
            if (module instanceof BannerModule) {
                moduleView = new BannerModuleView(getActivity());
            } else if (module instanceof TimeLimitModule) {
                moduleView = new TimeLimitModuleView(getActivity());
            } else {
                // Any module that is neither a banner nor a time-limited sale is shown as a goods
                // list.
                moduleView = new GoodsListModuleView(getActivity());
            }
            moduleView.initLayout(modulesLayout);
            moduleView.bindData(module);
            modulesLayout.addView(moduleView);
        }
        // An empty module list shows the empty state, which has no button (see onCreateView),
        // rather than a blank page.
        if (loader.modules.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
    }

    @Override
    public void onRequestError(String url) {
        if (getView() != null) {
            loadingView.showNetworkError();
        }
    }
}
