/*
 * Turns a link string into a started screen: open sends web links to ShoppingWebActivity, and
 * route handles everything else. For the app scheme the page key is the host plus any path. A few
 * pages are built by hand (tab, orders, bonus, brand, login), and the rest are looked up in the
 * PAGES and ID_EXTRAS tables that the static block fills through page(). Screens are started
 * through start, which adds FLAG_ACTIVITY_NEW_TASK when asked or when the context is not an
 * Activity.
 */
package com.zalmetra.mobileshop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmetra.mobileshop.activity.ArrivalGoodsMessageListActivity;
import com.zalmetra.mobileshop.activity.BonusActivity;
import com.zalmetra.mobileshop.activity.BrandFollowListActivity;
import com.zalmetra.mobileshop.activity.CardListActivity;
import com.zalmetra.mobileshop.activity.CategoryGoodsListActivity;
import com.zalmetra.mobileshop.activity.CollectionActivity;
import com.zalmetra.mobileshop.activity.CommunityGuideActivity;
import com.zalmetra.mobileshop.activity.DiaryDetailActivity;
import com.zalmetra.mobileshop.activity.DiaryListActivity;
import com.zalmetra.mobileshop.activity.DiscoveryDetailCardActivity;
import com.zalmetra.mobileshop.activity.DiscoveryDetailGraphicActivity;
import com.zalmetra.mobileshop.activity.FansListActivity;
import com.zalmetra.mobileshop.activity.FollowListActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.GoodsListActivity;
import com.zalmetra.mobileshop.activity.HelpActivity;
import com.zalmetra.mobileshop.activity.InviteShareActivity;
import com.zalmetra.mobileshop.activity.MagazineGoodsActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.MessageCenterActivity;
import com.zalmetra.mobileshop.activity.NewCommentsMessageListActivity;
import com.zalmetra.mobileshop.activity.NewFansMessageListActivity;
import com.zalmetra.mobileshop.activity.NewGoodsMessageListActivity;
import com.zalmetra.mobileshop.activity.NewPraiseMessageListActivity;
import com.zalmetra.mobileshop.activity.OrderInfoActivity;
import com.zalmetra.mobileshop.activity.OrderListActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.activity.SearchActivity;
import com.zalmetra.mobileshop.activity.SeckillDetailActivity;
import com.zalmetra.mobileshop.activity.SelectPhotoActivity;
import com.zalmetra.mobileshop.activity.SettingActivity;
import com.zalmetra.mobileshop.activity.ShoppingCartActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.activity.SubjectActivity;
import com.zalmetra.mobileshop.activity.SubjectGoodsListActivity;
import com.zalmetra.mobileshop.activity.SystemMessageListActivity;
import com.zalmetra.mobileshop.activity.TimeLimitGoodsListActivity;
import com.zalmetra.mobileshop.activity.TopicDetailActivity;
import com.zalmetra.mobileshop.activity.TopicFavListActivity;
import com.zalmetra.mobileshop.activity.TopicListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the links the server hands out (home modules, banners, messages, notices, goods). An app
 * link reads zalmetra://&lt;page&gt;?id=&lt;id&gt;&amp;..., e.g. zalmetra://goods?id=12,
 * zalmetra://message/system or zalmetra://card?id=786&amp;index=1: the page (host and path) names
 * the screen, id travels as the screen's id extra and every other query parameter as a string
 * extra of the same name. http(s) links open in ShoppingWebActivity.
 */
public class UrlRouter {

    private static final String SCHEME = "zalmetra";

    /**
     * Maps a page key to its screen; filled once in the static block and read only in route.
     */
    private static final Map<String, Class<? extends Activity>> PAGES = new HashMap<>();
    /** The extra under which a page's screen takes the link's id. */
    private static final Map<String, String> ID_EXTRAS = new HashMap<>();

    static {
        // The trailing notes name extra query parameters these screens read; they arrive as string
        // extras because route copies every parameter.
        page("goods", GoodsDetailActivity.class, "good_id");
        page("goods/list", CategoryGoodsListActivity.class, "cat_id");     // cat_name
        // A null id extra means the link's id reaches the screen only under the plain key id.
        page("timelimit", TimeLimitGoodsListActivity.class, null);
        page("seckill", SeckillDetailActivity.class, null);
        page("subjects", SubjectActivity.class, null);
        page("subject", SubjectGoodsListActivity.class, "topic_id");
        page("magazine", MagazineGoodsActivity.class, "magazine_id");
        page("card", CardListActivity.class, "card_id");                   // index
        page("discover/card", DiscoveryDetailCardActivity.class, "article_id");
        page("discover/graphic", DiscoveryDetailGraphicActivity.class, "article_id");
        page("brand/fans", BrandFollowListActivity.class, "brand_id");     // brand_name
        page("search", SearchActivity.class, null);
        page("cart", ShoppingCartActivity.class, null);
        page("order", OrderInfoActivity.class, "order_id");
        page("collection", CollectionActivity.class, null);
        page("topic", TopicDetailActivity.class, "topic_id");
        page("topics", TopicListActivity.class, null);
        page("topic/fav", TopicFavListActivity.class, "dst_user_id");
        page("community/guide", CommunityGuideActivity.class, null);
        page("publish", SelectPhotoActivity.class, "topic_id");
        page("diary", DiaryDetailActivity.class, "diary_id");
        page("diaries", DiaryListActivity.class, "dst_user_id");
        page("user", PersonDetailActivity.class, "dst_user_id");
        page("user/fans", FansListActivity.class, "dst_user_id");
        page("user/follows", FollowListActivity.class, "user_id");
        page("message", MessageCenterActivity.class, null);
        page("message/system", SystemMessageListActivity.class, null);
        page("message/goods", NewGoodsMessageListActivity.class, null);
        page("message/arrival", ArrivalGoodsMessageListActivity.class, null);
        page("message/comment", NewCommentsMessageListActivity.class, null);
        page("message/praise", NewPraiseMessageListActivity.class, null);
        page("message/fans", NewFansMessageListActivity.class, null);
        page("invite", InviteShareActivity.class, null);
        page("help", HelpActivity.class, null);
        page("settings", SettingActivity.class, null);
        page("web", ShoppingWebActivity.class, null);                      // url
    }

    /**
     * Keeps the two maps in step: every key in PAGES also has an entry in ID_EXTRAS, which may be
     * null.
     */
    private static void page(String page, Class<? extends Activity> screen, String idExtra) {
        PAGES.put(page, screen);
        ID_EXTRAS.put(page, idExtra);
    }

    /**
     * Opens an app link or a web page; other links (tel:, mailto:...) go to the system.
     *
     * @param newTask start the screen in a new task
     */
    public static void open(Context context, String url, boolean newTask) {
        // route returns false here only for http(s) links, because empty ones were stopped by the
        // first test, so this fallback only ever gets web links.
        if (TextUtils.isEmpty(url) || route(context, url, newTask)) {
            return;
        }
        Intent intent = new Intent(context, ShoppingWebActivity.class);
        intent.putExtra("url", url);
        start(context, intent, newTask);
    }

    /**
     * Opens what an app link or a non-web link names.
     *
     * @return false for an empty or http(s) link, which the caller shows itself
     */
    public static boolean route(Context context, String url, boolean newTask) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // Web links are left to the caller; open sends them to ShoppingWebActivity.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        if (!SCHEME.equals(scheme)) {
            // Any other scheme, e.g. tel: or mailto:, goes to the system as a plain view intent
            // and counts as handled.
            start(context, new Intent(Intent.ACTION_VIEW, uri), newTask);
            return true;
        }
        String page = uri.getHost() + (TextUtils.isEmpty(uri.getPath()) ? "" : uri.getPath());
        String id = uri.getQueryParameter("id");
        Intent intent;
        // These hand-built pages are checked before the PAGES table; none of their keys is in the
        // table.
        if ("tab".equals(page)) {
            // tab index 1 (categories/brands) takes cate_brand: 0 categories, 1 brand hall
            intent = new Intent("main.action.SWITCH_TAB");
            intent.setClass(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A missing or non-numeric index gives tab 0; see intParam.
            intent.putExtra("tab_index", intParam(uri, "index", 0));
            intent.putExtra("cate_brand", intParam(uri, "cate_brand", 0));
        } else if ("orders".equals(page)) {
            intent = new Intent(context, OrderListActivity.class);
            // With no type parameter the list opens with order type 40.
            intent.putExtra("order_type", intParam(uri, "type", 40));
        } else if ("bonus".equals(page)) {
            intent = new Intent(context, BonusActivity.class);
            // The list shows valid bonuses unless the link carries valid=0; a missing valid counts
            // as true.
            intent.putExtra("valid", !"0".equals(uri.getQueryParameter("valid")));
        } else if ("brand".equals(page)) {
            // the brand's goods list takes a search filter
            GoodsListActivity.start(context, uri.getQueryParameter("name"), id);
            return true;
        } else if ("login".equals(page) || "mall/weixin_login".equals(page)) {
            // Both login pages start the login screen and return without calling start, so newTask
            // is not applied.
            ActivityUtils.startLoginActivity(context);
            return true;
        } else if (PAGES.containsKey(page)) {
            intent = new Intent(context, PAGES.get(page));
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            // The id is copied only when the link has one and the page names an id extra, so pages
            // with a null entry receive it just as id.
            if (id != null && ID_EXTRAS.get(page) != null) {
                intent.putExtra(ID_EXTRAS.get(page), id);
            }
        } else {
            // An unknown app page is logged and still reported as handled, so open does not send
            // it to the web screen.
            LogUtil.log("UrlRouter", "no page for " + url);
            return true;
        }
        start(context, intent, newTask);
        return true;
    }

    private static int intParam(Uri uri, String key, int defValue) {
        // Integer.parseInt throws NumberFormatException for a missing (null) parameter as well as
        // for non-numeric text, so both give defValue.
        try {
            return Integer.parseInt(uri.getQueryParameter(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static void start(Context context, Intent intent, boolean newTask) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added then even when newTask is false.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ActivityUtils.startActivity(context, intent);
    }
}
