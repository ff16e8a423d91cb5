/*
 * Shows one card's content blocks in a ListView behind a LoadingView. The card id comes from the
 * "card_id" argument. load shows the loading state and asks CardPresenter for that card. The
 * answer arrives in onResponse or onRequestError, which update the LoadingView and hand
 * presenter.items to DiscoverGraphicAdapter. The hosting pager calls onPagerSettling to stop this
 * page's list from scrolling.
 */
package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiscoverGraphicAdapter;
import com.zalmetra.mobileshop.presenter.CardPresenter;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

/**
 * One card page (argument "card_id"): its blocks of text and pictures.
 */
public class CardFragment extends Fragment implements RequestListener {

    private LoadingView loadingView;
    private ListView listView;
    private DiscoverGraphicAdapter adapter;
    private CardPresenter presenter;
    private String cardId;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.card_fragment, container, false);
        // With no arguments the id is null, and it is still passed to loadCard.
        cardId = getArguments() == null ? null : getArguments().getString("card_id");
        loadingView = (LoadingView) view.findViewById(R.id.card_fragment_loading);
        listView = (ListView) view.findViewById(R.id.card_fragment_list);
        loadingView.setContentView(listView);
        // The empty state hides its button, while retry after a network error reloads the same
        // card.
        loadingView.setEmptyBtnVisible(false);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        adapter = new DiscoverGraphicAdapter();
        listView.setAdapter(adapter);
        presenter = new CardPresenter(getActivity());
        presenter.setRequestListener(this);
        load();
        return view;
    }

    private void load() {
        loadingView.showLoading();
        presenter.loadCard(cardId);
    }

    /** The pager is settling on a page: a fling of this page's list stops. */
    public void onPagerSettling() {
        if (listView != null) {
            // Scrolling by zero distance over zero time replaces any fling in progress, so the
            // list halts where it is.
            listView.smoothScrollBy(0, 0);
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        // A response that arrives after the view is gone is dropped.
        if (getView() == null) {
            return;
        }
        if (presenter.items.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
        adapter.setData(presenter.items);
    }

    @Override
    public void onRequestError(String url) {
        if (getView() != null) {
            loadingView.showNetworkError();
        }
    }
}
