package com.zalmetra.mobileshop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Hosts and switches of the native shop. The hosts are read at start from the values that
 * DevelopSettingActivity saves in AppPrefs; the code's own hosts are the defaults.
 */
public class AppConfig {

    /** Keys under which DevelopSettingActivity saves the hosts and the protocol. */
    private static final String HOST_KEY = "develop_network_host";
    private static final String WEB_HOST_KEY = "develop_network_web_host";
    private static final String API_HOST_KEY = "develop_network_api_host";
    private static final String HTTP_KEY = "develop_http_protocol";

    public static String API_HOST = "shop.example";
    public static String WEB_HOST = "m.shop.example";
    /** Host of the native API: commands go to PROTOCOL_HTTP://API_SITE_HOME/api/&lt;cmd&gt;. */
    public static String API_SITE_HOME = "mapi.shop.example";
    /** "http" or "https". */
    public static String PROTOCOL_HTTP = "http";
    /** A chosen time in milliseconds, or 0 for the current time (developer settings). */
    public static long DEVELOP_TIME_MACHINE = 0;

    /** True in a debuggable build. */
    public static boolean DEBUG = false;
    public static boolean debug = false;

    /** Hosts whose pages get the JS bridge in ShoppingWebActivity. */
    public static ArrayList<String> trustedHosts = new ArrayList<>();

    public static void init(Context context) {
        DEBUG = debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        API_HOST = AppPrefs.getString(HOST_KEY, API_HOST);
        WEB_HOST = AppPrefs.getString(WEB_HOST_KEY, WEB_HOST);
        API_SITE_HOME = AppPrefs.getString(API_HOST_KEY, API_SITE_HOME);
        PROTOCOL_HTTP = AppPrefs.getString(HTTP_KEY, PROTOCOL_HTTP);
        trustedHosts.clear();
        for (String host : new String[]{API_HOST, WEB_HOST, API_SITE_HOME}) {
            // a saved host may carry a port, Uri.getHost() of a page does not
            trustedHosts.add(Uri.parse("http://" + host).getHost());
        }
    }

    /** Base of the shop's web pages, e.g. "http://m.shop.example". */
    private static String getWebHome() {
        return PROTOCOL_HTTP + "://" + WEB_HOST;
    }

    /** A path on the web host; a full http(s) URL is kept as it is. */
    public static String buildUrl(String path) {
        if (path == null) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getWebHome() + (path.startsWith("/") ? path : "/" + path);
    }

    public static String getAgreementUrl() {
        return buildUrl("/m/agreement");
    }

    public static String getProtocolUrl() {
        return buildUrl("/m/protocol");
    }

    public static String getCustomerServiceUrl() {
        return buildUrl("/m/service");
    }

    public static String getLogisticsUrl() {
        return buildUrl("/m/logistics");
    }

    public static String getXtjTutorialUrl() {
        return buildUrl("/m/xtj/tutorial");
    }

    public static String getGoodsDetailUrl(String goodsId) {
        return buildUrl("/m/goods/desc?goods_id=" + Uri.encode(goodsId));
    }
}
