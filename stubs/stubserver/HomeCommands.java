// Stub shop server: native API commands of the home page, help and the shop's own web pages
// (stands in for the real API and web servers).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * {@code Home.getModules}: the home modules of the seed's {@code home_modules} as the app reads
 * them; {@code Help.getList}: the help topics, each with the path of its page. Also the pages on
 * the web host that the native app opens: {@code /help/<id>}, {@code /agreement},
 * {@code /service} (customer service) and {@code /xtj/tutorial}.
 */
final class HomeCommands {

    /** App link of a goods detail page (see the app's UrlRouter). */
    private static final String GOODS_ACTION = "zalmetra://goods?id=";

    private HomeCommands() {
    }

    static void register(NativeApi api) {
        api.on("Home.getModules", req -> homeModules(req.store()));
        api.on("Help.getList", req -> helpList(req.store()));

        ShopServer server = api.server();
        server.route("/help/", request -> {
            JsonObject topic = server.store().find("help_topics", request.path.substring("/help/".length()));
            return topic == null ? ShopServer.Reply.notFound()
                    : ShopServer.Reply.html(page(Store.str(topic, "title"), Store.str(topic, "content")));
        });
        server.route("/agreement", request -> ShopServer.Reply.html(page("用户协议",
                "欢迎使用本商城。注册即表示您同意遵守商城的购物规则与隐私政策。")));
        server.route("/service", request -> ShopServer.Reply.html(page("联系客服",
                "客服工作时间：每天 9:00-21:00。您也可以在“设置 - 吐槽&amp;建议”中留言。")));
        server.route("/xtj/tutorial", request -> ShopServer.Reply.html(page("新手教程",
                "逛首页、选规格、加入购物车、结算付款，四步轻松购物。")));
    }

    /** The modules in seed order; a module of an unknown type is passed on as it is. */
    private static JsonArray homeModules(Store store) {
        JsonArray modules = new JsonArray();
        for (JsonObject seed : store.all("home_modules")) {
            JsonObject module = new JsonObject();
            String type = Store.str(seed, "type");
            module.addProperty("id", Store.str(seed, "id"));
            module.addProperty("type", type);
            module.addProperty("title", Store.str(seed, "title"));
            module.addProperty("action", Store.str(seed, "action"));
            module.addProperty("bottom_line", 1);
            if ("banner".equals(type)) {
                module.addProperty("ratio", 2.0);
                JsonArray items = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject banner = new JsonObject();
                    banner.addProperty("image_url", Store.str(item, "image"));
                    banner.addProperty("title", Store.str(item, "title"));
                    banner.addProperty("action", Store.str(item, "action"));
                    items.add(banner);
                }
                module.add("items", items);
            } else if ("time_limit".equals(type)) {
                JsonArray goods = new JsonArray();
                long remain = 0;
                for (JsonElement id : seed.getAsJsonArray("goods_ids")) {
                    JsonObject g = store.find("goods", id.getAsString());
                    if (g == null || !Store.bool(g, "is_promote")) {
                        continue;
                    }
                    long left = g.get("promote_end").getAsLong() - Store.now();
                    remain = remain == 0 ? left : Math.min(remain, left);
                    goods.add(goodsJson(store, g, GOODS_ACTION + Store.str(g, "id")));
                }
                module.addProperty("remain_time", Math.max(remain, 0));
                module.add("goods", goods);
            } else if ("goods_list".equals(type)) {
                JsonArray goods = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("items")) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject g = store.find("goods", Store.str(item, "goods_id"));
                    if (g != null) {
                        goods.add(goodsJson(store, g, Store.str(item, "action")));
                    }
                }
                module.add("goods", goods);
            }
            modules.add(module);
        }
        return modules;
    }

    /** A goods as the app's lists read it; a running promotion gives its price and discount. */
    private static JsonObject goodsJson(Store store, JsonObject g, String action) {
        boolean promote = Store.bool(g, "is_promote") && g.has("promote_end")
                && g.get("promote_end").getAsLong() > Store.now();
        String price = promote ? Store.str(g, "promote_price") : Store.str(g, "shop_price");
        double market = Store.num(g, "market_price");
        JsonObject goods = new JsonObject();
        goods.addProperty("goods_id", Store.str(g, "id"));
        goods.addProperty("goods_name", Store.str(g, "name"));
        JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
        goods.addProperty("brand_name", Store.str(brand, "name"));
        goods.addProperty("price", price);
        goods.addProperty("shop_price", price);
        goods.addProperty("market_price", Store.str(g, "market_price"));
        goods.addProperty("discount", market > 0 && promote
                ? String.format(Locale.ROOT, "%.1f", Double.parseDouble(price) * 10 / market) : "");
        goods.addProperty("stock", Store.intOf(g, "stock", 0));
        JsonObject image = new JsonObject();
        JsonArray photos = g.getAsJsonArray("photos");
        String photo = photos == null || photos.size() == 0 ? "" : photos.get(0).getAsString();
        image.addProperty("url", photo);
        image.addProperty("thumb_url", photo);
        goods.add("image", image);
        goods.addProperty("action", action);
        return goods;
    }

    /** The help topics in seed order: id, title and the path of the topic's page. */
    private static JsonArray helpList(Store store) {
        JsonArray list = new JsonArray();
        for (JsonObject topic : store.all("help_topics")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Store.str(topic, "id"));
            item.addProperty("title", Store.str(topic, "title"));
            item.addProperty("path", "/help/" + Store.str(topic, "id"));
            list.add(item);
        }
        return list;
    }

    /** A plain page with a title and one paragraph (text is written as HTML). */
    private static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text
                + "</p></body></html>";
    }
}
