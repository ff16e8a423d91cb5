/*
 * Renders a cart held by a CartPresenter. The fragment asks the presenter to load, select, delete
 * or change quantities, and each presenter response comes back to onResponse. onResponse then
 * redraws the list, the suggestions footer, the select-all box, the total and the checkout count
 * from presenter state. The presenter is made in onActivityCreated, and refresh runs on resume and
 * when the tab is unhidden, showing a login prompt to a guest and reloading otherwise. The
 * standalone flag, kept in the saved state, decides only whether the back button shows.
 */
package com.zalmetra.mobileshop.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.PopCheckOutActivity;
import com.zalmetra.mobileshop.presenter.CartPresenter;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.protocol.entity.cart.CartGoods;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.CartSuggestGoodsView;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The cart: its goods with quantity (-/+ within stock and the buy limit), a check box each for
 * what goes to checkout, delete, the amount of the chosen goods, and goods to suggest below. As
 * a main tab it has no back button; ShoppingCartActivity shows it standalone, with one.
 */
public class ShoppingCartFragment extends TabFragment implements View.OnClickListener, RequestListener {

    private boolean standalone;
    private CartPresenter cartPresenter;
    private CartAdapter adapter;
    private LoadingView loadingView;
    private View contentView;
    private CheckBox allCheck;
    private TextView totalView;
    private TextView checkoutButton;
    private CartSuggestGoodsView suggestView;

    /**
     * Shown on a screen of its own (with a back button) instead of as a main tab.
     */
    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreation makes a new instance, so the flag given by setStandalone is read back
            // from the saved state.
            standalone = savedInstanceState.getBoolean("standalone", standalone);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("standalone", standalone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_cart_fragment, container, false);
        ((TextView) view.findViewById(R.id.top_view_text)).setText(R.string.cart_title);
        View back = view.findViewById(R.id.top_view_back);
        // As a tab, the back button still gets the listener, but an invisible view receives no
        // taps.
        back.setVisibility(standalone ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        // The retry button is routed to this fragment's onClick, whose R.id.retry case reloads the
        // list.
        loadingView.setRetryBtnClick(this);
        ListView listView = (ListView) view.findViewById(R.id.cart_list);
        suggestView = new CartSuggestGoodsView(getActivity());
        // The suggestions are a non-selectable footer placed after every cart row, so adapter
        // positions still match goodsList.
        listView.addFooterView(suggestView, null, false);
        adapter = new CartAdapter();
        listView.setAdapter(adapter);
        allCheck = (CheckBox) view.findViewById(R.id.cart_check_all);
        allCheck.setOnClickListener(this);
        totalView = (TextView) view.findViewById(R.id.cart_total);
        checkoutButton = (TextView) view.findViewById(R.id.cart_checkout);
        checkoutButton.setOnClickListener(this);
        view.findViewById(R.id.cart_delete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter exists only from here on; refresh and the adapter check for null until
        // then.
        cartPresenter = new CartPresenter(getActivity());
        cartPresenter.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, for example after login or
        // checkout.
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A hidden tab gets no onResume when it is shown again, so the cart is reloaded here
            // too.
            refresh();
        }
    }

    /**
     * Loads the cart again; a guest is asked to log in.
     */
    @Override
    public void refresh() {
        // Calls from the tab host can come before the presenter or the view exists, and they are
        // dropped.
        if (cartPresenter == null || getView() == null) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            contentView.setVisibility(View.GONE);
            loadingView.setEmptyMsg(getString(R.string.cart_login_tips));
            loadingView.setEmptyBtnText(getString(R.string.cart_login));
            loadingView.setEmptyBtnVisible(true);
            // The empty-state button is reused: here it opens login, while an empty cart in
            // onResponse clears this listener again.
            loadingView.setEmptyClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startLoginActivity(getActivity());
                }
            });
            loadingView.showEmpty();
            return;
        }
        // The spinner covers only an empty list; when rows are already shown, the reload runs
        // behind them and the old rows stay.
        if (cartPresenter.goodsList.isEmpty()) {
            contentView.setVisibility(View.GONE);
            loadingView.showLoading();
        }
        cartPresenter.loadCart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                getActivity().finish();
                break;
            // Retry reloads the list directly, without the login check that refresh makes.
            case R.id.retry:
                loadingView.showLoading();
                cartPresenter.loadCart();
                break;
            // The box has already toggled when onClick runs, so isChecked is the wanted value for
            // every row; onResponse later sets it again from presenter state.
            case R.id.cart_check_all:
                List<String> ids = new ArrayList<>();
                for (CartGoods goods : cartPresenter.goodsList) {
                    ids.add(goods.cartId);
                }
                cartPresenter.select(ids, allCheck.isChecked());
                break;
            case R.id.cart_delete:
                // Delete and checkout both need at least one chosen row; otherwise only a toast
                // appears.
                if (cartPresenter.getChosenIds().isEmpty()) {
                    ToastUtils.show(getActivity(), getString(R.string.cart_choose_tips));
                } else {
                    cartPresenter.delete(cartPresenter.getChosenIds());
                }
                break;
            case R.id.cart_checkout:
                if (cartPresenter.getChosenIds().isEmpty()) {
                    ToastUtils.show(getActivity(), getString(R.string.cart_choose_tips));
                } else {
                    // Checkout gets the chosen cart ids, and the cart itself is reloaded when this
                    // screen resumes.
                    PopCheckOutActivity.startByCart(getActivity(), cartPresenter.getChosenIds());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        if (getView() == null) {
            return;
        }
        // Every presenter response is drawn from presenter state, and the fragment keeps no copy
        // of the goods of its own.
        adapter.notifyDataSetChanged();
        suggestView.setGoodsList(cartPresenter.suggestGoods);
        if (cartPresenter.goodsList.isEmpty()) {
            contentView.setVisibility(View.GONE);
            loadingView.setEmptyMsg(getString(R.string.cart_empty_tips));
            loadingView.setEmptyBtnText(getString(R.string.cart_go_shopping));
            loadingView.setEmptyBtnVisible(true);
            // the button opens the home tab
            loadingView.setEmptyClickListener(null);
            loadingView.showEmpty();
            return;
        }
        // Both views are toggled because an earlier loading, login or empty state may still be
        // showing.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Select-all is ticked only when the chosen count equals the row count: 3 chosen of 4
        // leaves it clear.
        allCheck.setChecked(cartPresenter.getChosenIds().size() == cartPresenter.goodsList.size());
        totalView.setText(getString(R.string.cart_total, PriceFormatter.format(cartPresenter.chosenAmount)));
        // The total and the count both come from the presenter's chosen sums, formatted as a price
        // and as a plain number.
        checkoutButton.setText(getString(R.string.cart_checkout, cartPresenter.chosenCount));
    }

    @Override
    public void onRequestError(String url) {
        // Only a failed list load with no rows on screen shows the error page; errors from other
        // requests, or while rows are shown, leave the screen as it is.
        if (cartPresenter.goodsList.isEmpty() && CartPresenter.CMD_LIST.equals(CartPresenter.getApiName(url))) {
            contentView.setVisibility(View.GONE);
            loadingView.showNetworkError();
        }
    }

    /**
     * The cart items: check box, picture, name, price, and the quantity with - and +.
     */
    private final class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter is set in onCreateView, before the presenter exists, so it reports no
            // rows until then.
            return cartPresenter == null ? 0 : cartPresenter.goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return cartPresenter.goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopping_cart_item, parent, false);
            }
            final CartGoods goods = cartPresenter.goodsList.get(position);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.cart_item_check);
            // Rows are recycled, so every listener is set again to capture this row's goods.
            check.setChecked(goods.chosen);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the choice from the presenter's value rather than the box's, and the
                    // row is redrawn once the response arrives.
                    cartPresenter.select(Collections.singletonList(goods.cartId), !goods.chosen);
                }
            });
            ((SimpleDraweeView) convertView.findViewById(R.id.cart_item_image)).setImageURI(Uri.parse(goods.image.url));
            ((TextView) convertView.findViewById(R.id.cart_item_name)).setText(goods.goodsName);
            ((TextView) convertView.findViewById(R.id.cart_item_price)).setText(PriceFormatter.format(goods.price));
            ((TextView) convertView.findViewById(R.id.cart_item_count)).setText(String.valueOf(goods.buyCount));
            // the most one may buy: the stock, and the buy limit when there is one
            int max = goods.buyLimit > 0 ? Math.min(goods.stock, goods.buyLimit) : goods.stock;
            View minus = convertView.findViewById(R.id.cart_item_minus);
            // Minus stops at a count of 1; a row leaves the cart only through delete.
            minus.setEnabled(goods.buyCount > 1);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new count goes to the presenter, and the row shows it only after the
                    // response redraws the list.
                    cartPresenter.updateCount(goods.cartId, goods.buyCount - 1);
                }
            });
            View plus = convertView.findViewById(R.id.cart_item_plus);
            // Plus stays enabled below max: stock 5 with buyLimit 3 gives max 3, so it turns off
            // at count 3, and a buyLimit of 0 leaves max at the stock.
            plus.setEnabled(goods.buyCount < max);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cartPresenter.updateCount(goods.cartId, goods.buyCount + 1);
                }
            });
            // Tapping anywhere else on the row opens the goods' detail page by its goods id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsDetailActivity.launch(getActivity(), goods.goodsId);
                }
            });
            return convertView;
        }
    }
}
