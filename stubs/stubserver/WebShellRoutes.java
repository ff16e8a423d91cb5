// Stub shop server: the web shell's pages and paths (stands in for the real web server).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.ShopServer.Reply;
import stubserver.ShopServer.Request;

/**
 * The web shell's server: its router map, its HTML pages ({@code /ui/...}, rendered from the
 * catalogue, with links in the app's scheme for the bridge) and the plain paths the app and the
 * pages call. The caller is the user of the token sent as "Authorization: Bearer &lt;token&gt;".
 * <p>
 * SMS codes: there is no SMS, so a requested code is printed on the console and kept in the
 * store's object {@code sms_codes} (phone -> code) until it is used.
 */
final class WebShellRoutes {

    /** Scheme of the links through which pages talk to the app (its APIClient.getScheme()). */
    static final String SCHEME = "brirora";
    /** The newest version code of the app; the update check offers nothing to this version. */
    static final int LATEST_VERSION_CODE = 1;
    static final String LATEST_VERSION_NAME = "1.0.0";

    // icon-font glyphs of the tabs and the profile shortcuts (characters the app's icon font has)
    private static final String GLYPH_HOME = "0x2302";
    private static final String GLYPH_CATEGORY = "0x2630";
    private static final String GLYPH_CART = "0x00a5";
    private static final String GLYPH_USER = "0x263a";
    private static final String GLYPH_ORDERS = "0x270e";
    private static final String GLYPH_ADDRESSES = "0x2691";
    private static final String GLYPH_NOTIFICATIONS = "0x2709";
    private static final String GLYPH_ACCOUNT = "0x2699";
    private static final String GLYPH_HELP = "0x2139";
    private static final String GLYPH_INTRO = "0x2605";
    private static final String GLYPH_LOGOUT = "0x21bb";

    private static final Gson GSON = new Gson();

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private WebShellRoutes(ShopServer server) {
        this.store = server.store();
    }

    static void register(ShopServer server) {
        WebShellRoutes routes = new WebShellRoutes(server);
        server.route("/routermap", request -> Reply.json(routes.routerMap()));
        server.route("/ui/", routes::page);
        server.route("/products/search-keywords", request -> Reply.json(routes.store.list("hot_keywords")));
        server.route("/cart/", routes::cart);
        server.route("/orders/", routes::order);
        server.route("/me/", routes::me);
        server.route("/install", routes::install);
        server.route("/auth/", routes::auth);
        server.route("/app/update", routes::update);
        server.route("/ws/", routes::chatProduct);
    }

    // ---- router map ----

    private JsonObject routerMap() {
        JsonArray tabs = new JsonArray();
        tabs.add(tab(0, "home", "首页", "首页", true, true, GLYPH_HOME));
        tabs.add(tab(1, "categories", "分类", "全部分类", true, false, GLYPH_CATEGORY));
        tabs.add(tab(2, "cart", "购物车", "购物车", true, false, GLYPH_CART));
        JsonObject profile = tab(3, "", "我的", "我的", false, false, GLYPH_USER);
        JsonArray enters = new JsonArray();
        enters.add(enter("我的订单", "orders", "ui", GLYPH_ORDERS));
        enters.add(enter("收货地址", "addresses", "ui", GLYPH_ADDRESSES));
        enters.add(enter("消息通知", "notifications", "ui", GLYPH_NOTIFICATIONS));
        enters.add(enter("个人资料", "account", "", GLYPH_ACCOUNT));
        enters.add(enter("帮助中心", "help", "ui", GLYPH_HELP));
        enters.add(enter("新手引导", "intro", "event", GLYPH_INTRO));
        enters.add(enter("退出登录", "logout", "event", GLYPH_LOGOUT));
        profile.add("enters", enters);
        tabs.add(profile);

        JsonArray rules = new JsonArray();
        JsonObject ui = rule("ui/:url/:title", null, false, false);
        JsonArray subRoutes = new JsonArray();
        JsonObject search = new JsonObject();
        search.addProperty("match", "^products\\?q=.*");
        search.addProperty("search", true);
        search.addProperty("refresh", true);
        subRoutes.add(search);
        JsonObject orders = new JsonObject();
        orders.addProperty("match", "^orders.*");
        orders.addProperty("refresh", true);
        subRoutes.add(orders);
        ui.add("sub-routes", subRoutes);
        rules.add(ui);
        rules.add(rule("ui/:url", null, false, true));
        rules.add(rule("product/:url", "商品详情", true, false));
        rules.add(rule("category/:url/:title", "分类", false, true));
        JsonObject page = rule("page/:url/:title", null, false, false);
        page.addProperty("navbar-hidden", true);
        rules.add(page);
        rules.add(rule("account", "个人资料", false, false));
        rules.add(rule("chat", "用户支持", false, false));

        JsonObject map = new JsonObject();
        map.add("tabs", tabs);
        map.add("rules", rules);
        return map;
    }

    private static JsonObject tab(int index, String defaultUrl, String title, String navTitle,
                                  boolean refresh, boolean search, String glyph) {
        JsonObject tab = new JsonObject();
        tab.addProperty("index", index);
        tab.addProperty("default-url", defaultUrl);
        tab.addProperty("title", title);
        tab.addProperty("nav-title", navTitle);
        tab.addProperty("refresh", refresh);
        tab.addProperty("search", search);
        tab.addProperty("image-char", glyph);
        tab.addProperty("navbar-hidden", false);
        tab.add("enters", new JsonArray());
        return tab;
    }

    private static JsonObject enter(String title, String url, String baseUrl, String glyph) {
        JsonObject enter = new JsonObject();
        enter.addProperty("title", title);
        enter.addProperty("url", url);
        enter.addProperty("base-url", baseUrl);
        enter.addProperty("image-char", glyph);
        return enter;
    }

    private static JsonObject rule(String path, String title, boolean child, boolean refresh) {
        JsonObject rule = new JsonObject();
        rule.addProperty("path", path);
        if (title != null) {
            rule.addProperty("title", title);
        }
        rule.addProperty("child", child);
        rule.addProperty("refresh", refresh);
        return rule;
    }

    // ---- sign-in and the user ----

    private Reply auth(Request request) {
        String path = request.path;
        if (path.equals("/auth/request-sms")) {
            String phone = request.param("number");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return Reply.text(400, "手机号格式错误");
            }
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
            store.object("sms_codes").addProperty(phone, code);
            System.out.println("[短信] " + phone + " 的验证码: " + code);
            return Reply.text(200, "ok");
        }
        if (path.equals("/auth/sso")) {
            return signUpSSO(request.param("type"), request.param("id"), request.param("token"));
        }
        return Reply.notFound();
    }

    /** Phone: the number and the SMS code it was sent; wechat / weibo: the openid or uid and the token. */
    private Reply signUpSSO(String type, String id, String token) {
        if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
            return Reply.text(400, "缺少登录信息");
        }
        JsonObject user;
        if ("phone".equals(type)) {
            JsonObject codes = store.object("sms_codes");
            if (!codes.has(id) || !codes.get(id).getAsString().equals(token)) {
                return Reply.text(403, "验证码错误");
            }
            codes.remove(id);
            user = store.userByPhone(id);
            if (user == null) {
                user = store.createUser(id, newPassword(), null);
            }
        } else if ("wechat".equals(type) || "weibo".equals(type)) {
            String field = type.equals("wechat") ? "wechat_openid" : "weibo_uid";
            user = store.find("users", field, id);
            if (user == null) {
                String name = (type.equals("wechat") ? "微信用户" : "微博用户")
                        + id.substring(Math.max(0, id.length() - 4));
                user = store.createUser("", newPassword(), name);
                user.addProperty(field, id);
            }
        } else {
            return Reply.text(400, "不支持的登录方式");
        }
        user.addProperty("sso_type", type);
        JsonObject answer = userJson(user);
        answer.addProperty("token", store.newSession(Store.str(user, "id")));
        return Reply.json(answer);
    }

    /** A password nobody knows: the user signs in by SMS code or SSO only. */
    private String newPassword() {
        return Long.toHexString(random.nextLong());
    }

    /** The user as the app stores it (UserData): name, id, strId, ssoType, createdAt, avatarUrl. */
    private JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Store.str(user, "id"));
        json.addProperty("strId", Store.str(user, "id"));
        json.addProperty("name", Store.str(user, "nickname"));
        json.addProperty("ssoType", Store.str(user, "sso_type").isEmpty() ? "phone" : Store.str(user, "sso_type"));
        json.addProperty("createdAt", Store.str(user, "created_at"));
        json.addProperty("avatarUrl", store.url(Store.str(user, "avatar")));
        return json;
    }

    private JsonObject userOf(Request request) {
        return store.userOfToken(request.token());
    }

    private Reply me(Request request) {
        JsonObject user = userOf(request);
        String path = request.path;
        if (path.equals("/me/latest")) {
            JsonObject latest = new JsonObject();
            latest.addProperty("notification", user == null ? 0 : unreadMessages(user).size());
            return Reply.json(latest);
        }
        if (user == null) {
            return Reply.text(401, "请先登录");
        }
        if (path.equals("/me/name")) {
            String name = request.param("name");
            if (name == null || name.trim().isEmpty()) {
                return Reply.text(400, "昵称不能为空");
            }
            user.addProperty("nickname", name.trim());
            return Reply.json(userJson(user));
        }
        if (path.equals("/me/avatar")) {
            ShopServer.Upload upload = request.file("avatar");
            if (upload == null || upload.bytes.length == 0) {
                return Reply.text(400, "没有收到头像");
            }
            String url = store.saveUpload(upload.fileName, upload.bytes);
            String avatarPath = url.substring(store.baseUrl().length());
            user.addProperty("avatar", avatarPath);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", Store.str(user, "id"));
            answer.addProperty("avatarUrl", avatarPath);
            return Reply.json(answer);
        }
        if (path.equals("/me/notifications/read")) {
            for (JsonObject message : unreadMessages(user)) {
                message.getAsJsonArray("read_user_ids").add(Store.intOf(user, "id", 0));
            }
            return Reply.text(200, "ok");
        }
        return Reply.notFound();
    }

    /** The messages to everyone (user_id 0) or to the user that the user has not read. */
    private List<JsonObject> unreadMessages(JsonObject user) {
        String uid = Store.str(user, "id");
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject message : myMessages(user)) {
            boolean read = false;
            if (!message.has("read_user_ids")) {
                message.add("read_user_ids", new JsonArray());
            }
            for (JsonElement id : message.getAsJsonArray("read_user_ids")) {
                read |= id.getAsString().equals(uid);
            }
            if (!read) {
                unread.add(message);
            }
        }
        return unread;
    }

    private List<JsonObject> myMessages(JsonObject user) {
        String uid = Store.str(user, "id");
        return store.where("messages", m -> Store.str(m, "user_id").equals("0") || Store.str(m, "user_id").equals(uid));
    }

    private Reply install(Request request) {
        String token = request.param("token");
        if (token == null || token.isEmpty()) {
            return Reply.text(400, "缺少 token");
        }
        JsonObject user = userOf(request);
        JsonObject installation = store.find("installations", "token", token);
        if (installation == null) {
            installation = new JsonObject();
            installation.addProperty("token", token);
            store.insert("installations", installation);
        }
        installation.addProperty("type", request.param("type") == null ? "" : request.param("type"));
        installation.addProperty("user_id", user == null ? "0" : Store.str(user, "id"));
        installation.addProperty("updated_at", Store.now());
        return Reply.text(200, "ok");
    }

    private Reply update(Request request) {
        int version = 0;
        try {
            version = Integer.parseInt(request.param("version") == null ? "0" : request.param("version"));
        } catch (NumberFormatException ignored) {
            // counts as the oldest version
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("update", version < LATEST_VERSION_CODE);
        answer.addProperty("version", LATEST_VERSION_NAME);
        if (version < LATEST_VERSION_CODE) {
            answer.addProperty("message", "新版本 " + LATEST_VERSION_NAME + " 已发布");
            answer.addProperty("url", "/ui/help");
        }
        return Reply.json(answer);
    }

    // ---- cart and orders ----

    private List<JsonObject> cartOf(JsonObject user) {
        return store.where("web_cart", "user_id", Store.str(user, "id"));
    }

    private int cartCount(JsonObject user) {
        int count = 0;
        if (user != null) {
            for (JsonObject item : cartOf(user)) {
                count += Store.intOf(item, "quantity", 0);
            }
        }
        return count;
    }

    private double cartTotal(JsonObject user) {
        double total = 0;
        for (JsonObject item : cartOf(user)) {
            JsonObject goods = store.find("goods", Store.str(item, "goods_id"));
            if (goods != null) {
                total += price(goods) * Store.intOf(item, "quantity", 0);
            }
        }
        return total;
    }

    /** The promotion price while the promotion runs, else the shop price. */
    private static double price(JsonObject goods) {
        return Store.num(goods, Store.promoting(goods) ? "promote_price" : "shop_price");
    }

    private Reply cart(Request request) {
        JsonObject user = userOf(request);
        String path = request.path;
        if (path.equals("/cart/count")) {
            return Reply.text(200, String.valueOf(cartCount(user)));
        }
        if (user == null) {
            return Reply.text(401, "请先登录");
        }
        JsonObject answer = new JsonObject();
        if (path.equals("/cart/add")) {
            JsonObject goods = store.find("goods", request.param("goods_id"));
            if (goods == null) {
                return Reply.text(404, "商品不存在");
            }
            int quantity = Math.max(1, parseInt(request.param("quantity"), 1));
            List<JsonObject> found = store.where("web_cart", i -> Store.matches(i, "user_id", Store.str(user, "id"))
                    && Store.matches(i, "goods_id", Store.str(goods, "id")));
            JsonObject item = found.isEmpty() ? null : found.get(0);
            int inCart = item == null ? 0 : Store.intOf(item, "quantity", 0);
            if (inCart + quantity > Store.intOf(goods, "stock", 0)) {
                return Reply.text(409, "库存不足");
            }
            if (item == null) {
                item = new JsonObject();
                item.addProperty("user_id", Store.str(user, "id"));
                item.addProperty("goods_id", Store.str(goods, "id"));
                store.insert("web_cart", item);
            }
            item.addProperty("quantity", inCart + quantity);
            answer.addProperty("image", store.url(firstPhoto(goods)));
        } else if (path.equals("/cart/remove")) {
            String goodsId = request.param("goods_id");
            store.removeWhere("web_cart", i -> Store.matches(i, "user_id", Store.str(user, "id"))
                    && Store.matches(i, "goods_id", goodsId));
        } else if (path.equals("/cart/checkout")) {
            return checkout(user, request.param("channel"));
        } else {
            return Reply.notFound();
        }
        answer.addProperty("count", cartCount(user));
        answer.addProperty("total", Store.money(cartTotal(user)));
        return Reply.json(answer);
    }

    /** Turns the cart into an unpaid order and answers it with the charge the app pays. */
    private Reply checkout(JsonObject user, String channel) {
        List<JsonObject> items = cartOf(user);
        if (items.isEmpty()) {
            return Reply.text(400, "购物车是空的");
        }
        String payChannel = "wx".equals(channel) ? "wx" : "alipay";
        JsonArray orderItems = new JsonArray();
        for (JsonObject item : items) {
            JsonObject goods = store.find("goods", Store.str(item, "goods_id"));
            if (goods == null) {
                continue;
            }
            JsonObject orderItem = new JsonObject();
            orderItem.addProperty("goods_id", Store.str(goods, "id"));
            orderItem.addProperty("name", Store.str(goods, "name"));
            orderItem.addProperty("price", Store.money(price(goods)));
            orderItem.addProperty("quantity", Store.intOf(item, "quantity", 0));
            orderItems.add(orderItem);
        }
        double amount = cartTotal(user);
        JsonObject order = new JsonObject();
        order.addProperty("user_id", Store.str(user, "id"));
        order.add("items", orderItems);
        order.addProperty("amount", Store.money(amount));
        order.addProperty("status", "unpaid");
        order.addProperty("channel", payChannel);
        order.addProperty("created_at", Store.now());
        store.insert("web_orders", order);
        store.removeWhere("web_cart", i -> Store.matches(i, "user_id", Store.str(user, "id")));

        return Reply.json(payment(order));
    }

    /**
     * The order's id and the charge the app hands to the payment activity (Ping++'s charge
     * object: channel, amount in cents, credential of the channel).
     */
    private static JsonObject payment(JsonObject order) {
        // The charge is built here on the server from the order alone: its id is "ch_" plus the
        // order id, and the channel credential holds only an unsigned "order_no=...&amount=..."
        // string. A real Ping++ charge is created by the Ping++ service, which assigns its id and
        // returns a credential signed for the payment channel.
        String orderId = Store.str(order, "id");
        String channel = Store.str(order, "channel");
        JsonObject channelCredential = new JsonObject();
        channelCredential.addProperty("orderInfo", "order_no=" + orderId + "&amount=" + Store.str(order, "amount"));
        JsonObject credential = new JsonObject();
        credential.add(channel, channelCredential);
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + orderId);
        charge.addProperty("order_no", orderId);
        charge.addProperty("amount", Math.round(Store.num(order, "amount") * 100));
        charge.addProperty("currency", "cny");
        charge.addProperty("channel", channel);
        charge.add("credential", credential);

        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", orderId);
        answer.add("charge", charge);
        return answer;
    }

    /** {@code /orders/pay} (the charge of an unpaid order) and {@code /orders/cancel}. */
    private Reply order(Request request) {
        JsonObject user = userOf(request);
        if (user == null) {
            return Reply.text(401, "请先登录");
        }
        JsonObject order = store.find("web_orders", request.param("order_id"));
        if (order == null || !Store.matches(order, "user_id", Store.str(user, "id"))) {
            return Reply.text(404, "订单不存在");
        }
        if (!"unpaid".equals(Store.str(order, "status"))) {
            return Reply.text(409, "订单不是待付款状态");
        }
        if (request.path.equals("/orders/pay")) {
            return Reply.json(payment(order));
        }
        if (request.path.equals("/orders/cancel")) {
            order.addProperty("status", "cancelled");
            return Reply.text(200, "ok");
        }
        return Reply.notFound();
    }

    /** A product as a chat row shows it: prices in cents, photos absolute. */
    private Reply chatProduct(Request request) {
        String path = request.path.substring("/ws/".length());
        if (!path.startsWith("products/")) {
            return Reply.notFound();
        }
        JsonObject goods = store.find("goods", path.substring("products/".length()));
        if (goods == null) {
            return Reply.notFound();
        }
        JsonObject product = new JsonObject();
        product.addProperty("originalName", Store.str(goods, "name"));
        product.addProperty("name", Store.str(goods, "name"));
        product.addProperty("rmbPrice", Math.round(price(goods) * 100));
        product.add("imageArray", store.absolute(goods.get("photos")));
        JsonObject answer = new JsonObject();
        answer.add("product", product);
        return Reply.json(answer);
    }

    // ---- pages ----

    private Reply page(Request request) {
        String path = request.path.substring("/ui/".length());
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        JsonObject user = userOf(request);
        Page page;
        if (path.isEmpty() || path.equals("home")) {
            page = home();
        } else if (path.equals("categories")) {
            page = categories();
        } else if (path.equals("products")) {
            page = products(request.param("q"), request.param("cat"));
        } else if (path.startsWith("products/")) {
            page = product(path.substring("products/".length()), request.param("hide_support") != null);
        } else if (path.equals("cart")) {
            page = user == null ? loginFirst("购物车") : cartPage(user);
        } else if (path.equals("orders")) {
            page = user == null ? loginFirst("我的订单") : orders(user);
        } else if (path.equals("addresses")) {
            page = user == null ? loginFirst("收货地址") : addresses(user);
        } else if (path.equals("notifications")) {
            page = user == null ? loginFirst("消息通知") : notifications(user);
        } else if (path.equals("help")) {
            page = help();
        } else if (path.equals("promotion")) {
            page = promotion();
        } else if (path.equals("page/wechat")) {
            page = support();
        } else {
            return new Reply(404, "text/html; charset=utf-8",
                    render(new Page("页面不存在", "<p class=\"empty\">页面不存在</p>"), false)
                            .getBytes(StandardCharsets.UTF_8));
        }
        if (page == null) {
            return new Reply(404, "text/html; charset=utf-8",
                    render(new Page("商品不存在", "<p class=\"empty\">商品不存在或已下架</p>"), false)
                            .getBytes(StandardCharsets.UTF_8));
        }
        return Reply.html(render(page, "1".equals(request.param("fragment"))));
    }

    /** A page: its title, its body HTML and the script that sets up its ws handlers. */
    private static final class Page {
        final String title;
        final String body;
        String script = "";

        Page(String title, String body) {
            this.title = title;
            this.body = body;
        }
    }

    private static final String STYLE = "body{margin:0;font-family:sans-serif;color:#333;background:#f5f5f5}"
            + "a{color:inherit;text-decoration:none}h1{font-size:18px;margin:12px}h2{font-size:16px;margin:12px}"
            + ".list a,.row{display:flex;align-items:center;background:#fff;margin:1px 0;padding:10px}"
            + ".list img,.row img{width:72px;height:72px;margin-right:10px}.price{color:#e4393c}"
            + ".old{color:#999;text-decoration:line-through;margin-left:6px;font-size:12px}"
            + ".btn{display:inline-block;background:#e4393c;color:#fff;padding:10px 16px;margin:8px 12px;border-radius:4px}"
            + ".btn.gray{background:#999}.empty{text-align:center;color:#999;padding:40px}"
            + ".photo{width:100%}.box{background:#fff;padding:12px;margin:8px 0}.tag{color:#fff;background:#f90;font-size:12px;padding:0 4px}";

    /**
     * The bridge object of every page. The app calls ws.trigger('ws.<event>') and
     * ws.setAuthToken(token); the page reaches the app with ws.go(route) (a link in the app's
     * scheme) and the server with ws.api(...) (with the app's token).
     */
    private static final String WS_SCRIPT = "var ws={scheme:'" + SCHEME + "',token:'',handlers:{},"
            + "on:function(n,f){ws.handlers[n]=f;},"
            + "trigger:function(n,a){var f=ws.handlers[n];if(f){f(a);}},"
            + "setAuthToken:function(t){ws.token=t||'';var f=ws.tokenCallback;ws.tokenCallback=null;if(f){f(ws.token);}},"
            + "go:function(r){window.location.href=ws.scheme+'://'+r;},"
            + "enc:function(s){return encodeURIComponent(s==null?'':String(s));},"
            + "withToken:function(f){ws.tokenCallback=f;ws.go('event/require-token');},"
            + "api:function(m,p,d,f){ws.withToken(function(t){var x=new XMLHttpRequest();x.open(m,p,true);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "if(t){x.setRequestHeader('Authorization','Bearer '+t);}"
            + "x.onload=function(){f(x.status,x.responseText);};x.send(d||'');});},"
            + "refresh:function(){ws.withToken(function(t){var x=new XMLHttpRequest();"
            + "x.open('GET',location.pathname+(location.search?location.search+'&':'?')+'fragment=1',true);"
            + "if(t){x.setRequestHeader('Authorization','Bearer '+t);}"
            + "x.onload=function(){if(x.status==200){document.getElementById('page').innerHTML=x.responseText;}};x.send();});},"
            + "later:function(f){setTimeout(f,300);}};"
            + "ws.on('ws.resume',function(){ws.refresh();});";

    private static String render(Page page, boolean fragment) {
        if (fragment) {
            return page.body;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(page.title) + "</title><style>" + STYLE + "</style>"
                + "<script>" + WS_SCRIPT + page.script + "</script></head>"
                + "<body><div id=\"page\">" + page.body + "</div></body></html>";
    }

    private Page home() {
        StringBuilder body = new StringBuilder();
        body.append("<a href=\"").append(link("page/promotion/" + enc("限时特惠"))).append("\"><div class=\"box\">")
                .append("<span class=\"tag\">限时</span> 限时特惠 进行中 &gt;</div></a>");
        body.append("<h2>分类</h2><div class=\"box\">");
        for (JsonObject cat : store.where("categories", "parent_id", 0)) {
            body.append("<a href=\"").append(categoryLink(cat)).append("\" style=\"margin-right:16px\">")
                    .append(esc(Store.str(cat, "name"))).append("</a>");
        }
        body.append("</div><h2>全部商品</h2>").append(goodsList(store.all("goods")));
        return new Page("首页", body.toString());
    }

    private Page promotion() {
        List<JsonObject> promoted = store.where("goods", g -> Store.bool(g, "is_promote"));
        String body = "<h1>限时特惠</h1>" + goodsList(promoted)
                + "<a class=\"btn gray\" href=\"" + link("event/close") + "\">返回</a>";
        return new Page("限时特惠", body);
    }

    private Page categories() {
        StringBuilder body = new StringBuilder();
        for (JsonObject cat : store.where("categories", "parent_id", 0)) {
            body.append("<h2><a href=\"").append(categoryLink(cat)).append("\">")
                    .append(esc(Store.str(cat, "name"))).append(" &gt;</a></h2><div class=\"list\">");
            for (JsonObject child : store.where("categories", "parent_id", Store.str(cat, "id"))) {
                body.append("<a href=\"").append(categoryLink(child)).append("\"><img src=\"")
                        .append(esc(store.url(Store.str(child, "image")))).append("\">")
                        .append(esc(Store.str(child, "name"))).append("</a>");
            }
            body.append("</div>");
        }
        return new Page("分类", body.toString());
    }

    private static String categoryLink(JsonObject cat) {
        return link("category/" + enc("products?cat=" + Store.str(cat, "id")) + "/" + enc(Store.str(cat, "name")));
    }

    /** Search results (q) or a category with its sub-categories (cat), else every product. */
    private Page products(String query, String categoryId) {
        List<JsonObject> goods;
        String title;
        if (query != null) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            goods = store.where("goods", g -> {
                JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
                return Store.str(g, "name").toLowerCase(Locale.ROOT).contains(q)
                        || Store.str(g, "description").toLowerCase(Locale.ROOT).contains(q)
                        || (brand != null && Store.str(brand, "name").toLowerCase(Locale.ROOT).contains(q));
            });
            title = "搜索“" + query.trim() + "”";
        } else if (categoryId != null) {
            List<String> ids = new ArrayList<>();
            ids.add(categoryId);
            for (JsonObject child : store.where("categories", "parent_id", categoryId)) {
                ids.add(Store.str(child, "id"));
            }
            goods = store.where("goods", g -> ids.contains(Store.str(g, "cat_id")));
            JsonObject cat = store.find("categories", categoryId);
            title = cat == null ? "分类" : Store.str(cat, "name");
        } else {
            goods = store.all("goods");
            title = "全部商品";
        }
        String body = "<h1>" + esc(title) + "</h1>"
                + (goods.isEmpty() ? "<p class=\"empty\">没有找到相关商品</p>" : goodsList(goods));
        return new Page(title, body);
    }

    private String goodsList(List<JsonObject> goods) {
        StringBuilder list = new StringBuilder("<div class=\"list\">");
        for (JsonObject g : goods) {
            list.append("<a href=\"").append(link("product/" + enc("products/" + Store.str(g, "id"))))
                    .append("\"><img src=\"").append(esc(store.url(firstPhoto(g)))).append("\"><div>")
                    .append(esc(Store.str(g, "name"))).append("<br><span class=\"price\">¥")
                    .append(Store.money(price(g))).append("</span></div></a>");
        }
        return list.append("</div>").toString();
    }

    private static String firstPhoto(JsonObject goods) {
        JsonArray photos = goods.has("photos") ? goods.getAsJsonArray("photos") : new JsonArray();
        return photos.size() == 0 ? "/img/goods_" + Store.str(goods, "id") + ".png" : photos.get(0).getAsString();
    }

    private Page product(String id, boolean hideSupport) {
        JsonObject goods = store.find("goods", id);
        if (goods == null) {
            return null;
        }
        JsonObject brand = store.find("brands", Store.str(goods, "brand_id"));
        String name = Store.str(goods, "name");
        String image = store.url(firstPhoto(goods));
        StringBuilder body = new StringBuilder();
        for (JsonElement photo : goods.has("photos") ? goods.getAsJsonArray("photos") : new JsonArray()) {
            body.append("<img class=\"photo\" src=\"").append(esc(store.url(photo.getAsString()))).append("\">");
        }
        body.append("<div class=\"box\"><h1>").append(esc(name)).append("</h1><span class=\"price\">¥")
                .append(Store.money(price(goods))).append("</span><span class=\"old\">¥")
                .append(esc(Store.str(goods, "market_price"))).append("</span>");
        if (brand != null) {
            body.append("<p>品牌：").append(esc(Store.str(brand, "name"))).append("（")
                    .append(esc(Store.str(brand, "country"))).append("）</p>");
        }
        body.append("<p>").append(esc(Store.str(goods, "description"))).append("</p><p>库存 ")
                .append(Store.intOf(goods, "stock", 0)).append(" 件 · 已售 ")
                .append(Store.intOf(goods, "sales", 0)).append(" 件</p></div>");
        body.append("<a class=\"btn\" href=\"javascript:ws.addToCart()\">加入购物车</a>");
        body.append("<a class=\"btn gray\" href=\"").append(link("event/save-image/" + enc(image))).append("\">保存图片</a>");
        body.append("<a class=\"btn gray\" href=\"").append(link("event/pasteboard/" + enc(name))).append("\">复制名称</a>");
        if (!hideSupport) {
            body.append("<a class=\"btn gray\" href=\"").append(link("chat")).append("\">联系客服</a>");
        }

        JsonObject item = new JsonObject();
        item.addProperty("id", Store.str(goods, "id"));
        item.addProperty("url", store.url("/ui/products/" + Store.str(goods, "id")));
        item.addProperty("title", name);
        item.addProperty("message", Store.str(goods, "description"));
        item.addProperty("img", image);
        Page page = new Page(name, body.toString());
        page.script = "ws.item=" + GSON.toJson(item) + ";"
                + "ws.addToCart=function(){ws.api('POST','/cart/add','goods_id='+ws.item.id+'&quantity=1',"
                + "function(s,r){if(s==200){var a=JSON.parse(r);ws.go('event/cart/image/'+ws.enc(a.image));"
                + "ws.later(function(){ws.go('event/cart-updated/'+a.count);});}"
                + "else if(s==401){ws.go('event/auth');}else{ws.go('event/message/error/'+ws.enc(r));}});};"
                + "ws.on('ws.share-item',function(){var i=ws.item;ws.go('event/share/'+ws.enc(i.url)+'/'+ws.enc(i.title)"
                + "+'/'+ws.enc(i.message)+'/'+ws.enc(i.img));});"
                + "ws.on('ws.show-cart',function(){ws.go('ui/cart/'+ws.enc('购物车'));});";
        return page;
    }

    private Page loginFirst(String title) {
        String body = "<p class=\"empty\">登录后查看" + esc(title) + "</p><a class=\"btn\" href=\""
                + link("event/auth") + "\">登录</a>";
        return new Page(title, body);
    }

    private Page cartPage(JsonObject user) {
        List<JsonObject> items = cartOf(user);
        StringBuilder body = new StringBuilder();
        if (items.isEmpty()) {
            body.append("<p class=\"empty\">购物车还是空的</p><a class=\"btn\" href=\"")
                    .append(link("ui/" + enc("products") + "/" + enc("全部商品"))).append("\">去逛逛</a>");
            return new Page("购物车", body.toString());
        }
        for (JsonObject item : items) {
            JsonObject goods = store.find("goods", Store.str(item, "goods_id"));
            if (goods == null) {
                continue;
            }
            String id = Store.str(goods, "id");
            String name = Store.str(goods, "name");
            body.append("<div class=\"row\" id=\"item-").append(id).append("\"><img src=\"")
                    .append(esc(store.url(firstPhoto(goods)))).append("\"><div style=\"flex:1\">")
                    .append(esc(name)).append("<br><span class=\"price\">¥").append(Store.money(price(goods)))
                    .append("</span> × ").append(Store.intOf(item, "quantity", 0))
                    .append("</div><a href=\"javascript:ws.removeItem('").append(id).append("')\">删除</a></div>");
        }
        body.append("<div class=\"box\">合计：<span class=\"price\" id=\"total\">¥")
                .append(Store.money(cartTotal(user))).append("</span></div>")
                .append("<div id=\"pay-state\"></div>")
                .append("<a class=\"btn\" href=\"javascript:ws.checkout('alipay')\">支付宝支付</a>")
                .append("<a class=\"btn\" href=\"javascript:ws.checkout('wx')\">微信支付</a>");
        Page page = new Page("购物车", body.toString());
        page.script = "ws.removeItem=function(id){ws.api('POST','/cart/remove','goods_id='+id,function(s,r){if(s==200){"
                + "var a=JSON.parse(r);var e=document.getElementById('item-'+id);if(e){e.parentNode.removeChild(e);}"
                + "document.getElementById('total').innerHTML='¥'+a.total;ws.go('event/cart-updated/'+a.count);}});};"
                + "ws.checkout=function(c){ws.api('POST','/cart/checkout','channel='+c,function(s,r){if(s==200){"
                + "var a=JSON.parse(r);ws.order=a.order_id;ws.go('event/cart-updated/0');"
                + "ws.later(function(){ws.go('event/pay/'+ws.enc(JSON.stringify(a.charge))+'/'+a.order_id);});}"
                + "else{ws.go('event/message/error/'+ws.enc(r));}});};"
                + "ws.on('ws.pay-success',function(){ws.go('ui/orders/'+ws.enc('我的订单'));});"
                + "ws.on('ws.pay-failed',function(){document.getElementById('pay-state').innerHTML="
                + "'<p class=\"empty\">订单已生成，尚未支付</p>';});";
        return page;
    }

    private Page orders(JsonObject user) {
        List<JsonObject> orders = store.where("web_orders", "user_id", Store.str(user, "id"));
        StringBuilder body = new StringBuilder("<h1>我的订单</h1>");
        StringBuilder script = new StringBuilder();
        if (orders.isEmpty()) {
            body.append("<p class=\"empty\">还没有订单</p>");
        }
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i);
            String id = Store.str(order, "id");
            String status = Store.str(order, "status");
            body.append("<div class=\"box\">订单号 ").append(esc(id)).append(" · ")
                    .append("paid".equals(status) ? "已付款" : "cancelled".equals(status) ? "已取消" : "待付款");
            for (JsonElement e : order.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                body.append("<br>").append(esc(Store.str(item, "name"))).append(" × ")
                        .append(Store.intOf(item, "quantity", 0));
            }
            body.append("<br>合计 <span class=\"price\">¥").append(esc(Store.str(order, "amount")))
                    .append("</span>");
            if ("unpaid".equals(status)) {
                body.append("<br><a class=\"btn\" href=\"javascript:ws.payOrder('").append(id)
                        .append("')\">去支付</a><a class=\"btn gray\" href=\"")
                        .append(link("event/confirm/" + enc("取消订单") + "/" + enc("确定取消订单 " + id + " 吗？")
                                + "/cancel-" + id + "/keep-" + id))
                        .append("\">取消订单</a>");
                script.append("ws.on('ws.cancel-").append(id).append("',function(){ws.cancelOrder('")
                        .append(id).append("');});");
            }
            body.append("</div>");
        }
        Page page = new Page("我的订单", body.toString());
        page.script = script
                + "ws.payOrder=function(id){ws.api('POST','/orders/pay','order_id='+id,function(s,r){if(s==200){"
                + "var a=JSON.parse(r);ws.go('event/pay/'+ws.enc(JSON.stringify(a.charge))+'/'+a.order_id);}"
                + "else{ws.go('event/message/error/'+ws.enc(r));}});};"
                + "ws.cancelOrder=function(id){ws.api('POST','/orders/cancel','order_id='+id,function(s,r){"
                + "if(s==200){ws.go('event/message/success/'+ws.enc('订单已取消'));ws.refresh();}"
                + "else{ws.go('event/message/error/'+ws.enc(r));}});};"
                + "ws.on('ws.pay-success',function(){ws.refresh();});";
        return page;
    }

    private Page addresses(JsonObject user) {
        List<JsonObject> addresses = store.where("addresses", "user_id", Store.str(user, "id"));
        StringBuilder body = new StringBuilder("<h1>收货地址</h1>");
        if (addresses.isEmpty()) {
            body.append("<p class=\"empty\">还没有收货地址</p>");
        }
        for (JsonObject address : addresses) {
            StringBuilder region = new StringBuilder();
            for (String field : new String[] {"province_id", "city_id", "district_id"}) {
                JsonObject r = store.find("regions", Store.str(address, field));
                if (r != null) {
                    region.append(Store.str(r, "name"));
                }
            }
            body.append("<div class=\"box\"><b>").append(esc(Store.str(address, "consignee"))).append("</b> ")
                    .append(esc(Store.str(address, "phone")))
                    .append(Store.bool(address, "is_default") ? " <span class=\"tag\">默认</span>" : "")
                    .append("<br>").append(esc(region.toString())).append(esc(Store.str(address, "address")))
                    .append("</div>");
        }
        return new Page("收货地址", body.toString());
    }

    /** The user's messages; showing them marks them read. */
    private Page notifications(JsonObject user) {
        List<JsonObject> unread = unreadMessages(user);
        StringBuilder body = new StringBuilder("<h1>消息通知</h1>");
        List<JsonObject> messages = myMessages(user);
        if (messages.isEmpty()) {
            body.append("<p class=\"empty\">暂无消息</p>");
        }
        for (JsonObject message : messages) {
            body.append("<div class=\"box\">").append(unread.contains(message) ? "<span class=\"tag\">新</span> " : "")
                    .append("<b>").append(esc(Store.str(message, "title"))).append("</b><br>")
                    .append(esc(Store.str(message, "content")));
            if (message.has("goods_id")) {
                body.append("<br><a class=\"price\" href=\"")
                        .append(link("product/" + enc("products/" + Store.str(message, "goods_id"))))
                        .append("\">查看商品 &gt;</a>");
            }
            body.append("</div>");
        }
        for (JsonObject message : unread) {
            message.getAsJsonArray("read_user_ids").add(Store.intOf(user, "id", 0));
        }
        return new Page("消息通知", body.toString());
    }

    private Page help() {
        StringBuilder body = new StringBuilder("<h1>帮助中心</h1>");
        for (JsonObject topic : store.all("help_topics")) {
            body.append("<div class=\"box\"><b>").append(esc(Store.str(topic, "title"))).append("</b><br>")
                    .append(esc(Store.str(topic, "content"))).append("</div>");
        }
        body.append("<a class=\"btn gray\" href=\"").append(link("chat")).append("\">联系客服</a>");
        return new Page("帮助中心", body.toString());
    }

    private Page support() {
        String body = "<h1>用户支持</h1><div class=\"box\">客服在线时间：每天 9:00-21:00。<br>"
                + "也可以发邮件给我们，我们会尽快回复。</div>"
                + "<a class=\"btn\" href=\"mailto:support@shop.example\">发邮件</a>";
        return new Page("用户支持", body);
    }

    // ---- helpers ----

    private static String link(String route) {
        return SCHEME + "://" + route;
    }

    /** One route segment: percent-encoded UTF-8, spaces as %20. */
    static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static int parseInt(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
