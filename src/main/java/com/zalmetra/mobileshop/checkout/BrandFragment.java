/*
 * A tab page that shows brands in a grid behind a LoadingView. onCreateView builds the
 * CategoryPresenter, the grid and the adapter, then calls refresh, which shows the loading state
 * and asks the presenter for brands. The presenter answers through onResponse or onRequestError.
 * Both do nothing once the view is gone; otherwise they switch the LoadingView to empty, content
 * or network error, and onResponse passes presenter.brands to the adapter. Tapping a brand starts
 * GoodsListActivity with its name and id.
 */
package com.zalmetra.mobileshop.checkout;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsListActivity;
import com.zalmetra.mobileshop.adapter.ItemListAdapter;
import com.zalmetra.mobileshop.fragment.TabFragment;
import com.zalmetra.mobileshop.presenter.CategoryPresenter;
import com.zalmetra.mobileshop.protocol.entity.BRAND;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

/**
 * The brand hall (品牌馆): every brand with its logo and country; a brand opens its goods.
 */
public class BrandFragment extends TabFragment implements RequestListener {

    private LoadingView loadingView;
    private BrandAdapter adapter;
    private CategoryPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brand_fragment, container, false);
        presenter = new CategoryPresenter(getActivity());
        // The presenter and its listener must be set up before refresh is called at the end of
        // this method.
        presenter.setRequestListener(this);
        loadingView = (LoadingView) view.findViewById(R.id.brand_loading);
        GridView grid = (GridView) view.findViewById(R.id.brand_grid);
        loadingView.setContentView(grid);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        adapter = new BrandAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position indexes presenter.brands directly; this lines up because
                // onResponse gave the adapter that same list.
                BRAND brand = presenter.brands.get(position);
                GoodsListActivity.start(getActivity(), brand.name, brand.id);
            }
        });
        refresh();
        return view;
    }

    @Override
    public void refresh() {
        // presenter is null before onCreateView, so an early refresh is ignored; the retry button
        // also ends up here.
        if (presenter != null) {
            loadingView.showLoading();
            presenter.loadBrands();
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        // A response that arrives after the view was destroyed is dropped, so no views are
        // touched.
        if (getView() == null) {
            return;
        }
        if (presenter.brands.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
        adapter.setData(presenter.brands);
    }

    @Override
    public void onRequestError(String url) {
        if (getView() != null) {
            loadingView.showNetworkError();
        }
    }

    /**
     * An inner, non-static class, so its constructor can call the fragment's getActivity; it is
     * created in onCreateView.
     */
    private final class BrandAdapter extends ItemListAdapter<BRAND> {
        BrandAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = row(R.layout.brand_fragment_item, convertView, parent);
            BRAND brand = getItem(position);
            ((SimpleDraweeView) convertView.findViewById(R.id.brand_logo)).setImageURI(Uri.parse(brand.logo));
            ((TextView) convertView.findViewById(R.id.brand_name)).setText(brand.name);
            ((TextView) convertView.findViewById(R.id.brand_country)).setText(brand.country);
            return convertView;
        }
    }
}
