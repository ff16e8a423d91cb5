/*
 * Shows one product's detail page: onCreate binds the layout's views, wires click listeners and
 * asks GoodsDetailPresenter for the product named by the launch extra, while a loading view covers
 * the hidden content. The three request helpers all report to the same onResponse and
 * onRequestError, which tell their calls apart by the API method name taken from the request URL.
 * The detail response fills the page from goodsPresenter.goodsDetail, which the click handlers,
 * the countdown handler and the like and cart responses then read and change. A once-a-second
 * handler counts a time-limited offer down and reloads the detail when it reaches zero, and a
 * static list keeps at most two of these pages alive.
 */
package com.zalmetra.mobileshop.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.external.horizontalListView.HorizontalListView;
import com.external.scrollview.ScrollViewContainer;
import com.external.viewpagerindicator.CirclePageIndicator;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.net.ResponseParser;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiaryAdapter;
import com.zalmetra.mobileshop.adapter.PhotoPagerAdapter;
import com.zalmetra.mobileshop.checkout.DetailTab;
import com.zalmetra.mobileshop.fragment.GraphicTabFragment;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.presenter.GoodsDetailPresenter;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.AnimationUtil;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.GoodsDetailArticleView;
import com.zalmetra.mobileshop.view.GoodsDetailBottomView;
import com.zalmetra.mobileshop.view.GoodsDetailCommentsView;
import com.zalmetra.mobileshop.view.GoodsDetailSuggestView;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;
import com.zalmetra.mobileshop.view.tagview.Tag;
import com.zalmetra.mobileshop.view.tagview.TagListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, RequestListener {
	/**
	 * Live instances of this page in creation order: onCreate appends and may finish the oldest,
	 * onDestroy removes. Being static, it outlives any one activity, so every instance must leave
	 * it in onDestroy or it stays referenced here.
	 */
	public static LinkedList<GoodsDetailActivity> activityStack = new LinkedList<>();

    /**
     * Intent extra key shared by launch (writer) and onCreate (reader), so both must use this same
     * field.
     */
    private static String EXTRA_GOOD_ID = "good_id";

    private ImageView likeButton, shareButton;
    private TextView buyButton, addToCartButton;

    private GoodsDetailPresenter goodsPresenter;
    private CollectGoodsTask collectPresenter;
    private ApiService cartPresenter;

    private View contentView;
    private LoadingView loadingView;

    private ViewPager photoPager;
    private PhotoPagerAdapter photoAdapter;
    private CirclePageIndicator pageIndicator;
    private TextView nameLine1, nameLine2, nameLine3, limitCount, seckillPriceTip;
    private TextView shopPrice;
    private TextView shopPriceTip;

    private View timeLimitView;
    private TextView countDown;
    /**
     * The only message code the countdown handler acts on; onDestroy removes pending messages with
     * this code to stop the loop.
     */
    private static final int COUNTDOWN_MESSAGE = 5;
    /**
     * Runs the countdown loop: each tick redraws the text and then takes one second off
     * remainTime. At zero it hides the offer bar and reloads the detail with the second argument
     * true; otherwise it posts itself again one second later. For example, remainTime 3 shows 3, 2
     * and 1 over three ticks, then reloads.
     */
    private Handler countDownHandler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == COUNTDOWN_MESSAGE) {
                updateCountDown();
                // The decrement comes after updateCountDown, so the text drawn on each tick shows
                // the value from before that tick.
                goodsPresenter.goodsDetail.remainTime--;
                // Only an exact hit on zero stops the loop, so this relies on remainTime being
                // positive when the loop starts, as onResponse checks.
                if (goodsPresenter.goodsDetail.remainTime == 0) {
                    timeLimitView.setVisibility(View.GONE);
                    goodsPresenter.loadDetail(goodsPresenter.goodsId, true);
                } else {
                    countDownHandler.sendEmptyMessageDelayed(COUNTDOWN_MESSAGE, 1000);
                }
            }
        }
    };

    private View saleView;
    private TagListView tagView;
    private View clickTagsView;
    private TagListView clickTagList;
    private View summaryView;
    private GoodsDetailCommentsView commentsView;
    private TextView commentTotal;
    private View diaryView;
    private DiaryAdapter diaryAdapter;
    private HorizontalListView diaryList;
    private View articleView;
    private GoodsDetailArticleView articleList;
    private View magazineView;
    private TextView magazineGoodsTotal, magazineName, magazineIssue, magazineDescription, magazineDescriptionSwitch;
    private SimpleDraweeView magazineCover;
    /**
     * Picks which magazine description is shown: true shows originalDescription with the translate
     * label on the switch, false shows translatedDescription with the original-text label. It is
     * read when the detail response arrives and flipped by the switch button.
     */
    private boolean showChinese = true;
    private View brandView;
    private SimpleDraweeView brandImage;
    private TextView brandName, brandDescription, brandGoodsTotal;
    private GoodsDetailSuggestView suggestView;
    private GoodsDetailBottomView bottomView;

    private LinearLayout saleAllLayout;
    private TextView saleAllText, notifyText;

    private TextView titleText;
    private View upToTopView;
    private View downToBottomView;
    private ScrollViewContainer scrollContainer;
    private View headerView;

    /**
     * Static entry point for other screens; the id travels as the EXTRA_GOOD_ID extra and becomes
     * goodsPresenter.goodsId in onCreate.
     */
    public static void launch(Context context, String goodsId) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra(EXTRA_GOOD_ID, goodsId);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_detail);

        // The title starts fully transparent (alpha 0 in the ARGB value), and so does the header
        // background below.
        titleText = ((TextView) findViewById(R.id.goods_detail_title));
        titleText.setText(getString(R.string.goods_detail_title));
        titleText.setTextColor(0x00000000);

        findViewById(R.id.top_view_back).setOnClickListener(this);

        // All three helpers report to this activity, so onResponse and onRequestError must sort
        // results by API method, not by which helper sent them.
        goodsPresenter = new GoodsDetailPresenter(this);
        goodsPresenter.setRequestListener(this);
        collectPresenter = new CollectGoodsTask(this);
        collectPresenter.setRequestListener(this);
        cartPresenter =  new ApiService(this);
        cartPresenter.setRequestListener(this);

        // The detail request goes out before the views are bound; the loading view stays up and
        // the content hidden until onResponse sees the detail result.
        goodsPresenter.goodsId = getIntent().getStringExtra(EXTRA_GOOD_ID);
        goodsPresenter.loadDetail(goodsPresenter.goodsId, false);

        upToTopView = findViewById(R.id.goods_detail_upToTop);
        upToTopView.setOnClickListener(this);
        upToTopView.setVisibility(View.GONE);

        downToBottomView = findViewById(R.id.goods_detail_down_to_bottom);
        downToBottomView.setOnClickListener(this);
        
        // The loading view's retry button reaches onClick as R.id.retry, which requests the detail
        // again.
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        contentView = findViewById(R.id.goods_detail_content);
        contentView.setVisibility(View.GONE);
        loadingView.showLoading();

        shareButton = (ImageView) findViewById(R.id.goods_detail_share);
        shareButton.setOnClickListener(this);
        
        headerView = findViewById(R.id.goods_detail_header);
        headerView.setBackgroundColor(0x00000000);
        scrollContainer = (ScrollViewContainer) findViewById(R.id.goods_detail_scroll);
        // The container has two pages; the back-to-top button is shown only while page 1 is
        // current, and tapping it calls showFirstPage.
        scrollContainer.setDispatchTouchListener(new ScrollViewContainer.ScrollListener() {
            @Override
            public void onScroll(ScrollViewContainer container) {
                if (container.getCurrentShow() == 1) {
                    upToTopView.setVisibility(View.VISIBLE);
                } else {
                    upToTopView.setVisibility(View.GONE);
                }
            }
        });

        photoPager = (ViewPager) findViewById(R.id.goods_detail_photo_pager);
        photoAdapter = new PhotoPagerAdapter();
        // A photo tap opens the full-screen viewer with the tapped index and the whole photo list,
        // so it starts on the same picture.
        photoAdapter.setOnItemClickListener(new GoodsClickListener() {
            @Override
            public void onItemClick(int entranceId, int pageIndex) {
                Intent intent = new Intent(GoodsDetailActivity.this, GoodsPhotoActivity.class);
                intent.putExtra("position", pageIndex);
                intent.putExtra("photos", goodsPresenter.goodsDetail.photos);
                startActivity(intent);
            }
        });
        photoPager.setAdapter(photoAdapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.goods_detail_page_indicator);
        pageIndicator.setViewPager(photoPager);

        nameLine1 = (TextView) findViewById(R.id.goods_detail_name1);
        nameLine2 = (TextView) findViewById(R.id.goods_detail_name2);
        nameLine3 = (TextView) findViewById(R.id.goods_detail_name3);
        limitCount = (TextView) findViewById(R.id.goods_detail_limit_count);
        seckillPriceTip = (TextView) findViewById(R.id.seckill_goods_seckill_price_tip);
        shopPrice = (TextView) findViewById(R.id.goods_detail_price_shop);
        shopPriceTip = (TextView) findViewById(R.id.seckill_goods_shop_price_tip);
        shopPriceTip.getPaint().setAntiAlias(true);
        // setFlags replaces the paint flags, leaving strike-through and anti-aliasing on this
        // price line.
        shopPriceTip.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        diaryView = findViewById(R.id.goods_detail_diary);
        diaryList = (HorizontalListView) findViewById(R.id.goods_detail_diary_horizontal_list);
        diaryAdapter = new DiaryAdapter();
        diaryList.setAdapter(diaryAdapter);
        // The size check skips taps on positions the current diary list does not have.
        diaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (goodsPresenter.goodsDetail.diaries.size() > position) {
                    UrlRouter.open(GoodsDetailActivity.this, goodsPresenter.goodsDetail.diaries.get(position).url, false);
                }
            }
        });

        magazineView = findViewById(R.id.goods_detail_magazine);
        magazineView.setOnClickListener(this);
        magazineGoodsTotal = (TextView) findViewById(R.id.goods_detail_magazine_goods_total);
        magazineCover = (SimpleDraweeView) findViewById(R.id.goods_detail_magazine_cover);
        magazineName = (TextView) findViewById(R.id.goods_detail_magazine_name);
        magazineIssue = (TextView) findViewById(R.id.goods_detail_magazine_issue);
        magazineDescription = (TextView) findViewById(R.id.goods_detail_magazine_description);
        magazineDescriptionSwitch = (TextView) findViewById(R.id.goods_detail_magazine_description_switch);
        magazineDescriptionSwitch.setOnClickListener(this);

        summaryView = findViewById(R.id.goods_detail_summary);
        summaryView.setOnClickListener(this);
        commentTotal = (TextView) findViewById(R.id.goods_detail_comment_total);
        commentsView = (GoodsDetailCommentsView) findViewById(R.id.goods_detail_comment_content_view);

        articleView = findViewById(R.id.goods_detail_article);
        articleList = (GoodsDetailArticleView) findViewById(R.id.goods_detail_article_list);

        saleView = findViewById(R.id.goods_detail_sale);
        // Sale tags are display only; setTagClickable(false) turns taps off here, unlike the click
        // tags below, which open their tag URL.
        tagView = (TagListView) findViewById(R.id.goods_detail_tagview);
        tagView.setTagViewBackgroundRes(R.drawable.bg_filter_item);
        tagView.setTagViewTextColor(ContextCompat.getColor(this, R.color.TextColorGrayDark));
        tagView.setTagClickable(false);
        tagView.setTagPadding(5, 2, 5, 2);

        clickTagsView = findViewById(R.id.goods_detail_click_tags);
        clickTagList = (TagListView) findViewById(R.id.goods_detail_click_tag_listview);
        clickTagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag) {
                UrlRouter.open(GoodsDetailActivity.this, tag.url, false);
            }
        });
        clickTagList.setTagPadding(5, 2, 5, 2);

        likeButton = (ImageView) findViewById(R.id.goods_detail_like);
        likeButton.setOnClickListener(this);

        // This listener replaces the one set on the line above, so like taps run this block
        // instead of the goods_detail_like case in onClick; both need a login and then toggle on
        // collected == 1.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLogin()) {
                    ActivityUtils.startLoginActivity(GoodsDetailActivity.this);
                    ToastUtils.show(GoodsDetailActivity.this, R.string.account_no_login, Toast.LENGTH_SHORT);
                    return;
                }
                if (goodsPresenter.goodsDetail.collected == 1) {
                    collectPresenter.cancelCollect(goodsPresenter.goodsId);
                } else {
                    collectPresenter.addCollect(goodsPresenter.goodsId);
                }
            }
        });

        timeLimitView = findViewById(R.id.goods_detail_time_limit);
        countDown = (TextView) findViewById(R.id.goods_detail_count_down);

        brandView = findViewById(R.id.goods_detail_brand);
        brandView.setOnClickListener(this);
        brandImage = (SimpleDraweeView) findViewById(R.id.goods_detail_brand_img);
        brandName = (TextView) findViewById(R.id.goods_detail_brand_name);
        brandDescription = (TextView) findViewById(R.id.goods_detail_brand_description);
        brandGoodsTotal = (TextView) findViewById(R.id.goods_detail_brand_goods_total);

        suggestView = (GoodsDetailSuggestView) findViewById(R.id.goods_detail_suggest_view);
        bottomView = (GoodsDetailBottomView) findViewById(R.id.goods_detail_graphic_bottom);
        saleAllLayout = (LinearLayout) findViewById(R.id.layout_goods_detail_sale_all);
        saleAllText = (TextView) findViewById(R.id.goods_detail_sale_all);
        saleAllText.setOnClickListener(this);

        notifyText = (TextView) findViewById(R.id.add_collection_notify);
        notifyText.setOnClickListener(this);

        addToCartButton = (TextView) findViewById(R.id.goods_detail_addToCart);
        addToCartButton.setOnClickListener(this);
        buyButton = (TextView) findViewById(R.id.goods_detail_buy);
        buyButton.setOnClickListener(this);

        // 最多保留两个商品详情页
        activityStack.add(this);
        // For example, opening products A, B and C in turn makes the list [A, B, C] after C is
        // added; A is removed and finished, leaving [B, C]. A's later onDestroy finds nothing left
        // to remove.
        if (activityStack.size() > 2) {
            activityStack.removeFirst().finish();
        }

        animationImage = (NetImageView) findViewById(R.id.goods_animation);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {

    }

    /**
     * Builds the offer text from the localized prefix plus remainTime, read as seconds and split
     * into days, hours, minutes and seconds. Only the largest non-zero unit and the units below it
     * are shown. For example, 90061 gives days 1, hours (90061 - 86400) / 3600 = 1, minutes 61 /
     * 60 = 1 and seconds 1, so the text is 1天1小时1分1秒; 59 gives 59秒. Zero or less leaves only the
     * prefix.
     */
    public final void updateCountDown() {
        String prefix = getString(R.string.goods_detail_activity_prefix);
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);

        long timeStamp = goodsPresenter.goodsDetail.remainTime;

        if (timeStamp <= 0L) {
            builder.append("");
        } else {
            long days = Math.abs(timeStamp / 86400L);
            long hours = Math.abs((timeStamp - 86400L * days) / 3600L);
            long min = Math.abs((timeStamp - 86400L * days - 3600L * hours) / 60L);
            long sec = Math.abs(timeStamp - 86400L * days - 3600L * hours - 60L * min);

            if (days > 0L) {
                builder.append(days + "天" + hours + "小时" + min + "分" + sec + "秒");
            } else if (hours > 0L) {
                builder.append(hours + "小时" + min + "分" + sec + "秒");
            } else if (min > 0L) {
                builder.append(min + "分" + sec + "秒");
            } else if (sec > 0L) {
                builder.append(sec + "秒");
            } else {
                builder.append("0秒");
            }
        }

        String countDownText = builder.toString();
        countDown.setText(countDownText);
    }

    @Override
    public final void onResponse(String url, JSONObject response, AjaxStatus status) throws JSONException {
        if ("Goods.getDetailByGoodsIdV5".equals(GoodsDetailPresenter.getApiMethod(url))) { // 获取商品详情
        	// The description is requested only when the detail carries a non-empty desc; the same
        	// field decides in onClick whether add-to-cart goes straight to the cart.
        	if (!TextUtils.isEmpty(goodsPresenter.goodsDetail.desc)) {
        		goodsPresenter.loadDescription(goodsPresenter.goodsId, goodsPresenter.goodsDetail.desc);
        	}
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            likeButton.setVisibility(View.VISIBLE);

            // The loading view is already hidden and the content shown before this check, so with
            // code 3202 the page closes without filling any fields.
            if (ResponseParser.parse(response).code == 3202) {
                finish();
            } else {
                shareButton.setVisibility(View.VISIBLE);
                // Reads indexes 0 to 2, so names must hold at least three entries.
                nameLine1.setText(goodsPresenter.goodsDetail.names[0]);
                nameLine2.setText(goodsPresenter.goodsDetail.names[1]);
                nameLine3.setText(goodsPresenter.goodsDetail.names[2]);
                // Pre-sale takes the badge first; a buy limit shows only for products not on
                // pre-sale, and only when limitType is zero or less.
                if (goodsPresenter.goodsDetail.preSale) {
                    limitCount.setVisibility(View.VISIBLE);
                    limitCount.setText(getString(R.string.goods_detail_pre_sale));
                    limitCount.setBackgroundResource(R.color.BgColorRed);
                    seckillPriceTip.setText(R.string.goods_detail_price_pre_sale);
                    buyButton.setText(R.string.goods_detail_pre_sale);
                } else if (goodsPresenter.goodsDetail.buyLimit > 0 && goodsPresenter.goodsDetail.limitType <= 0) {
                    limitCount.setVisibility(View.VISIBLE);
                    limitCount.setText(getString(R.string.goods_detail_buy_limit, goodsPresenter.goodsDetail.buyLimit));
                    limitCount.setBackgroundResource(R.color.black);
                } else {
                    limitCount.setVisibility(View.GONE);
                }

                // Nothing in this class shows the divider and add-to-cart button again once a
                // signboard product hides them.
                if (goodsPresenter.goodsDetail.signboard) {
                    findViewById(R.id.goods_detail_bottom_divider).setVisibility(View.GONE);
                    addToCartButton.setVisibility(View.GONE);
                }

                if (!goodsPresenter.goodsDetail.diaries.isEmpty()) {
                    diaryView.setVisibility(View.VISIBLE);
                    diaryAdapter.setDiaries(goodsPresenter.goodsDetail.diaries);
                } else {
                    diaryView.setVisibility(View.GONE);
                }
                if (!goodsPresenter.goodsDetail.magazines.isEmpty()) {
                    magazineView.setVisibility(View.VISIBLE);
                    // Only the first magazine is shown, and the magazine click handler also reads
                    // index 0. This block is reached only for a non-empty list, which keeps that
                    // index valid.
                    magazineGoodsTotal.setText(Html.fromHtml(getString(R.string.goods_detail_magazine_total_goods, goodsPresenter.goodsDetail.magazines.get(0).goodsCount)));
                    // 杂志——选取第一个
                    magazineName.setText(goodsPresenter.goodsDetail.magazines.get(0).name);
                    magazineIssue.setText(goodsPresenter.goodsDetail.magazines.get(0).issue);
                    magazineCover.setImageURI(Uri.parse(goodsPresenter.goodsDetail.magazines.get(0).cover));
                    // Follows the current toggle state, so a reload keeps the language the user
                    // last picked.
                    if (showChinese) {
                        magazineDescription.setText(Html.fromHtml(getString(R.string.goods_detail_magazine_ch_jp_intro, goodsPresenter.goodsDetail.magazines.get(0).introTitle, goodsPresenter.goodsDetail.magazines.get(0).originalDescription)));
                        magazineDescriptionSwitch.setText(getString(R.string.goods_detail_magazine_translate));
                    } else {
                        magazineDescription.setText(Html.fromHtml(getString(R.string.goods_detail_magazine_ch_jp_intro, goodsPresenter.goodsDetail.magazines.get(0).introTitle, goodsPresenter.goodsDetail.magazines.get(0).translatedDescription)));
                        magazineDescriptionSwitch.setText(getString(R.string.goods_detail_magazine_original_text));
                    }
                } else {
                    magazineView.setVisibility(View.GONE);
                }

                if (goodsPresenter.goodsDetail.comments.isEmpty()) {
                    summaryView.setVisibility(View.GONE);
                } else {
                    summaryView.setVisibility(View.VISIBLE);
                    commentsView.setCommentList(goodsPresenter.goodsDetail.comments);
                    int comments = goodsPresenter.goodsDetail.commentCount;
                    // With commentSwitch 0 the total is made INVISIBLE, which keeps its space in
                    // the layout, and onClick also stops opening the comment URL.
                    if (AppConfig2.getInstance().commentSwitch == 0) {
                        commentTotal.setVisibility(View.INVISIBLE);
                    } else {
                        if (comments <= 0) {
                            commentTotal.setText(getString(R.string.goods_detail_comment_total));
                            commentTotal.setTextColor(ContextCompat.getColor(this, R.color.TextColorRed));
                        } else {
                            commentTotal.setTextColor(ContextCompat.getColor(this, R.color.TextColorRed));
                            commentTotal.setText(Html.fromHtml(getString(R.string.goods_detail_comment_total_num, goodsPresenter.goodsDetail.commentCount)));
                        }
                    }
                }

                // The brand block is hidden when brand is null or has neither a name nor a
                // description; a brand with only a logo and a URL stays hidden.
                if (goodsPresenter.goodsDetail.brand == null || (TextUtils.isEmpty(goodsPresenter.goodsDetail.brand.name) && TextUtils.isEmpty(goodsPresenter.goodsDetail.brand.description))) {
                    brandView.setVisibility(View.GONE);
                } else {
                    brandView.setVisibility(View.VISIBLE);
                    brandImage.setImageURI(Uri.parse(goodsPresenter.goodsDetail.brand.logo));
                    brandName.setText(goodsPresenter.goodsDetail.brand.name);
                    brandDescription.setText(goodsPresenter.goodsDetail.brand.description);
                    brandGoodsTotal.setText(Html.fromHtml(getString(R.string.goods_detail_brand_goods_total, goodsPresenter.goodsDetail.brand.goodsCount)));
                }

                if (goodsPresenter.goodsDetail.articles.size() > 0) {
                    articleView.setVisibility(View.VISIBLE);
                    articleList.setArticles(goodsPresenter.goodsDetail.articles);
                } else {
                    articleView.setVisibility(View.GONE);
                }

                // Both the current price and the struck-through shop price go through
                // PriceFormatter.
                String currencyPrice = goodsPresenter.goodsDetail.currentPrice;
                shopPrice.setText(PriceFormatter.format(currencyPrice));
                shopPriceTip.setText(PriceFormatter.format(goodsPresenter.goodsDetail.shopPrice));
                // 收藏按钮的状态
                if (goodsPresenter.goodsDetail.collected == 0)
                    likeButton.setImageResource(R.drawable.ic_like_off);
                else
                    likeButton.setImageResource(R.drawable.ic_like_on);

                // 倒计时
                if (goodsPresenter.goodsDetail.remainTime > 0L) {
                    // The first tick runs as soon as the queue gets to it, and the handler then
                    // posts the next one a second later.
                    countDownHandler.sendEmptyMessage(COUNTDOWN_MESSAGE);
                    timeLimitView.setVisibility(View.VISIBLE);
                } else {
                    timeLimitView.setVisibility(View.GONE);
                }

                // Nothing here sets the indicator back to visible, so once hidden it stays hidden
                // for the life of the page.
                if (goodsPresenter.goodsDetail.photos.size() <= 1) {   // 只有一个图片，不显示pageindicator
                	pageIndicator.setVisibility(View.GONE);
                }
                photoAdapter.setPhotos(goodsPresenter.goodsDetail.photos);

                if (goodsPresenter.goodsDetail.photos.size() > 0) {
                    // The first photo is loaded into the image that flies across the screen when
                    // an item is added straight to the cart.
                    animationImage.setImageURI(Uri.parse(goodsPresenter.goodsDetail.photos.get(0).url));
                }

                // 是否全部卖完
                if (!goodsPresenter.goodsDetail.onSale) {
                    saleAllLayout.setVisibility(View.VISIBLE);
                    saleAllText.setText(R.string.not_on_sale_tips);
                    notifyText.setVisibility(View.GONE);
                } else {
                    if (goodsPresenter.goodsDetail.stock == 0) {
                        saleAllText.setText(R.string.sale_all_tips);
                        saleAllLayout.setVisibility(View.VISIBLE);
                        notifyText.setVisibility(View.VISIBLE);
                        notifyText.setText(R.string.goods_detail_add_notify_text);
                    } else {
                        saleAllLayout.setVisibility(View.GONE);
                        // 有货
                    }
                }

                // saleView is only ever hidden here, never shown again; clickTags below are
                // null-checked but saleTags are not.
                List<Tag> sales = goodsPresenter.goodsDetail.saleTags;

                if (sales.size() > 0) {
                    tagView.setTags(sales);
                } else {
                    saleView.setVisibility(View.GONE);
                }

                ArrayList<Tag> clickTags = goodsPresenter.goodsDetail.clickTags;
                if (clickTags != null && clickTags.size() > 0) {
                    clickTagsView.setVisibility(View.VISIBLE);
                    clickTagList.setTags(clickTags);
                } else {
                    clickTagsView.setVisibility(View.GONE);
                }

                // A fresh single-tab list is built on each detail response, so a reload replaces
                // the lower page's content instead of adding a second tab.
                GraphicTabFragment graphicFragment = new GraphicTabFragment();
                graphicFragment.setTitle(getString(R.string.goods_detail_tab_title_graphic));
                graphicFragment.setUrl(AppConfig.getGoodsDetailUrl(goodsPresenter.goodsId));
                List<DetailTab> tabs = new ArrayList<>();
                tabs.add(graphicFragment);
                bottomView.setFragments(tabs);

                // The pre-sale dialog appears on every detail response for a pre-sale product,
                // reloads included.
                if (goodsPresenter.goodsDetail.preSale) DialogUtils.showPreModePrompt(this);

                suggestView.setGoodsList(goodsPresenter.goodsDetail.suggestGoods);
            }
        } else if ("Cart.add".equals(ApiService.getApiMethod(url))) {
            ToastUtils.show(this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
        } else if ("Collect.add".equals(CollectGoodsTask.getApiMethod(url))) {
            // The local favourite state and count are updated from the response, so the next like
            // tap sends cancel without fetching the detail again.
            goodsPresenter.goodsDetail.collected = 1;
            goodsPresenter.goodsDetail.collectCount++;
            // The same Collect.add method also serves the arrival notice; the is_arrival_notice
            // parameter on the request URL picks which toast the user sees.
            if ("1".equals(CollectGoodsTask.getParam(url, "is_arrival_notice"))) {
                // 添加到货通知
                ToastUtils.show(this, R.string.goods_detail_add_notify, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(this, R.string.toast_collection_success, Toast.LENGTH_SHORT);
            }
            likeButton.setImageResource(R.drawable.ic_like_on);
        } else if ("Collect.cancel".equals(CollectGoodsTask.getApiMethod(url))) {
            // Mirrors the add branch: collected goes back to 0 and the count drops by one.
            goodsPresenter.goodsDetail.collected = 0;
            goodsPresenter.goodsDetail.collectCount--;

            ToastUtils.show(this, R.string.toast_collection_cancel, Toast.LENGTH_SHORT);
            likeButton.setImageResource(R.drawable.ic_like_off);
        }
    }

    @Override
    public final void onRequestError(String errorMessage) {
        // A failed detail load switches the loading view to its network error state; a failed
        // like or cart call leaves the page (the request base shows the server's reason).
        if ("Goods.getDetailByGoodsIdV5".equals(GoodsDetailPresenter.getApiMethod(errorMessage))) {
            // Puts the loading view into its error state, whose retry button leads back to
            // onClick.
            loadingView.showNetworkError();
        }
    }

    @Override
    protected final void reload() {
        super.reload();
        goodsPresenter.loadDetail(goodsPresenter.goodsId, false);
    }

    protected void onResume() {
        super.onResume();
        // Page start and end are sent as a pair under the same page name in onResume and onPause.
        MobclickAgent.onPageStart("GoodDetail");
        MobclickAgent.onResume(this);
    }

    protected void onDestroy() {
    	// Removing this page keeps the static list from holding finished activities; for a page
    	// the list already dropped and finished, this does nothing.
    	activityStack.remove(this);
        super.onDestroy();
        // Dropping pending ticks stops the handler from touching views and goodsPresenter after the
        // page is gone.
        countDownHandler.removeMessages(COUNTDOWN_MESSAGE);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GoodDetail");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.top_view_back:
        	onBackPressed();
        	break;
        case R.id.goods_detail_buy:
            if (!UserSession.isLogin()) {
                ActivityUtils.startLoginActivity(this);
                ToastUtils.show(this, R.string.account_no_login, Toast.LENGTH_SHORT);
                return;
            }
            // Opens the SKU picker with false as the last argument, which the add-to-cart branch
            // passes as true.
            PopSkuActivity.start(this, goodsPresenter.goodsDetail, goodsPresenter.skuInfo, false);
            break;
        case R.id.goods_detail_addToCart:
        	String desc = goodsPresenter.goodsDetail.desc;
        	// An empty desc or the literal "0" sends one unit of goodsDetail.skuId straight to the
        	// cart, running the flying-image animation first; any other value opens the SKU picker
        	// instead.
        	if (TextUtils.isEmpty(desc) || desc.equals("0")) {
        		// 直接加入购物车
        		playCartAnimation();
        		cartPresenter.addToCart(goodsPresenter.goodsDetail.skuId, 1);
        	} else {
        		// 从SKU界面加入购物车
        		PopSkuActivity.start(this, goodsPresenter.goodsDetail, goodsPresenter.skuInfo, true);
        	}
            break;
        case R.id.add_collection_notify:
            if (!UserSession.isLogin()) {
                ActivityUtils.startLoginActivity(this);
                ToastUtils.show(this, R.string.account_no_login, Toast.LENGTH_SHORT);
                return;
            }
            // The result comes back through onResponse as Collect.add, where the arrival-notice
            // toast is picked.
            collectPresenter.addArrivalNotice(goodsPresenter.goodsId);
            break;
        case R.id.goods_detail_upToTop:
            scrollContainer.showFirstPage();
            break;
        case R.id.goods_detail_like:
            if (!UserSession.isLogin()) {
                ActivityUtils.startLoginActivity(this);
                ToastUtils.show(this, R.string.account_no_login, Toast.LENGTH_SHORT);
                return;
            }
            if (goodsPresenter.goodsDetail.collected == 1) {
                collectPresenter.cancelCollect(goodsPresenter.goodsId);
            } else {
                collectPresenter.addCollect(goodsPresenter.goodsId);
            }
            break;
        case R.id.goods_detail_share:
            DialogUtils.showShareDialog(this, goodsPresenter.goodsDetail.shareInfo);
            break;
        case R.id.goods_detail_down_to_bottom:
            scrollContainer.showSecondPage();
            break;
        case R.id.goods_detail_brand:
            // The brand view is shown only when brand is non-null, so a tap here reaches this line
            // only after the detail has filled the brand.
            if (!TextUtils.isEmpty(goodsPresenter.goodsDetail.brand.url))
            	UrlRouter.open(this, goodsPresenter.goodsDetail.brand.url, false);
            break;
        case R.id.goods_detail_summary:
        case R.id.goods_detail_comment_total:
            // Tapping the comment area opens the comment URL only when commentSwitch is 1.
            if (AppConfig2.getInstance().commentSwitch == 1)
            	UrlRouter.open(this, goodsPresenter.goodsDetail.commentUrl, false);
            break;
        case R.id.goods_detail_magazine:
            if (!TextUtils.isEmpty(goodsPresenter.goodsDetail.magazines.get(0).url))
            	UrlRouter.open(this, goodsPresenter.goodsDetail.magazines.get(0).url, false);
            break;
        // Fades the text out, swaps it to the other language, changes the switch label to match
        // and fades it back in, with showChinese flipped so the next tap reverses it.
        case R.id.goods_detail_magazine_description_switch:                 //点击“原文”“翻译按钮
            AnimationUtil.alphaOut(magazineDescription, 1000);
            if (showChinese) {
                showChinese = false;
                magazineDescription.setText(Html.fromHtml(getString(R.string.goods_detail_magazine_ch_jp_intro, goodsPresenter.goodsDetail.magazines.get(0).introTitle, goodsPresenter.goodsDetail.magazines.get(0).translatedDescription)));
                magazineDescriptionSwitch.setText(getString(R.string.goods_detail_magazine_original_text));
            } else {
                showChinese = true;
                magazineDescription.setText(Html.fromHtml(getString(R.string.goods_detail_magazine_ch_jp_intro, goodsPresenter.goodsDetail.magazines.get(0).introTitle, goodsPresenter.goodsDetail.magazines.get(0).originalDescription)));
                magazineDescriptionSwitch.setText(getString(R.string.goods_detail_magazine_translate));
            }
            AnimationUtil.alphaIn(magazineDescription, 1000);
            break;
        case R.id.retry:
            // Unlike reload, this path also puts the loading view back into its loading state.
            goodsPresenter.loadDetail(goodsPresenter.goodsId, false);
            loadingView.showLoading();
            break;
        }
    }

    /**
     * Builds the same single graphic tab that onResponse sets up on each detail response.
     */
    private void showGraphicDetail() {
        GraphicTabFragment graphicFragment = new GraphicTabFragment();
        graphicFragment.setTitle(getString(R.string.goods_detail_tab_title_graphic));
        graphicFragment.setUrl(AppConfig.getGoodsDetailUrl(goodsPresenter.goodsId));
        List<DetailTab> tabs = new ArrayList<>();
        tabs.add(graphicFragment);
        bottomView.setFragments(tabs);
    }

    /**
     * Image that flies toward the cart on a direct add; onResponse loads the first product photo
     * into it, and it is shown only while the animation runs.
     */
    NetImageView animationImage;

    /**
     * Moves animationImage with one 800 ms accelerating translation, then hides it when the
     * animation ends. The X path runs from an offset of dip2px(30) to the display width minus
     * dip2px(100). The Y path runs from the status bar height minus dip2px(150) to dip2px(10). All
     * offsets come from ToastUtils and are relative to the image's layout position.
     */
    private void playCartAnimation() {
        int statusBarHeight = ToastUtils.getStatusBarHeight(this);
    	int displayWidth = ToastUtils.getDisplayWidth(this);
        Animation tranAnim = new TranslateAnimation(ToastUtils.dip2px(this, 30), displayWidth - ToastUtils.dip2px(this, 100), statusBarHeight - ToastUtils.dip2px(this, 150), ToastUtils.dip2px(this, 10));
        tranAnim.setInterpolator(new AccelerateInterpolator());
        tranAnim.setDuration(800);
        tranAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The image is made visible just before the animation starts, because onAnimationEnd hides
        // it again after each run.
        animationImage.setVisibility(View.VISIBLE);
        animationImage.startAnimation(tranAnim);
    }
}
