/*
 * Turns app URLs into screen launches and in-app events through the shared Routable router.
 * setContext must run first: it stores the context that every other method uses, maps a fixed set
 * of event, open and track routes, and then maps one route for each rule loaded from stored or
 * bundled JSON. A remote rule callback decodes its parameters and picks an activity from the
 * prefix of the url parameter. It then layers on flags from the first rule parameter whose pattern
 * matches that url and starts the activity. mUrlOpenedFlag is shared by these callbacks and the
 * open route, and drops launches that arrive within a second of a previous one.
 */
package com.brirora.android.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.usepropeller.routable.Router;
import com.brirora.android.R;
import com.brirora.android.activity.CategoryActivity;
import com.brirora.android.activity.InformationActivity;
import com.brirora.android.activity.NoActionBarActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.SplashActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.datasource.Notification;
import com.brirora.android.datasource.Pusher;
import com.brirora.android.datasource.RouterData;
import com.brirora.android.datasource.RouterRule;
import com.brirora.android.datasource.RouterTab;
import com.brirora.android.datasource.UserData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class URLRouter {

    /**
     * Key in the private router preferences. refreshRemoteRouters writes the downloaded JSON here
     * only when it has at least one rule, and removes the key otherwise.
     */
    private static final String PROPERTY_ROUTER_MAP = "router_map";
    /**
     * First path segment of a remote rule that opens the chat page through a ui route instead of
     * starting an activity.
     */
    private static final String ACTION_KEY_CHAT = "chat";
    /**
     * First path segment of a remote rule whose target depends on login state: logged out goes to
     * event/auth, logged in goes to InformationActivity.
     */
    private static final String ACTION_KEY_ACCOUNT = "account";
    /**
     * Stored in the default shared preferences, not in the private router file.
     */
    private static final String ACTION_KEY_ROOT_LOADED = "root_loaded";

    /**
     * These prefixes are tested with startsWith in generateTargetIntent. "products?cat" itself
     * starts with "products", so the order of those tests matters.
     */
    private static final String URL_PREFIX_PRODUCT = "products";
    private static final String URL_PREFIX_CATEGORY = "categories";
    private static final String URL_PREFIX_CATEGORY_PRODUCTS = "products?cat";
    /**
     * Needs a slash after the prefix and matches the whole string. "products/12" matches, while
     * "products" and "products?cat=5" do not.
     */
    private static final String PRODUCT_ACTIVITY_MATCH = "^(" + URL_PREFIX_PRODUCT + ")(/.*$)";
    private static final String ARTICLE_ACTIVITY_MATCH = "^(articles)(/.*$)";

    /**
     * Created eagerly. mContext stays null until setContext runs, and most methods dereference it.
     */
    private static URLRouter ourInstance = new URLRouter();
    private Context mContext;
    /**
     * Cache of parsed rules. Null means the next getRemoteRules call reparses from preferences or
     * the bundled asset.
     */
    private RouterData mRouterData;

    /**
     * True lets one launch through. A launch clears it, and a delayed task sets it back after 1000
     * ms.
     */
    private boolean mUrlOpenedFlag;

    public static URLRouter getInstance() {
        return ourInstance;
    }

    private URLRouter() {
    }

    /**
     * The order is required. The context must be stored before the router and the preference reads
     * use it. The event routes are mapped before the remote ones, and the flag ends true so the
     * first route can launch.
     */
    public void setContext(Context c) {
        mContext = c;
        sharedRouter().setContext(mContext);
        applyEventRules();
        applyRemoteRules();
        resetUrlOpenedFlag();
    }

    public void resetUrlOpenedFlag() {
        mUrlOpenedFlag = true;
    }

    private Router sharedRouter() {
        return Router.sharedRouter();
    }

    /**
     * Private file that holds only the router rule JSON, separate from the default preferences
     * used for the root-loaded flag.
     */
    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences("Rakunew Router", Context.MODE_PRIVATE);
    }

    private SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Returns false until setRootLoaded has stored a value.
     */
    public boolean isRootLoaded() {
        return getDefaultPreferences().getBoolean(ACTION_KEY_ROOT_LOADED, false);
    }

    public void setRootLoaded(boolean loadedFlag) {
        // commit writes synchronously, so isRootLoaded sees the value at once.
        getDefaultPreferences().edit().putBoolean(ACTION_KEY_ROOT_LOADED, loadedFlag).commit();
    }

    /**
     * Reads the asset whose file name comes from a string resource. If opening or reading throws,
     * it returns "[]", which is a JSON array. Gson cannot bind an array to RouterData, so
     * parseJSON returns null for it.
     */
    private String defaultRouterMapJSON() {
        String routerMapJSON = "[]";
        String routerMapFile = "";
        try {
            routerMapFile = mContext.getString(R.string.xiaotao_default_routers_json);
            Log.i("URLRouter", "router map file : " + routerMapFile);
            InputStream is = mContext.getAssets().open(routerMapFile);
            // The buffer is sized from available() and filled by a single read. The bytes are
            // decoded with the platform default charset.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            routerMapJSON = new String(buffer);
        } catch (IOException e) {
        }

        return routerMapJSON;
    }

    /**
     * Dropping the cache forces getRemoteRules to read preferences again, so newly stored rules
     * take effect.
     */
    private void resetRemoteRules() {
        mRouterData = null;
    }

    /**
     * Tries the stored JSON first, using the bundled asset as the preference default. If that
     * parse yields null or no rules, it parses the asset directly. If both fail, mRouterData stays
     * null.
     */
    private RouterData getRemoteRules() {
        if (mRouterData == null) {
            String routerData = getPreferences().getString(PROPERTY_ROUTER_MAP, defaultRouterMapJSON());
            RouterData addedData = RouterJSONParser.parseJSON(routerData);
            if (addedData == null || addedData.rules.size() <= 0) {
                addedData = RouterJSONParser.parseJSON(defaultRouterMapJSON());
            }
            if (addedData != null) {
                mRouterData = addedData;
            }
        }
        return mRouterData;
    }

    public void refreshRemoteRouters() {
        // Downloads the rule map without cache. Only a successful response is handled; the handler
        // has no failure branch.
        APIClient.getNoCache("/routermap", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String res) {
                SharedPreferences preferences = getPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                RouterData data = RouterJSONParser.parseJSON(res);
                // A response that fails to parse or has an empty rule list is not stored. Removing
                // the key makes the next load fall back to the bundled asset.
                if (data != null && data.rules != null && data.rules.size() > 0) {
                    editor.putString(PROPERTY_ROUTER_MAP, res).commit();
                } else {
                    editor.remove(PROPERTY_ROUTER_MAP).commit();
                }
                // Runs after commit, because applyRemoteRules reparses from preferences.
                applyRemoteRules();
            }
        });
    }

    /**
     * Returns false only for http and https URLs, which the caller must load itself. Empty URLs,
     * unknown schemes, mailto links and app-scheme URLs all return true, even when no route
     * matched.
     */
    public boolean routeUrl(String url) {
        Log.i("BRIRORA", "URLRouter.routeUrl : " + url);
        boolean handled = true;
        Uri uri = Uri.parse(url);
        if (uri != null && !TextUtils.isEmpty(url)) {
            if (APIClient.getScheme().equals(uri.getScheme())) {
                try {
                    String routerUrl = url.replace(APIClient.getScheme() + "://", "");
                    sharedRouter().open(routerUrl);
                } catch (Router.RouteNotFoundException e) {
                    Log.d("URLRouter", e.getMessage());
                }
            } else {
                if (url.toLowerCase().startsWith("mailto:")) {
                    String[] parts = url.substring("mailto:".length()).split("\\?");
                    String email = parts[0];
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    // NEW_TASK lets startActivity work when mContext is not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                    mContext.startActivity(intent);
                } else if (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")) {
                    // plain web urls are left to the caller
                    handled = false;
                }
            }
        }

        return handled;
    }

    /**
     * Passes the path straight to the router with no throttling or scheme stripping. Router
     * exceptions reach the caller, unlike in routeUrl.
     */
    public void open(String url) {
        Log.i("BRIRORA", "URLRouter.open url : " + url);
        sharedRouter().open(url);
    }

    /**
     * Reads the cached rules, so applyRemoteRules must already have loaded them through setContext
     * or refreshRemoteRouters.
     */
    public ArrayList<RouterTab> getTabs() {
        return mRouterData.tabs;
    }

    private void sendMessage(String type, String message) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("message", message);
        // Delivered as a "show_message" notification carrying the type and message.
        Notification.sendNotification(mContext, "show_message", map);
    }

    /**
     * Trims one leading and one trailing slash before splitting. For example, "/event/foo/"
     * becomes "event/foo", then ["event", "foo"].
     */
    private String[] componentsForKeyPath(String keyPath) {
        String _keyPath = keyPath;
        if (_keyPath.startsWith("/")) {
            _keyPath = _keyPath.substring(1);
        }
        if (_keyPath.endsWith("/") && _keyPath.length() > 1) {
            _keyPath = _keyPath.substring(0, _keyPath.length() - 1);
        }

        return _keyPath.split("/");
    }

    /**
     * Returns the first segment, such as "chat" for "/chat/x". It returns null only when the split
     * yields no segments, as for "//".
     */
    private String actionTypeForKeyPath(String keyPath) {
        String[] components = componentsForKeyPath(keyPath);
        String type = null;
        if (components.length > 0) {
            type = components[0];
        }
        return type;
    }

    /**
     * Returns null for a null URL, so the caller skips launching. Any URL without a known prefix,
     * including http links, goes to WebViewActivity.
     */
    private Intent generateTargetIntent(String url) {
        Intent i = null;
        if (url == null) {
            return i;
        }

        // The category-products prefix is tested before the product prefix. Otherwise
        // "products?cat=5" would open ProductActivity instead of CategoryActivity.
        if (url.startsWith(URL_PREFIX_CATEGORY)) {
            i = new Intent(mContext, CategoryActivity.class);
        } else if (url.startsWith(URL_PREFIX_CATEGORY_PRODUCTS)) {
            // category product url
            i = new Intent(mContext, CategoryActivity.class);
        } else if (url.startsWith(URL_PREFIX_PRODUCT)) {
            // product url
            i = new Intent(mContext, ProductActivity.class);
        } else {
            i = new Intent(mContext, WebViewActivity.class);
        }
        return i;
    }

    private void callAPI(String api) {
        // A path starting with "/" gets the API base URL prepended; anything else is used as
        // given. The handler overrides nothing, so the response is ignored.
        APIClient.getNoCache(api.startsWith("/") ? APIClient.getBaseUrl() + api : api, null, new APIClientResponseHandler() {

        });
    }

    /**
     * Relative paths are resolved against the API base URL before the router opens them outside
     * the app.
     */
    private void openExternalUrl(String url) {
        String _url = null;
        if (url.startsWith("/")) {
            // relative url
            _url = APIClient.getBaseUrl() + url;
        } else {
            _url = url;
        }
        sharedRouter().openExternal(_url);
    }

    /**
     * Returns the first rule parameter whose regex matches the whole "url" value. It returns null
     * when the rule has no parameters, the map is empty, or no url is present.
     */
    private RouterRule.Parameter matchedParameter(RouterRule rule, Map<String, String> parsedParams) {
        RouterRule.Parameter matchedParam = null;
        if (rule.parameters != null && rule.parameters.size() != 0 && parsedParams.size() != 0) {
            for (RouterRule.Parameter param : rule.parameters) {
                String url = parsedParams.get("url");
                if (url != null && param.match != null && url.matches(param.match)) {
                    matchedParam = param;
                    break;
                }
            }
        }

        return matchedParam;
    }

    /**
     * Works on a copy, so the shared rule captured by a route callback is not changed between
     * calls. Every flag is replaced from the matched parameter, but javascript only when the
     * parameter sets one. Without a match, the original rule is returned.
     */
    private RouterRule mergedRule(RouterRule rule, Map<String, String> parsedParams) {
        RouterRule.Parameter matchedParam = matchedParameter(rule, parsedParams);
        if (matchedParam != null) {
            RouterRule newRule = rule.copy();
            newRule.modal = matchedParam.modal;
            newRule.refresh = matchedParam.refresh;
            newRule.root = matchedParam.root;
            newRule.navBarHidden = matchedParam.navBarHidden;
            newRule.search = matchedParam.search;
            newRule.child = matchedParam.child;
            if (matchedParam.javascript != null) {
                newRule.javascript = matchedParam.javascript;
            }
            rule = newRule;
        }

        return rule;
    }

    private void applyRemoteRules() {
        // Clears the cache first, so rules just written by refreshRemoteRouters are the ones
        // mapped.
        resetRemoteRules();
        Router router = sharedRouter();
        final RouterData routerData = getRemoteRules();

        // Each rule's path becomes its own route. The callback captures the rule and its first
        // path segment, which decides chat, account or generic handling.
        for (int i = 0; i < routerData.rules.size(); i++) {
            final RouterRule rule = routerData.rules.get(i);
            final String actionType = actionTypeForKeyPath(rule.path);
            if (actionType != null) {
                router.map(rule.path, new Router.RouterCallback() {
                    @Override
                    public void run(Map<String, String> parsedParams) {
                        // The parameters are decoded into a new map before they are read, changed
                        // and copied into extras.
                        Map<String, String> params = MapUtils.decodeMap(parsedParams);

                        // The rule title fills in "title" only when the URL did not supply one.
                        if (!TextUtils.isEmpty(rule.title) && !params.containsKey("title")) {
                            params.put("title", rule.title);
                        }
                        // An api parameter is called first, on its own, and does not stop the
                        // navigation that follows.
                        String api = params.get("api");
                        if (api != null) {
                            callAPI(api);
                        }
                        String urlRule = params.get("url");
                        if (urlRule != null) {
                            int index = urlRule.indexOf("://");
                            if (index > 0) {
                                String scheme = urlRule.substring(0, index);
                                if (scheme.toLowerCase().equals("http") || scheme.toLowerCase().equals("https")) {
                                    scheme = scheme.toLowerCase();
                                    urlRule = scheme + urlRule.substring(index);
                                }
                            }
                        }

                        Intent i = null;
                        if (actionType.equals(ACTION_KEY_CHAT)) {
                            // The default title is URL-encoded, but a rule title is inserted as it
                            // stands.
                            String chatTitle = Uri.encode("用户支持");
                            if (!TextUtils.isEmpty(rule.title)) {
                                chatTitle = rule.title;
                            }
                            String url = "ui/" + Uri.encode("page/wechat") + "/" + chatTitle;
                            URLRouter.this.open(url);
                        } else if (actionType.equals(ACTION_KEY_ACCOUNT) && !UserData.getInstance().isLogin()) {
                            // auth page before login wechat account
                            URLRouter.this.open("event/auth");
                        } else {
                            // Reached for all other action types, and for account only when logged
                            // in. A logged-out account rule opens event/auth instead, which
                            // event/:name turns into an "auth" notification.
                            i = generateTargetIntent(urlRule);

                            // account page after login wechat account
                            if (actionType.equals(ACTION_KEY_ACCOUNT) && UserData.getInstance().isLogin()) {
                                // A logged-in account rule always goes to InformationActivity,
                                // whatever activity the url prefix picked.
                                i = new Intent(mContext, InformationActivity.class);
                            }
                            if (i != null) {
                                // Defaults are put first, so URL parameters with the same key
                                // replace them. The rule flags applied afterwards replace those in
                                // turn.
                                i.putExtra("child", false);
                                i.putExtra("search", false);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                for (String key : params.keySet()) {
                                    String value = params.get(key);
                                    i.putExtra(key, value);
                                }
                                // Per-url overrides are resolved against the decoded parameters,
                                // so the regex is tested on the decoded url value.
                                RouterRule newRule = mergedRule(rule, params);
                                if (newRule != null) {
                                    if (!TextUtils.isEmpty(newRule.javascript)) {
                                        i.putExtra("javascript", newRule.javascript);
                                    }
                                    if (newRule.search) {
                                        i.putExtra("search", true);
                                    }
                                    if (newRule.child) {
                                        i.putExtra("child", true);
                                    }

                                    if (urlRule != null && urlRule.matches(ARTICLE_ACTIVITY_MATCH)) {
                                        i.putExtra("article", true);
                                    }

                                    if (urlRule != null && urlRule.matches(PRODUCT_ACTIVITY_MATCH)) {
                                        i.putExtra("product", true);
                                    }

                                    // Hiding the navigation bar swaps the target class but keeps
                                    // every extra. Account screens never get the swap.
                                    if (!actionType.equals(ACTION_KEY_ACCOUNT) && newRule.navBarHidden) {
                                        i.setClass(mContext, NoActionBarActivity.class);
                                    }

                                    // Always put, so the target always receives a refresh value
                                    // from the merged rule.
                                    i.putExtra("refresh", newRule.refresh);
                                }

                                // When the flag is false, the intent is built and then dropped, so
                                // a second matching route within a second launches nothing.
                                if (mUrlOpenedFlag) {
                                    Log.i("BRIRORA", i.getClass().toString());
                                    URLRouter.this.mContext.startActivity(i);
                                    mUrlOpenedFlag = false;
                                    // The Handler binds to the calling thread's looper, which runs
                                    // the reset 1000 ms later.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetUrlOpenedFlag();
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // 事件规划
    private void applyEventRules() {
        // Maps fixed routes that the target activities handle through notifications, plus cart,
        // clipboard, external-open and tracking actions. Most callbacks decode their parameters
        // before use. The cart, tracking and generic-name callbacks read raw values.
        Router router = sharedRouter();

        router.map("event/action/:action/:title", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Notification.sendNotification(mContext, "action", params);
            }
        });

        router.map("event/cart-updated/:count", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                // The raw count must be a decimal integer string; Integer.parseInt rejects
                // anything else.
                CartDataStore.getInstance().updateItemCount(Integer.parseInt(parsedParams.get("count")));
            }
        });

        router.map("event/cart/update/:count", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                CartDataStore.getInstance().updateItemCount(Integer.parseInt(parsedParams.get("count")));
            }
        });

        router.map("event/cart/image/:image", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Notification.sendNotification(mContext, "add_cart_item", params);
            }
        });

        router.map("event/action-replace/:action-name/:title", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Notification.sendNotification(mContext, "edit_action", params);
            }
        });

        router.map("event/call-api/:api", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                String api = params.get("api");
                if (api != null) {
                    callAPI(api);
                }
            }
        });

        router.map("event/message/:type/:message", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                sendMessage(params.get("type"), params.get("message"));
            }
        });

        // Two confirm routes are mapped. This four-parameter form sends the default-button dialog
        // notification, and the six-parameter form sends the custom-button one.
        router.map("event/confirm/:title/:message/:positive-event/:negative-event", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Log.i("URLRouter", "event : confirm(default button)");
                Notification.sendNotification(mContext, "confirm_default_dialog", params);
            }
        });

        router.map("event/confirm/:title/:message/:positive-events/:negative-event/:positive-buttons/:negative-button", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Log.i("URLRouter", "event : confirm(custom button)");
                Notification.sendNotification(mContext, "confirm_custom_dialog", params);
            }
        });

        router.map("event/:name/:url/:title/:message/:img", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                // Only "share" is acted on, and only then are the parameters decoded. The name is
                // compared in its raw, undecoded form.
                String name = parsedParams.get("name");
                if ("share".equals(name)) {
                    Map<String, String> params = MapUtils.decodeMap(parsedParams);
                    Notification.sendNotification(mContext, "share", params);
                } else {
                    Log.i("URLRouter", "event : " + name);
                }
            }
        });

        router.map("event/:name", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                // Dispatches on a single-segment event name. Unknown names are logged as errors
                // and have no other effect.
                String name = parsedParams.get("name");
                if ("require-token".equals(name)) {
                    Notification.sendNotification(mContext, "auth_token");
                } else if ("logout".equals(name)) {
                    // 退出登录
                    UserData.getInstance().clearCachedUserInfo();
                    // Logout clears the cached user, sets the cart count to zero and clears
                    // cookies, then resends push registration to the backend for the logged-out
                    // state.
                    CartDataStore.getInstance().updateItemCount(0);
                    APIClient.clearCookies();

                    Pusher pusher = new Pusher(mContext);
                    pusher.resendToBackend();
                } else if ("authenticated".equals(name)) {
                    // 登录成功
                    CartDataStore.getInstance().restore();

                    // After login, the cart is restored and push registration is sent again,
                    // mirroring the logout path.
                    Pusher pusher = new Pusher(mContext);
                    pusher.resendToBackend();
                } else if ("close".equals(name)) {
                    Notification.sendNotification(mContext, "close_activity");
                } else if ("auth".equals(name)) {
                    Notification.sendNotification(mContext, "auth");
                } else if ("intro".equals(name)) {
                    Intent i = new Intent(mContext, SplashActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the splash screen with init set to false.
                    i.putExtra("init", false);
                    mContext.startActivity(i);
                } else if ("action-replace".equals(name)) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Sends edit_action with an empty action name and title, unlike the
                    // two-parameter action-replace route.
                    params.put("action-name", "");
                    params.put("title", "");
                    Notification.sendNotification(mContext, "edit_action", params);
                } else if ("close-all".equals(name)) {
                    Notification.sendNotification(mContext, "close_all");
                } else {
                    Log.e("BRIRORA", "URLRouter can not map event : " + name);
                }
            }
        });

        router.map("open/:url", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                String url = params.get("url");
                // Shares mUrlOpenedFlag and the 1000 ms reset with the remote rule launches, so an
                // external open also blocks an activity launch for that second.
                if (mUrlOpenedFlag) {
                    openExternalUrl(url);
                    mUrlOpenedFlag = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetUrlOpenedFlag();
                        }
                    }, 1000);
                }
            }
        });

        router.map("event/alert/:type/:message", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                // Only loading, message and failed are handled; any other type does nothing. A
                // failure shows the message and then sends "hide".
                if ("loading".equals(params.get("type"))) {
                    Notification.sendNotification(mContext, "loading", params);
                } else if ("message".equals(params.get("type"))) {
                    MessageCenter.showMessage(2, params.get("message"));
                } else if ("failed".equals(params.get("type"))) {
                    MessageCenter.showMessage(0, params.get("message"));
                    Notification.sendNotification(mContext, "hide");
                }

            }
        });
        router.map("event/alert/hide", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Notification.sendNotification(mContext, "hide");
            }
        });

        router.map("event/save-image/:url", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Notification.sendNotification(mContext, "save_image", params);
            }
        });

        router.map("event/close/:url", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                // Closes the current activity first, then sends a non-empty decoded URL through
                // routeUrl. An http URL there returns false and is ignored.
                Notification.sendNotification(mContext, "close_activity");
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                String url = params.get("url");
                if (!TextUtils.isEmpty(url)) {
                    routeUrl(url);
                }
            }
        });

        router.map("event/pay/:payload/:paymentId", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                Notification.sendNotification(mContext, "pingpp_pay", params);
            }
        });

        router.map("event/pasteboard/:content", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                Map<String, String> params = MapUtils.decodeMap(parsedParams);
                // Copies the decoded content as plain text, labelled with a string resource, and
                // then shows a confirmation message.
                ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(mContext.getString(R.string.copied_text), params.get("content"));
                clipboardManager.setPrimaryClip(clipData);
                MessageCenter.showMessage(2, mContext.getString(R.string.copied_to_clipboard));
            }
        });

        router.map("track/page/:name/:state", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                // The raw, undecoded name and state go to logAppView, which treats any state other
                // than "start" as an end.
                WSTracker.getInstance().logAppView(parsedParams.get("name"), parsedParams.get("state"));
            }
        });

        router.map("track/event/:name", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                WSTracker.getInstance().logEvent(parsedParams.get("name"));
            }
        });

        router.map("track/event/:name/:params", new Router.RouterCallback() {
            @Override
            public void run(Map<String, String> parsedParams) {
                String eventName = parsedParams.get("name");
                // The params segment is decoded into a map before it is sent with the event.
                Map<String, String> params = MapUtils.decodeParamsString(parsedParams.get("params"));
                WSTracker.getInstance().logEvent(eventName, params);
            }
        });
    }
}
