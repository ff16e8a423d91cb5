/*
 * Shows a card page as a row of swipeable CardFragment pages with a tab bar and a header that has
 * back, cart and share buttons. onCreate reads the `card_id` and optional `index` extras, wires
 * the header, pager and CardTabView, and asks CardPresenter to load the card. The presenter
 * answers through onDataLoaded or onLoadFailed. A `PageCard.index` result fills the header from
 * the presenter and builds one fragment per card item. The inner CardPagerAdapter serves both the
 * pages and the tab labels from the shared `fragments` and `cardItems` lists.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.CardFragment;
import com.zalmetra.mobileshop.presenter.CardPresenter;
import com.zalmetra.mobileshop.protocol.entity.CardItem;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.CardTabView;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardListActivity extends BaseActivity {
    private CardTabView cardTabView;
    private CardPagerAdapter pagerAdapter;
    private CardPresenter presenter;
    private static String indexKey = "index";
    /**
     * Pages shown by the pager, in tab order; appended in onDataLoaded and read by the adapter and
     * the scroll listener.
     */
    private List<CardFragment> fragments = new ArrayList<>();
    /**
     * Replaced by the presenter's list once data arrives; an empty list means a single untabbed
     * page, and tab titles and dots are read from it by position.
     */
    private List<CardItem> cardItems = new ArrayList<>();
    private LoadingView loadingView;
    /**
     * 分享View
     */
    private View shareView;
    private ViewPager viewPager;
    private View cartView;
    /**
     * Page selected once the pages exist; stays 0 unless a numeric `index` extra is given.
     */
    private int startIndex;

    private TextView titleView;

    private String cardId;

    /**
     * Only `card_id` is set here, so an activity started this way opens on the first page.
     */
    public static void start(Context c, String id) {
        Intent intent = new Intent(c, CardListActivity.class);
        intent.putExtra("card_id", id);
        c.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        cardId = getIntent().getStringExtra("card_id");
        // `index` arrives as a string; for example "2" selects the third page, while an unparsable
        // value is swallowed and leaves 0.
        String index = getIntent().getStringExtra("index");
        if (!TextUtils.isEmpty(index)) {
            try {
                startIndex = Integer.parseInt(index);
            } catch (Exception e) {
            }
        }
        titleView = (TextView) findViewById(R.id.top_view_text);
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cartView = findViewById(R.id.top_view_cart);
        shareView = findViewById(R.id.top_view_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping before the card has loaded does nothing, because `shareInfo` is only
                // available from the presenter after a load.
                if (presenter.shareInfo != null)
                    DialogUtils.showShareDialog(CardListActivity.this, presenter.shareInfo);
            }
        });
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to five pages on each side of the current one attached, so their state survives
        // swiping nearby.
        viewPager.setOffscreenPageLimit(5);
        cardTabView = (CardTabView) findViewById(R.id.card_tab);
        pagerAdapter = new CardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        cardTabView.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When a swipe starts settling, every fragment is notified, not only the visible
                // one.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    for (int i = 0; i < fragments.size(); i++) {
                        fragments.get(i).onPagerSettling();
                    }
                }
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setEmptyBtnVisible(false);
        loadingView.setEmptyMsg("此页面被你们买空了，小豌豆默默上架中");
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same request; its result comes back through onDataLoaded just
                // like the first load.
                loadingView.showLoading();
                presenter.loadCard(cardId);
            }
        });
        // On a newly created activity the presenter is always null here, so the first load always
        // starts from onCreate.
        if (presenter == null) {
            presenter = new CardPresenter(this);
            presenter.setRequestListener(this);
            presenter.loadCard(cardId);
            loadingView.showLoading();
        }
    }

    @Override
    public void onDataLoaded(String url, JSONObject obj, AjaxStatus status) {
        // The presenter can report other calls to this listener; only the card index response
        // drives the page.
        if ("PageCard.index".equals(CardPresenter.getApiMethod(url))) {
            loadingView.setVisibility(View.GONE);
            // The presenter's title is shown only when the activity was opened with a card id.
            if (!TextUtils.isEmpty(cardId))
                titleView.setText(presenter.title);
            if (presenter.showCart)
                cartView.setVisibility(View.VISIBLE);
            else
                cartView.setVisibility(View.GONE);
            if (presenter.showShare)
                shareView.setVisibility(View.VISIBLE);
            else
                shareView.setVisibility(View.GONE);
            // Equal 48dp padding on both sides of the title applies only when both cart and share
            // show; in every other case it is reset to zero.
            if (presenter.showCart && presenter.showShare) {
                int padding = ToastUtils.dpToPx(this, 48);
                titleView.setPadding(padding, 0, padding, 0);
            } else {
                titleView.setPadding(0, 0, 0, 0);
            }
            cardItems = presenter.cardItems;
            // Each item gets its own fragment keyed by its `pageId`. With no items, the tab bar is
            // hidden and one fragment loads `cardId` itself.
            if (cardItems.size() > 0) {
                for (CardItem cardItem : cardItems) {
                    CardFragment cardFragment = new CardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("card_id", cardItem.pageId);
                    cardFragment.setArguments(bundle);
                    fragments.add(cardFragment);
                }
            } else {
                cardTabView.setVisibility(View.GONE);
                CardFragment cardFragment = new CardFragment();
                Bundle bundle = new Bundle();
                bundle.putString("card_id", cardId);
                cardFragment.setArguments(bundle);
                fragments.add(cardFragment);
            }
            // The adapter is told about the new count before the tabs are built and the start page
            // is chosen; ViewPager clamps a `startIndex` beyond the last page.
            pagerAdapter.notifyDataSetChanged();
            cardTabView.populateTabs();
            viewPager.setCurrentItem(startIndex, false);
        }
    }

    @Override
    public void onLoadFailed(String url) {
        loadingView.showNetworkError();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the outer `fragments` and `cardItems` lists directly, so it reflects whatever
     * onDataLoaded last put there; the TabAdapter methods feed CardTabView.
     */
    final class CardPagerAdapter extends FragmentStatePagerAdapter implements CardTabView.TabAdapter {
        public CardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public String getTabTitle(int position) {
            // In the single-page case every title is blank, matching the hidden tab bar.
            if (cardItems.size() > 0)
                return cardItems.get(position).pageName;
            else
                return "";
        }

        @Override
        public boolean hasDot(int position) {
            // The bounds check makes positions past the item list report no dot instead of
            // throwing.
            return cardItems.size() > position && cardItems.get(position).redPoint;
        }

        /**
         * Clearing `redPoint` on the item hides that tab's dot from then on, because hasDot reads
         * the same object.
         */
        @Override
        public void onTabSelected(int position) {
            if (cardItems != null && cardItems.size() > position) {
                cardItems.get(position).redPoint = false;
            }
        }
    }
}
