// Stub shop server: native API commands of the user's messages, push settings and order shares, and
// the shop's web pages that talk to the app through its JS bridge (stands in for the real API and
// web servers).
package stubserver;

import static stubserver.ShopServer.escape;
import static stubserver.ShopServer.html;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages: the seed's "message_types" (grouped by "group") and "messages" (a message is for one
 * user, or for everyone when its user_id is 0; read_user_ids names who has read it). The app
 * numbers the kinds: system 1, fans 11, comment 12, praise 13, arrival 21, goods 22.
 * {@code Message.getTypes}, {@code Message.getList} (type, cursor = id of the last message the app
 * has, "0" or none for the newest, size), {@code Message.markRead} (type), {@code Message.markAllRead}.
 *
 * <p>Push settings: one switch per kind of message, on unless the user turned it off (kept in
 * "push_settings": user_id, type_id, state). {@code Message.getPushSetting},
 * {@code Message.setPushSetting} (id, state 0/1).
 *
 * <p>{@code Share.createShareByOrder}: the share of a paid order (order_id), which links to the
 * order's share page. The pages under {@code /h5/} are opened in the app's ShoppingWebActivity and
 * call its bridge {@code window.ZalmetraJsObject} (buy, _wd_getAppInfo, _wd_initShare) and its
 * links {@code zalmetra://webview/...}: the order's share page, and the web sign-in.
 */
final class MessageCommands {

    /** The app's numbers of the kinds of messages, by the seed's names. */
    private static final Map<String, Integer> TYPE_CODES = new LinkedHashMap<>();

    static {
        TYPE_CODES.put("system", 1);
        TYPE_CODES.put("fans", 11);
        TYPE_CODES.put("comment", 12);
        TYPE_CODES.put("praise", 13);
        TYPE_CODES.put("arrival", 21);
        TYPE_CODES.put("goods", 22);
    }

    private static final int MAX_PAGE_SIZE = 50;

    private MessageCommands() {
    }

    static void register(NativeApi api) {
        api.on("Message.getTypes", MessageCommands::types);
        api.on("Message.getList", MessageCommands::list);
        api.on("Message.markRead", req -> {
            JsonObject user = req.requireUser();
            String type = typeName(req.intParam("type", -1));
            for (JsonObject message : messagesOf(req.store(), user)) {
                if (Store.matches(message, "type", type)) {
                    markRead(message, user);
                }
            }
            return null;
        });
        api.on("Message.markAllRead", req -> {
            JsonObject user = req.requireUser();
            for (JsonObject message : messagesOf(req.store(), user)) {
                markRead(message, user);
            }
            return null;
        });
        api.on("Message.getPushSetting", MessageCommands::pushSettings);
        api.on("Message.setPushSetting", MessageCommands::setPushSetting);
        api.on("Share.createShareByOrder", MessageCommands::orderShare);
        api.server().route("/h5/", request -> page(api.store(), request));
    }

    // ---- messages ----

    /** The kinds in groups, each with its unread count and the link of its list. */
    private static Object types(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        List<JsonObject> messages = messagesOf(req.store(), user);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject type : req.store().all("message_types")) {
            int unread = 0;
            for (JsonObject message : messages) {
                if (Store.matches(message, "type", Store.str(type, "type")) && !isRead(message, user)) {
                    unread++;
                }
            }
            JsonObject cell = new JsonObject();
            cell.addProperty("name", Store.str(type, "name"));
            cell.addProperty("unread_count", unread);
            cell.addProperty("url", Store.str(type, "route"));
            groups.computeIfAbsent(Store.str(type, "group"), g -> new JsonArray()).add(cell);
        }
        JsonArray data = new JsonArray();
        for (JsonArray group : groups.values()) {
            data.add(group);
        }
        return data;
    }

    /** A page of one kind, newest first, after the cursor. */
    private static Object list(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        Store store = req.store();
        String type = typeName(req.intParam("type", -1));
        int cursor = req.intParam("cursor", 0);
        int size = Math.min(Math.max(req.intParam("size", 20), 1), MAX_PAGE_SIZE);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : messagesOf(store, user)) {
            if (Store.matches(message, "type", type)
                    && (cursor <= 0 || Store.intOf(message, "id", 0) < cursor)) {
                messages.add(message);
            }
        }
        messages.sort(Comparator.comparingInt((JsonObject m) -> Store.intOf(m, "id", 0)).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject message : messages.subList(0, Math.min(size, messages.size()))) {
            page.add(messageJson(store, message, user));
        }
        return page;
    }

    /** A message as the list of its kind reads it. */
    private static JsonObject messageJson(Store store, JsonObject message, JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Store.str(message, "id"));
        json.addProperty("title", Store.str(message, "title"));
        json.addProperty("content", Store.str(message, "content"));
        json.addProperty("action", Store.str(message, "action"));
        json.addProperty("created_at", Store.intOf(message, "created_at", 0));
        JsonObject from = store.user(Store.str(message, "from_user_id"));
        if (from != null) {
            json.add("user", senderJson(store, from, user));
        }
        JsonObject diary = store.find("diaries", Store.str(message, "diary_id"));
        if (diary != null) {
            JsonArray images = diary.getAsJsonArray("images");
            json.addProperty("diary_image", images == null || images.size() == 0 ? ""
                    : Store.str(images.get(0).getAsJsonObject(), "url"));
            if (Store.str(message, "action").isEmpty()) {
                json.addProperty("action", "zalmetra://diary?id=" + Store.str(diary, "id"));
            }
        }
        JsonObject goods = store.find("goods", Store.str(message, "goods_id"));
        if (goods != null) {
            json.add("goods", goodsJson(goods));
        }
        return json;
    }

    /** Who sent a message (commenter, liker, follower), and whether the user follows them. */
    private static JsonObject senderJson(Store store, JsonObject sender, JsonObject user) {
        String id = Store.str(sender, "id");
        JsonObject json = new JsonObject();
        json.addProperty("user_id", id);
        json.addProperty("nickname", Store.str(sender, "nickname"));
        json.addProperty("avatar", Store.str(sender, "avatar"));
        boolean followed = !store.where("follows", f -> Store.matches(f, "user_id", Store.str(user, "id"))
                && Store.matches(f, "follow_user_id", id)).isEmpty();
        json.addProperty("is_followed", followed ? 1 : 0);
        return json;
    }

    /** The goods of a message: on sale while it is in the catalogue, with its current price. */
    private static JsonObject goodsJson(JsonObject goods) {
        boolean promote = Store.promoting(goods);
        JsonObject json = new JsonObject();
        json.addProperty("goods_id", Store.str(goods, "id"));
        json.addProperty("goods_name", Store.str(goods, "name"));
        json.addProperty("image", Store.firstPhoto(goods));
        json.addProperty("price", Store.str(goods, promote ? "promote_price" : "shop_price"));
        json.addProperty("stock", Store.intOf(goods, "stock", 0));
        json.addProperty("on_sale", 1);
        json.addProperty("url", "zalmetra://goods?id=" + Store.str(goods, "id"));
        return json;
    }

    /** The messages the user gets: the user's own and those for everyone. */
    private static List<JsonObject> messagesOf(Store store, JsonObject user) {
        String id = Store.str(user, "id");
        return store.where("messages", m -> Store.matches(m, "user_id", 0) || Store.matches(m, "user_id", id));
    }

    private static boolean isRead(JsonObject message, JsonObject user) {
        JsonArray readers = message.getAsJsonArray("read_user_ids");
        if (readers != null) {
            for (JsonElement reader : readers) {
                if (reader.getAsString().equals(Store.str(user, "id"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void markRead(JsonObject message, JsonObject user) {
        if (isRead(message, user)) {
            return;
        }
        JsonArray readers = message.getAsJsonArray("read_user_ids");
        if (readers == null) {
            readers = new JsonArray();
            message.add("read_user_ids", readers);
        }
        readers.add(Store.intOf(user, "id", 0));
    }

    /** The seed's name of a kind by the app's number; ApiError for an unknown number. */
    private static String typeName(int code) throws ApiError {
        for (Map.Entry<String, Integer> e : TYPE_CODES.entrySet()) {
            if (e.getValue() == code) {
                return e.getKey();
            }
        }
        throw new ApiError(1, "消息类型错误");
    }

    // ---- push settings ----

    /** One switch per kind of message, in the order of the message centre. */
    private static Object pushSettings(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonArray items = new JsonArray();
        for (JsonObject type : req.store().all("message_types")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(type, "id"));
            item.addProperty("name", Store.str(type, "name"));
            JsonObject setting = pushSetting(req.store(), user, Store.str(type, "id"));
            item.addProperty("state", setting == null ? 1 : Store.intOf(setting, "state", 1));
            items.add(item);
        }
        return items;
    }

    private static Object setPushSetting(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        String id = req.need("id");
        int state = req.intParam("state", -1);
        if (req.store().find("message_types", id) == null || (state != 0 && state != 1)) {
            throw new ApiError(1, "参数错误");
        }
        JsonObject setting = pushSetting(req.store(), user, id);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("user_id", Store.intOf(user, "id", 0));
            setting.addProperty("type_id", Integer.parseInt(id));
            req.store().insert("push_settings", setting);
        }
        setting.addProperty("state", state);
        return null;
    }

    private static JsonObject pushSetting(Store store, JsonObject user, String typeId) {
        List<JsonObject> settings = store.where("push_settings",
                s -> Store.matches(s, "user_id", Store.str(user, "id")) && Store.matches(s, "type_id", typeId));
        return settings.isEmpty() ? null : settings.get(0);
    }

    // ---- shares ----

    /** The share of one of the user's orders: its page, with a red packet for the friends. */
    private static Object orderShare(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonObject order = req.store().find("orders", req.need("order_id"));
        if (order == null || !Store.matches(order, "user_id", Store.str(user, "id"))) {
            throw new ApiError(1, "订单不存在");
        }
        JsonObject share = Store.share(req.store().url("/h5/share/order?order_id=" + Store.str(order, "id")),
                "我在商城买到了好东西，送你一个红包", "好友点开即可领取红包，下单立减。", "/img/share_order_cash.png");
        share.addProperty("activity_src", "order_share");
        return share;
    }

    // ---- web pages with the app's bridge ----

    /** The pages under /h5/. */
    private static ShopServer.Reply page(Store store, ShopServer.Request request) {
        switch (request.path) {
            case "/h5/share/order":
                return orderSharePage(store, request);
            case "/h5/sign":
                return "POST".equals(request.method) ? signIn(store, request) : signPage(request.param("back"), "");
            default:
                return ShopServer.Reply.notFound();
        }
    }

    /**
     * The share page of an order: the goods of the order, each with a buy button (bridge buy), a
     * sign-in link for a visitor (bridge _wd_getAppInfo tells), and the share the app's share
     * button sends (bridge _wd_initShare, called when the page is loaded).
     */
    private static ShopServer.Reply orderSharePage(Store store, ShopServer.Request request) {
        JsonObject order = store.find("orders", request.param("order_id"));
        if (order == null) {
            return ShopServer.Reply.notFound();
        }
        String title = "好友送你一个红包";
        StringBuilder body = new StringBuilder("<p>好友在商城下单啦，登录即可领取红包，下单立减。</p><ul>");
        for (JsonObject goods : orderGoods(store, order)) {
            JsonObject g = goodsJson(goods);
            body.append("<li>").append(escape(Store.str(g, "goods_name"))).append(" ¥").append(Store.str(g, "price"))
                    .append(" <button onclick=\"buy('").append(Store.str(g, "goods_id")).append("')\">去购买</button></li>");
        }
        String url = store.url("/h5/share/order?order_id=" + Store.str(order, "id"));
        body.append("</ul><p id=\"sign\"><a href=\"").append(escape(store.url("/h5/sign?back=" + encode(url))))
                .append("\">登录领取红包</a></p>")
                .append("<p><a href=\"zalmetra://webview/close\">关闭</a></p>")
                .append("<script>var app=window.ZalmetraJsObject;")
                .append("function buy(id){if(app){app.buy(id);}}")
                .append("if(app){var info=JSON.parse(app._wd_getAppInfo());")
                .append("if(info.user_id){document.getElementById('sign').style.display='none';}")
                .append("app._wd_initShare(").append(js(url)).append(',').append(js(title)).append(',')
                .append(js("好友点开即可领取红包，下单立减。")).append(',')
                .append(js(store.url("/img/share_order_cash.png"))).append(");}</script>");
        return html(title, body.toString());
    }

    /** The goods of an order's lines that are still in the catalogue. */
    private static List<JsonObject> orderGoods(Store store, JsonObject order) {
        List<JsonObject> goods = new ArrayList<>();
        JsonArray lines = order.getAsJsonArray("goods");
        for (JsonElement line : lines == null ? new JsonArray() : lines) {
            JsonObject g = line.isJsonObject() ? store.find("goods", Store.str(line.getAsJsonObject(), "goods_id")) : null;
            if (g != null) {
                goods.add(g);
            }
        }
        return goods;
    }

    /**
     * The web sign-in: phone and password, or WeChat / Weibo through the app
     * (zalmetra://webview/xtj_auth). back is the page to return to.
     */
    private static ShopServer.Reply signPage(String back, String error) {
        String hidden = back == null ? "" : "<input type=\"hidden\" name=\"back\" value=\"" + escape(back) + "\">";
        return html("登录", (error.isEmpty() ? "" : "<p style=\"color:#ff4040\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"/h5/sign\">" + hidden
                + "<p><input name=\"phone\" type=\"tel\" placeholder=\"手机号\"></p>"
                + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form>"
                + "<p><a href=\"zalmetra://webview/xtj_auth?type=weixin\">微信登录</a> "
                + "<a href=\"zalmetra://webview/xtj_auth?type=weibo\">微博登录</a></p>");
    }

    /**
     * Signs in with phone and password: the answer hands the session to the app
     * (zalmetra://webview/xtj_sign_success?data={token, user_info}), then goes back.
     */
    private static ShopServer.Reply signIn(Store store, ShopServer.Request request) {
        String back = request.param("back");
        JsonObject user = store.login(request.param("phone"), request.param("password"));
        if (user == null) {
            return signPage(back, "手机号或密码错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", store.newSession(Store.str(user, "id")));
        data.add("user_info", AccountCommands.userInfo(store, user));
        String success = "zalmetra://webview/xtj_sign_success?data=" + encode(store.absolute(data).toString());
        String next = back == null || back.isEmpty() ? ""
                : "setTimeout(function(){location.replace(" + js(back) + ");},500);";
        return html("登录成功", "<p>登录成功</p><p><a id=\"done\" href=\"" + escape(success) + "\">返回</a></p>"
                + "<script>location.href=document.getElementById('done').href;" + next + "</script>");
    }

    /** A JavaScript string literal. */
    private static String js(String text) {
        return new JsonPrimitive(text).toString().replace("<", "\\u003c");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
