// Stub shop server: native API commands of the home page and help (stands in for the real API server).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * {@code Home.getModules}: the home modules of the seed's {@code home_modules} as the app reads
 * them; {@code Help.getList}: the help topics, each with the path of its page on the web host
 * (served by {@link CoreCommands}).
 */
final class HomeCommands {

    /** App link of a goods detail page (see the app's UrlRouter). */
    private static final String GOODS_ACTION = "zalmetra://goods?id=";

    private HomeCommands() {
    }

    static void register(NativeApi api) {
        api.on("Home.getModules", req -> homeModules(req.store()));
        api.on("Help.getList", req -> helpList(req.store()));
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
                    if (Store.promoting(g)) {
                        long left = g.get("promote_end").getAsLong() - Store.now();
                        remain = remain == 0 ? left : Math.min(remain, left);
                    }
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
        boolean promote = Store.promoting(g);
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
        JsonObject image = Store.image(Store.firstPhoto(g));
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
            item.addProperty("path", "/m/help?id=" + Store.str(topic, "id"));
            list.add(item);
        }
        return list;
    }
}
