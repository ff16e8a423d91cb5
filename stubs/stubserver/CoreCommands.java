// Stub shop server: native API commands of the app's start and uploads, and the native shop's own
// web pages (stands in for the real API and web servers).
package stubserver;

import static stubserver.ShopServer.escape;
import static stubserver.ShopServer.html;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * {@code App.config}: the config the app reads at start (splash ad, start-up notice, pop-up image,
 * order notice, limits), from the seed's "startup" object. {@code Upload.image}: keeps a picture
 * and answers its url. The pages under {@code /m/} are the native shop's web pages (agreement,
 * help, goods description...), opened by the app in its web view.
 */
final class CoreCommands {
    private CoreCommands() {
    }

    static void register(NativeApi api) {
        api.on("App.config", CoreCommands::config);
        api.on("Upload.image", req -> {
            ShopServer.Upload file = req.file("file");
            if (file == null) {
                throw new ApiError(1, "缺少参数: file");
            }
            String url = req.store().saveUpload(file.fileName, file.bytes);
            JsonObject data = new JsonObject();
            data.addProperty("url", url);
            data.addProperty("key", url.substring(url.lastIndexOf('/') + 1));
            return data;
        });
        api.server().route("/m/", request -> page(api.store(), request));
    }

    private static JsonObject config(Req req) {
        Store store = req.store();
        JsonObject startup = store.object("startup");
        JsonObject data = new JsonObject();

        JsonObject splash = new JsonObject();
        splash.addProperty("image_url", Store.str(startup, "splash_image"));
        splash.addProperty("action", Store.str(startup, "splash_action"));
        data.add("splash", splash);

        JsonObject notice = startup.getAsJsonObject("notice");
        if (notice != null && Store.bool(notice, "show")) {
            data.add("startup_notice", notice);
        }
        JsonObject alert = startup.getAsJsonObject("alert_image");
        if (alert != null && !Store.str(alert, "image_url").isEmpty()) {
            JsonObject image = alert.deepCopy();
            image.addProperty("link", Store.str(alert, "action"));
            data.add("alert_image", image);
        }
        JsonObject orderNotice = startup.getAsJsonObject("order_notice");
        if (orderNotice != null) {
            data.add("order_notice", orderNotice);
        }
        for (String key : new String[]{"comment_switch", "customs_price_limit", "single_goods_max_num",
                "id_card_photo_level", "id_photo_mode"}) {
            if (startup.has(key)) {
                data.add(key, startup.get(key));
            }
        }

        // a message for everyone (user_id 0) or for the user that the user has not read
        JsonObject user = req.user();
        boolean unread = false;
        if (user != null) {
            String userId = Store.str(user, "id");
            for (JsonObject message : store.all("messages")) {
                String to = Store.str(message, "user_id");
                JsonArray readers = message.getAsJsonArray("read_user_ids");
                boolean read = false;
                for (JsonElement reader : readers == null ? new JsonArray() : readers) {
                    read |= reader.getAsString().equals(userId);
                }
                unread |= !read && (to.equals("0") || to.equals(userId));
            }
        }
        data.addProperty("has_new_message", unread ? 1 : 0);
        return data;
    }

    /** The native shop's web pages. */
    private static ShopServer.Reply page(Store store, ShopServer.Request request) {
        switch (request.path) {
            case "/m/agreement":
                return html("用户协议", "<p>欢迎使用示例商店。注册或使用本应用即表示你同意遵守本协议。</p>"
                        + "<p>你应妥善保管账号和密码；商品价格、库存以下单时页面显示为准。</p>");
            case "/m/protocol":
                return html("注册协议", "<p>注册时请填写真实的手机号码，一个手机号码只能注册一个账号。</p>");
            case "/m/service":
                return html("联系客服", "<p>客服时间：每天 9:00 - 21:00</p><p>客服电话：400-000-0000</p>");
            case "/m/logistics":
                return html("关于物流", "<p>订单付款后 48 小时内发货，发货后可在订单详情中查看物流。</p>");
            case "/m/xtj/tutorial":
                return html("购物教程", "<ol><li>挑选商品，选好规格加入购物车</li><li>在购物车中结算并填写收货地址</li>"
                        + "<li>选择支付方式完成付款</li><li>在“我的订单”中查看物流和评价</li></ol>");
            case "/m/goods/desc": {
                JsonObject goods = store.find("goods", request.param("goods_id"));
                if (goods == null) {
                    return ShopServer.Reply.notFound();
                }
                StringBuilder body = new StringBuilder("<p>").append(escape(Store.str(goods, "description"))).append("</p>");
                JsonArray photos = goods.getAsJsonArray("photos");
                for (JsonElement photo : photos == null ? new JsonArray() : photos) {
                    body.append("<img style=\"width:100%\" src=\"").append(store.url(photo.getAsString())).append("?w=640\">");
                }
                return html(Store.str(goods, "name"), body.toString());
            }
            case "/m/help": {
                JsonObject topic = store.find("help_topics", request.param("id"));
                if (topic == null) {
                    return ShopServer.Reply.notFound();
                }
                return html(Store.str(topic, "title"), "<p>" + escape(Store.str(topic, "content")) + "</p>");
            }
            default:
                return ShopServer.Reply.notFound();
        }
    }

}
