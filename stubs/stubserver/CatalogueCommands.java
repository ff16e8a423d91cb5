// Stub shop server: native API commands of the catalogue (stands in for the real API server): goods
// lists, categories, brands, search, goods detail and options, favourites, promotions, card pages
// and discovery articles.
package stubserver;

import static stubserver.ShopServer.escape;
import static stubserver.ShopServer.html;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Everything is computed from the seed's catalogue ("categories", "brands", "goods" with their
 * "skus") and its promotions ("magazines", "subjects", "seckill_groups", "cards", "articles").
 * A goods with SKUs is a family: each SKU is bought under its own id (the SKU ids do not clash
 * with goods ids), and the family's {@code attr_id} is the goods id. Favourites live in the
 * collection "collects" ({@code user_id}, {@code goods_id}, {@code arrival_notice}).
 * The time of a promotion counts from the server's start.
 */
final class CatalogueCommands {

    /** App link of a goods detail page (see the app's UrlRouter). */
    private static final String GOODS_LINK = "zalmetra://goods?id=";
    /** The price ranges of the search filter, in yuan; 0 as max means no upper end. */
    private static final int[][] PRICE_RANGES = {{0, 100}, {100, 200}, {200, 300}, {300, 500}, {500, 0}};
    /** Code of a goods that is gone (the detail page closes). */
    private static final int GOODS_GONE = 3202;

    private CatalogueCommands() {
    }

    static void register(NativeApi api) {
        api.on("Category.getAllCatsV2", req -> categoryTree(req.store()));
        api.on("Brand.getList", req -> {
            JsonArray brands = new JsonArray();
            for (JsonObject brand : req.store().all("brands")) {
                brands.add(brandJson(req.store(), brand));
            }
            return brands;
        });

        api.on("Search.goods", req -> page(req, flagged(req, search(req, true, true, true))));
        api.on("Search.result", CatalogueCommands::searchResult);
        api.on("Search.hotKeywords", req -> req.store().get("hot_keywords"));
        api.on("Search.suggest", CatalogueCommands::suggest);
        api.on("Search.getCategoryOptions", req -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject g : flagged(req, search(req, false, true, true))) {
                ids.add(Store.str(g, "cat_id"));
            }
            JsonArray options = new JsonArray();
            for (String id : ids) {
                JsonObject category = req.store().find("categories", id);
                JsonObject option = new JsonObject();
                option.addProperty("cat_id", id);
                option.addProperty("cat_name", Store.str(category, "name"));
                options.add(option);
            }
            return options;
        });
        api.on("Search.getBrandOptions", req -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JsonObject g : flagged(req, search(req, true, false, true))) {
                ids.add(Store.str(g, "brand_id"));
            }
            JsonArray options = new JsonArray();
            for (String id : ids) {
                options.add(brandJson(req.store(), req.store().find("brands", id)));
            }
            return options;
        });
        api.on("Search.getPriceRangeOptions", req -> {
            List<JsonObject> found = flagged(req, search(req, true, true, false));
            JsonArray options = new JsonArray();
            for (int[] range : PRICE_RANGES) {
                if (found.stream().anyMatch(g -> inRange(currentPrice(g), range[0], range[1]))) {
                    JsonObject option = new JsonObject();
                    option.addProperty("min", range[0]);
                    option.addProperty("max", range[1]);
                    options.add(option);
                }
            }
            return options;
        });

        api.on("Goods.getDetailByGoodsIdV5", CatalogueCommands::detail);
        api.on("Goods.getAttrOption", req -> {
            JsonObject goods = family(req.store(), req.param("attr_id", req.need("goods_id")));
            if (goods == null) {
                throw new ApiError(GOODS_GONE, "商品不存在或已下架");
            }
            JsonArray skus = new JsonArray();
            for (JsonElement sku : skusOf(goods)) {
                skus.add(skuJson(req.store(), goods, sku.getAsJsonObject()));
            }
            return skus;
        });

        api.on("Collect.add", req -> {
            JsonObject user = req.requireUser();
            JsonObject goods = family(req.store(), req.need("goods_id"));
            if (goods == null) {
                throw new ApiError(GOODS_GONE, "商品不存在或已下架");
            }
            JsonObject collect = collectOf(req.store(), user, goods);
            if (collect == null) {
                collect = new JsonObject();
                collect.addProperty("user_id", Store.str(user, "id"));
                collect.addProperty("goods_id", Store.str(goods, "id"));
                collect.addProperty("arrival_notice", 0);
                collect.addProperty("created_at", Store.now());
                req.store().insert("collects", collect);
            }
            if ("1".equals(req.param("is_arrival_notice"))) {
                collect.addProperty("arrival_notice", 1);
            }
            JsonObject data = new JsonObject();
            data.addProperty("collect_count", collectCount(req.store(), goods));
            return data;
        });
        api.on("Collect.cancel", req -> {
            JsonObject user = req.requireUser();
            String goodsId = req.need("goods_id");
            req.store().removeWhere("collects", c -> Store.matches(c, "user_id", Store.str(user, "id"))
                    && Store.matches(c, "goods_id", goodsId));
            return null;
        });
        api.on("Collect.getList", req -> {
            JsonObject user = req.requireUser();
            List<JsonObject> collects = req.store().where("collects", "user_id", Store.str(user, "id"));
            collects.sort(Comparator.comparingLong((JsonObject c) -> c.get("created_at").getAsLong()).reversed()
                    .thenComparing(Comparator.comparingInt((JsonObject c) -> Store.intOf(c, "id", 0)).reversed()));
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject collect : collects) {
                JsonObject g = req.store().find("goods", Store.str(collect, "goods_id"));
                if (g != null) {
                    goods.add(g);
                }
            }
            return page(req, goods);
        });

        api.on("Promote.getTimeLimitGoods", req -> {
            List<JsonObject> goods = req.store().where("goods", Store::promoting);
            goods.sort(Comparator.comparingLong(g -> g.get("promote_end").getAsLong()));
            return page(req, goods);
        });
        api.on("Seckill.getGroups", CatalogueCommands::seckillGroups);
        api.on("Subject.getList", req -> {
            JsonArray subjects = new JsonArray();
            for (JsonObject subject : req.store().all("subjects")) {
                if (endOf(subject) > Store.now()) {
                    subjects.add(subjectJson(req.store(), subject));
                }
            }
            return subjects;
        });
        api.on("Subject.getGoods", req -> {
            JsonObject subject = req.store().find("subjects", req.need("topic_id"));
            if (subject == null) {
                throw new ApiError(1, "专题不存在");
            }
            JsonObject data = new JsonObject();
            data.add("subject", subjectJson(req.store(), subject));
            data.add("goods", goodsList(req, subject.getAsJsonArray("goods_ids")));
            return data;
        });
        api.on("Magazine.getMagazineGoodsList", req -> {
            JsonObject magazine = req.store().find("magazines", req.need("magazine_id"));
            if (magazine == null) {
                throw new ApiError(1, "杂志不存在");
            }
            JsonObject data = magazineJson(magazine);
            data.add("goods", goodsList(req, magazine.getAsJsonArray("goods_ids")));
            return data;
        });
        api.on("PageCard.index", CatalogueCommands::card);
        api.on("Discover.getDetail", CatalogueCommands::article);

        api.server().route("/m/goods/comments", request -> comments(api.store(), request.param("goods_id")));
        api.server().route("/m/share/", request -> sharedPage(api.store(), request));
    }

    // ---- categories and brands ----

    private static JsonArray categoryTree(Store store) {
        JsonArray tree = new JsonArray();
        for (JsonObject top : store.where("categories", "parent_id", 0)) {
            JsonObject node = categoryJson(top);
            JsonArray children = new JsonArray();
            for (JsonObject child : store.where("categories", "parent_id", Store.str(top, "id"))) {
                children.add(categoryJson(child));
            }
            node.add("children", children);
            tree.add(node);
        }
        return tree;
    }

    private static JsonObject categoryJson(JsonObject category) {
        JsonObject json = new JsonObject();
        json.addProperty("cat_id", Store.str(category, "id"));
        json.addProperty("cat_name", Store.str(category, "name"));
        json.addProperty("image", Store.str(category, "image"));
        return json;
    }

    private static JsonObject brandJson(Store store, JsonObject brand) {
        JsonObject json = new JsonObject();
        String id = Store.str(brand, "id");
        json.addProperty("brand_id", id);
        json.addProperty("brand_name", Store.str(brand, "name"));
        json.addProperty("logo", Store.str(brand, "logo"));
        json.addProperty("country", Store.str(brand, "country"));
        json.addProperty("description", Store.str(brand, "description"));
        json.addProperty("goods_count", store.where("goods", "brand_id", id).size());
        json.addProperty("url", "zalmetra://brand?id=" + id + "&name=" + encode(Store.str(brand, "name")));
        return json;
    }

    // ---- search ----

    /**
     * The goods that match the request's keywords (every word in the name, brand or category) and,
     * where asked, its category (or a sub-category of it), brand and price range; in the order
     * of sort_type.
     */
    private static List<JsonObject> search(Req req, boolean byCategory, boolean byBrand, boolean byPrice) {
        Store store = req.store();
        String text = req.param("keywords", req.param("keyword", "")).trim().toLowerCase(Locale.ROOT);
        String catId = req.param("cat_id", "");
        String brandId = req.param("brand_id", "");
        int min = req.intParam("price_min", 0);
        int max = req.intParam("price_max", 0);
        Predicate<JsonObject> test = g -> {
            JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
            JsonObject category = store.find("categories", Store.str(g, "cat_id"));
            String words = (Store.str(g, "name") + " " + Store.str(brand, "name") + " " + Store.str(category, "name"))
                    .toLowerCase(Locale.ROOT);
            for (String word : text.split("\\s+")) {
                if (!word.isEmpty() && !words.contains(word)) {
                    return false;
                }
            }
            if (byCategory && !catId.isEmpty() && !Store.matches(g, "cat_id", catId)
                    && !Store.matches(category, "parent_id", catId)) {
                return false;
            }
            if (byBrand && !brandId.isEmpty() && !Store.matches(g, "brand_id", brandId)) {
                return false;
            }
            return !byPrice || (min == 0 && max == 0) || inRange(currentPrice(g), min, max);
        };
        List<JsonObject> found = store.where("goods", test);
        Comparator<JsonObject> byId = Comparator.comparingInt(g -> Store.intOf(g, "id", 0));
        switch (req.param("sort_type", "general")) {
            case "sales":
                found.sort(Comparator.comparingInt((JsonObject g) -> Store.intOf(g, "sales", 0)).reversed().thenComparing(byId));
                break;
            case "price_asc":
                found.sort(Comparator.comparingDouble(CatalogueCommands::currentPrice).thenComparing(byId));
                break;
            case "price_desc":
                found.sort(Comparator.comparingDouble(CatalogueCommands::currentPrice).reversed().thenComparing(byId));
                break;
            default:
                found.sort(byId);
                break;
        }
        return found;
    }

    /** The goods found, kept to the hot (is_hot), popular (is_popular) or new (is_new) ones where asked. */
    private static List<JsonObject> flagged(Req req, List<JsonObject> found) {
        if ("1".equals(req.param("is_hot"))) {
            found.removeIf(g -> Store.intOf(g, "sales", 0) < 200);
        }
        if ("1".equals(req.param("is_popular"))) {
            found.removeIf(g -> Store.intOf(g, "sales", 0) < 500);
        }
        if ("1".equals(req.param("is_new"))) {
            List<JsonObject> newest = new ArrayList<>(req.store().all("goods"));
            newest.sort(Comparator.comparingLong((JsonObject g) -> g.get("created_at").getAsLong()).reversed());
            List<JsonObject> kept = newest.subList(0, Math.min(6, newest.size()));
            found.removeIf(g -> !kept.contains(g));
        }
        return found;
    }

    private static boolean inRange(double price, int min, int max) {
        return price >= min && (max == 0 || price < max);
    }

    /**
     * The search screen's result: goods (search_type 0 or 1), magazines (2) or posts (3, none are
     * searched here), a page of them, and the brands and categories of the goods found as words
     * that narrow the search.
     */
    private static JsonObject searchResult(Req req) {
        int type = req.intParam("search_type", 0);
        JsonObject data;
        if (type == 2) {
            String text = req.param("keywords", "").trim().toLowerCase(Locale.ROOT);
            List<JsonObject> found = req.store().where("magazines", m -> (Store.str(m, "title") + " "
                    + Store.str(m, "description")).toLowerCase(Locale.ROOT).contains(text));
            data = page(req, found, "magazines", CatalogueCommands::magazineJson);
        } else if (type == 3) {
            data = page(req, new ArrayList<>());
        } else {
            List<JsonObject> found = search(req, true, true, true);
            data = page(req, found);
            Set<String> tags = new LinkedHashSet<>();
            String keywords = req.param("keywords", "");
            for (JsonObject g : found) {
                tags.add(Store.str(req.store().find("brands", Store.str(g, "brand_id")), "name"));
                tags.add(Store.str(req.store().find("categories", Store.str(g, "cat_id")), "name"));
            }
            JsonArray words = new JsonArray();
            for (String tag : tags) {
                if (!tag.isEmpty() && !keywords.contains(tag) && words.size() < 6) {
                    words.add(tag);
                }
            }
            data.add("tags", words);
        }
        data.addProperty("type", type);
        return data;
    }

    /** Goods names and brand names that contain the text (type "brand" or "goods_name": one kind). */
    private static JsonArray suggest(Req req) {
        String text = req.param("keyword", "").trim().toLowerCase(Locale.ROOT);
        String type = req.param("type", "");
        Set<String> words = new LinkedHashSet<>();
        if (!text.isEmpty()) {
            if (!type.equals("goods_name")) {
                for (JsonObject brand : req.store().all("brands")) {
                    if (Store.str(brand, "name").toLowerCase(Locale.ROOT).contains(text)) {
                        words.add(Store.str(brand, "name"));
                    }
                }
            }
            if (!type.equals("brand")) {
                for (JsonObject g : req.store().all("goods")) {
                    if (Store.str(g, "name").toLowerCase(Locale.ROOT).contains(text)) {
                        words.add(Store.str(g, "name"));
                    }
                }
            }
        }
        JsonArray result = new JsonArray();
        words.stream().limit(8).forEach(result::add);
        return result;
    }

    /**
     * One page (page from 1, size 20 unless given) of the goods as {"goods": [...], has_more,
     * total}, written as the lists show them.
     */
    private static JsonObject page(Req req, List<JsonObject> goods) {
        return page(req, goods, "goods", g -> goodsJson(req, g));
    }

    /** One page of the items as {key: [...], has_more, total}, each written by write. */
    private static JsonObject page(Req req, List<JsonObject> items, String key, Function<JsonObject, JsonObject> write) {
        int size = Math.max(1, req.intParam("size", 20));
        int page = Math.max(1, req.intParam("page", 1));
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            array.add(write.apply(items.get(i)));
        }
        JsonObject data = new JsonObject();
        data.add(key, array);
        data.addProperty("has_more", page * size < items.size());
        data.addProperty("total", items.size());
        return data;
    }

    // ---- goods ----

    private static double currentPrice(JsonObject g) {
        return Store.num(g, Store.promoting(g) ? "promote_price" : "shop_price");
    }

    private static JsonArray skusOf(JsonObject goods) {
        JsonArray skus = goods.getAsJsonArray("skus");
        return skus == null ? new JsonArray() : skus;
    }

    /** The goods of a goods id or of one of its SKU ids, or null. */
    private static JsonObject family(Store store, String id) {
        JsonObject goods = store.find("goods", id);
        if (goods != null) {
            return goods;
        }
        for (JsonObject g : store.all("goods")) {
            for (JsonElement sku : skusOf(g)) {
                if (Store.matches(sku.getAsJsonObject(), "id", id)) {
                    return g;
                }
            }
        }
        return null;
    }

    private static int stockOf(JsonObject goods) {
        if (skusOf(goods).size() == 0) {
            return Store.intOf(goods, "stock", 0);
        }
        int stock = 0;
        for (JsonElement sku : skusOf(goods)) {
            stock += Store.intOf(sku.getAsJsonObject(), "stock", 0);
        }
        return stock;
    }

    private static JsonObject collectOf(Store store, JsonObject user, JsonObject goods) {
        for (JsonObject c : store.where("collects", "user_id", Store.str(user, "id"))) {
            if (Store.matches(c, "goods_id", Store.str(goods, "id"))) {
                return c;
            }
        }
        return null;
    }

    private static int collectCount(Store store, JsonObject goods) {
        return store.where("collects", "goods_id", Store.str(goods, "id")).size();
    }

    /** A goods as the app's lists read it (SIMPLEGOODS). */
    private static JsonObject goodsJson(Req req, JsonObject g) {
        Store store = req.store();
        String id = Store.str(g, "id");
        double price = currentPrice(g);
        double market = Store.num(g, "market_price");
        JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
        JsonObject json = new JsonObject();
        json.addProperty("goods_id", id);
        json.addProperty("attr_id", skusOf(g).size() > 0 ? id : "0");
        json.addProperty("goods_name", Store.str(g, "name"));
        json.addProperty("brand_name", Store.str(brand, "name"));
        json.addProperty("country_name", Store.str(brand, "country"));
        JsonObject image = Store.image(Store.firstPhoto(g));
        json.add("image", image);
        json.addProperty("price", Store.money(price));
        json.addProperty("final_price", Store.money(price));
        json.addProperty("shop_price", Store.str(g, "shop_price"));
        json.addProperty("market_price", Store.str(g, "market_price"));
        json.addProperty("discount", market > 0 && price < market
                ? String.format(Locale.ROOT, "%.1f", price * 10 / market) : "");
        json.addProperty("stock", stockOf(g));
        json.addProperty("order_limit_num", Store.intOf(g, "buy_limit", 0));
        json.addProperty("limit_num", 0);
        JsonArray tags = new JsonArray();
        if (Store.promoting(g)) {
            tags.add("限时特卖");
        }
        JsonObject shipping = store.object("shipping");
        if (price >= Store.num(shipping, "free_over")) {
            tags.add("包邮");
        }
        json.add("tags", tags);
        JsonObject user = req.user();
        json.addProperty("is_collect", user != null && collectOf(store, user, g) != null ? 1 : 0);
        json.addProperty("collect_count", collectCount(store, g));
        json.addProperty("action", GOODS_LINK + id);
        json.addProperty("action_url", GOODS_LINK + id);
        json.addProperty("goods_url", GOODS_LINK + id);
        return json;
    }

    /** One SKU of a goods family (SkuGoods): bought under its own id, with its options. */
    private static JsonObject skuJson(Store store, JsonObject goods, JsonObject sku) {
        JsonObject json = new JsonObject();
        json.addProperty("goods_id", Store.str(sku, "id"));
        json.addProperty("attr_id", Store.str(goods, "id"));
        JsonObject options = sku.getAsJsonObject("attr_options");
        StringBuilder name = new StringBuilder(Store.str(goods, "name"));
        for (String key : options.keySet()) {
            name.append(' ').append(Store.str(options, key));
        }
        json.addProperty("goods_name", name.toString());
        json.addProperty("brand_name", Store.str(store.find("brands", Store.str(goods, "brand_id")), "name"));
        JsonObject image = new JsonObject();
        image.addProperty("url", Store.firstPhoto(goods));
        json.add("image", image);
        json.addProperty("price", Store.str(sku, "price"));
        json.addProperty("shop_price", Store.str(sku, "price"));
        json.addProperty("stock", Store.intOf(sku, "stock", 0));
        json.addProperty("order_limit_num", Store.intOf(goods, "buy_limit", 0));
        json.addProperty("limit_num", 0);
        json.add("attr_options", options);
        return json;
    }

    /** The goods of the ids (given as an array), as the lists show them; unknown ids are left out. */
    private static JsonArray goodsList(Req req, JsonArray ids) {
        JsonArray goods = new JsonArray();
        for (JsonElement id : ids == null ? new JsonArray() : ids) {
            JsonObject g = req.store().find("goods", id.getAsString());
            if (g != null) {
                goods.add(goodsJson(req, g));
            }
        }
        return goods;
    }

    /** The detail page of a goods (or of the family of a SKU id); code 3202 when there is none. */
    private static JsonObject detail(Req req) throws ApiError {
        Store store = req.store();
        JsonObject g = family(store, req.need("goods_id"));
        if (g == null) {
            throw new ApiError(GOODS_GONE, "商品不存在或已下架");
        }
        String id = Store.str(g, "id");
        JsonObject json = goodsJson(req, g);
        JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
        JsonObject category = store.find("categories", Store.str(g, "cat_id"));

        JsonArray names = new JsonArray();
        names.add(Store.str(brand, "name") + " · " + Store.str(brand, "country"));
        names.add(Store.str(g, "name"));
        names.add(Store.str(g, "description"));
        json.add("names", names);
        Set<String> specs = new LinkedHashSet<>();
        for (JsonElement sku : skusOf(g)) {
            specs.addAll(sku.getAsJsonObject().getAsJsonObject("attr_options").keySet());
        }
        json.addProperty("desc", String.join("/", specs));
        json.addProperty("sku_id", specs.isEmpty() ? id : "");
        json.addProperty("current_price", Store.money(currentPrice(g)));
        json.addProperty("remain_time", Store.promoting(g) ? g.get("promote_end").getAsLong() - Store.now() : 0);
        json.addProperty("is_pre_sale", 0);
        json.addProperty("buy_limit", Store.intOf(g, "buy_limit", 0));
        json.addProperty("limit_type", 0);
        json.addProperty("is_signboard", 0);
        json.addProperty("is_on_sale", Store.intOf(g, "on_sale", 1));
        json.add("brand", brandJson(store, brand));

        JsonArray photos = new JsonArray();
        for (JsonElement photo : g.getAsJsonArray("photos")) {
            JsonObject p = new JsonObject();
            p.addProperty("url", photo.getAsString());
            p.addProperty("thumb_url", photo.getAsString());
            photos.add(p);
        }
        json.add("photos", photos);
        json.add("sale_tags", json.get("tags"));
        JsonArray clickTags = new JsonArray();
        JsonObject brandTag = new JsonObject();
        brandTag.addProperty("title", Store.str(brand, "name"));
        brandTag.addProperty("url", brandJson(store, brand).get("url").getAsString());
        clickTags.add(brandTag);
        JsonObject categoryTag = new JsonObject();
        categoryTag.addProperty("title", Store.str(category, "name"));
        categoryTag.addProperty("url", "zalmetra://goods/list?id=" + Store.str(category, "id")
                + "&cat_name=" + encode(Store.str(category, "name")));
        clickTags.add(categoryTag);
        json.add("click_tags", clickTags);

        JsonArray comments = new JsonArray();
        List<JsonObject> goodsComments = store.where("goods_comments", "goods_id", id);
        for (JsonObject c : goodsComments) {
            JsonObject author = store.user(Store.str(c, "user_id"));
            JsonObject comment = new JsonObject();
            comment.addProperty("author_name", Store.str(author, "nickname"));
            comment.addProperty("avatar_url", Store.str(author, "avatar"));
            comment.addProperty("level_image_url", "/img/level_" + Store.str(author, "level") + ".png");
            comment.addProperty("content", Store.str(c, "content"));
            comment.addProperty("time", date(c.get("created_at").getAsLong()));
            comment.addProperty("level", Store.intOf(c, "rank", 5));
            comment.addProperty("praise_count", "0");
            comment.addProperty("is_princess", 0);
            comments.add(comment);
        }
        json.add("comments", comments);
        json.addProperty("comment_count", goodsComments.size());
        json.addProperty("comment_url", store.url("/m/goods/comments?goods_id=" + id));

        json.add("diaries", diariesOf(store, id));
        JsonArray magazines = new JsonArray();
        for (JsonObject m : store.all("magazines")) {
            if (Store.contains(m.getAsJsonArray("goods_ids"), id)) {
                magazines.add(magazineJson(m));
            }
        }
        json.add("magazines", magazines);
        JsonArray articles = new JsonArray();
        for (JsonObject a : store.all("articles")) {
            if (articleGoodsIds(a).contains(id)) {
                JsonObject article = new JsonObject();
                article.addProperty("article_id", Store.str(a, "id"));
                article.addProperty("type", Store.intOf(a, "type", 1));
                article.addProperty("title", Store.str(a, "title"));
                article.addProperty("cover", Store.str(a, "cover"));
                article.addProperty("author_name", Store.str(store.user(Store.str(a, "user_id")), "nickname"));
                article.addProperty("count", Store.str(a, "views") + "人看过");
                articles.add(article);
            }
        }
        json.add("articles", articles);
        JsonArray suggest = new JsonArray();
        for (JsonObject other : store.all("goods")) {
            if (!other.equals(g) && (Store.matches(other, "cat_id", Store.str(g, "cat_id"))
                    || Store.matches(other, "brand_id", Store.str(g, "brand_id")))) {
                suggest.add(goodsJson(req, other));
            }
        }
        json.add("suggest_goods", suggest);
        json.add("share", Store.share(store.url("/m/goods/desc?goods_id=" + id), Store.str(g, "name"),
                Store.str(g, "description"), g.getAsJsonArray("photos").get(0).getAsString()));
        return json;
    }

    /** The diaries whose photos tag the goods, as a diary list reads them (DIARY). */
    private static JsonArray diariesOf(Store store, String goodsId) {
        JsonArray diaries = new JsonArray();
        for (JsonObject d : store.all("diaries")) {
            boolean tagged = false;
            JsonArray images = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("images")) {
                JsonObject image = e.getAsJsonObject();
                for (JsonElement anchor : image.getAsJsonArray("anchors")) {
                    tagged |= Store.matches(anchor.getAsJsonObject(), "goods_id", goodsId);
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("url", Store.str(image, "url"));
                images.add(photo);
            }
            if (!tagged) {
                continue;
            }
            JsonObject user = store.user(Store.str(d, "user_id"));
            JsonObject author = new JsonObject();
            author.addProperty("user_id", Store.str(user, "id"));
            author.addProperty("nickname", Store.str(user, "nickname"));
            author.addProperty("avatar", Store.str(user, "avatar"));
            JsonObject diary = new JsonObject();
            diary.addProperty("diary_id", Store.str(d, "id"));
            diary.addProperty("content", Store.str(d, "content"));
            diary.addProperty("time", date(d.get("created_at").getAsLong()));
            diary.addProperty("action_url", "zalmetra://diary?id=" + Store.str(d, "id"));
            diary.add("author", author);
            diary.add("images", images);
            JsonArray praisers = d.getAsJsonArray("praise_user_ids");
            diary.addProperty("praise_count", praisers == null ? 0 : praisers.size());
            diary.addProperty("comment_count", store.where("diary_comments", "diary_id", Store.str(d, "id")).size());
            diaries.add(diary);
        }
        return diaries;
    }

    // ---- promotions ----

    /** The end of a subject (unix seconds): "hours" after it is first asked for, by the real clock. */
    private static long endOf(JsonObject subject) {
        if (!subject.has("end_time")) {
            subject.addProperty("end_time", System.currentTimeMillis() / 1000 + Store.intOf(subject, "hours", 0) * 3600L);
        }
        return subject.get("end_time").getAsLong();
    }

    private static JsonObject subjectJson(Store store, JsonObject subject) {
        double from = 0;
        for (JsonElement id : subject.getAsJsonArray("goods_ids")) {
            JsonObject g = store.find("goods", id.getAsString());
            if (g != null && (from == 0 || currentPrice(g) < from)) {
                from = currentPrice(g);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("topic_id", Store.str(subject, "id"));
        json.addProperty("title", Store.str(subject, "title"));
        json.addProperty("image_url", Store.str(subject, "image"));
        json.addProperty("price", String.format(Locale.ROOT, "%.0f", Math.floor(from)));
        json.addProperty("description", Store.str(subject, "description"));
        json.addProperty("end_time", endOf(subject));
        return json;
    }

    /**
     * Today's flash-sale sessions: each starts start_minutes after they are first asked for, by the
     * real clock, and lasts minutes; status, start_in and end_in go by now.
     */
    private static JsonArray seckillGroups(Req req) {
        long now = Store.now();
        JsonArray groups = new JsonArray();
        for (JsonObject s : req.store().all("seckill_groups")) {
            if (!s.has("begin_time")) {
                s.addProperty("begin_time", System.currentTimeMillis() / 1000 + Store.intOf(s, "start_minutes", 0) * 60L);
                s.addProperty("end_time", s.get("begin_time").getAsLong() + Store.intOf(s, "minutes", 60) * 60L);
            }
            long begin = s.get("begin_time").getAsLong();
            long end = s.get("end_time").getAsLong();
            int status = now < begin ? 2 : now < end ? 1 : 0;
            JsonObject group = new JsonObject();
            group.addProperty("group_id", Store.str(s, "id"));
            group.addProperty("title", Store.str(s, "title"));
            group.addProperty("status", status);
            group.addProperty("start_in", begin - now);
            group.addProperty("end_in", end - now);
            JsonArray goods = new JsonArray();
            for (JsonElement e : s.getAsJsonArray("goods")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = req.store().find("goods", Store.str(item, "goods_id"));
                if (g == null) {
                    continue;
                }
                JsonObject json = goodsJson(req, g);
                int total = Store.intOf(item, "total", 0);
                int left = total - Store.intOf(item, "sold", 0);
                json.addProperty("price", Store.str(item, "price"));
                json.addProperty("seckill_id", Store.str(s, "id") + "-" + Store.str(g, "id"));
                json.addProperty("remain_per", total == 0 ? 0 : left * 100 / total);
                json.addProperty("sec_desc", "限量" + total + "件");
                json.addProperty("is_remind", 0);
                json.addProperty("status", status);
                json.addProperty("begin_time", begin);
                json.addProperty("end_time", end);
                goods.add(json);
            }
            group.add("goods", goods);
            group.add("share", Store.share(req.store().url("/m/seckill?group=" + Store.str(s, "id")),
                    Store.str(s, "title") + " 场秒杀", "限时秒杀，手慢无！", "/img/seckill_share.png"));
            groups.add(group);
        }
        return groups;
    }

    private static JsonObject magazineJson(JsonObject m) {
        JsonObject json = new JsonObject();
        String id = Store.str(m, "id");
        json.addProperty("magazine_id", id);
        json.addProperty("title", Store.str(m, "title"));
        json.addProperty("issue", Store.str(m, "issue"));
        json.addProperty("cover", Store.str(m, "cover"));
        json.addProperty("description", Store.str(m, "description"));
        json.addProperty("intro_title", Store.str(m, "intro_title"));
        json.addProperty("original_description", Store.str(m, "original_description"));
        json.addProperty("translated_description", Store.str(m, "translated_description"));
        JsonArray ids = m.getAsJsonArray("goods_ids");
        json.addProperty("goods_count", ids == null ? 0 : ids.size());
        json.addProperty("url", "zalmetra://magazine?id=" + id);
        return json;
    }

    /**
     * A card page: with pages, its tabs (each a card page of its own); without, its blocks.
     */
    private static JsonObject card(Req req) throws ApiError {
        Store store = req.store();
        JsonObject card = store.find("cards", req.need("card_id"));
        if (card == null) {
            throw new ApiError(1, "页面不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("title", Store.str(card, "title"));
        data.addProperty("show_cart", Store.intOf(card, "show_cart", 0));
        data.addProperty("show_share", Store.intOf(card, "show_share", 0));
        JsonArray pages = new JsonArray();
        for (JsonElement pageId : card.has("pages") ? card.getAsJsonArray("pages") : new JsonArray()) {
            JsonObject page = store.find("cards", pageId.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("page_id", pageId.getAsString());
            item.addProperty("page_name", Store.str(page, "title"));
            item.addProperty("red_point", Store.intOf(page, "red_point", 0));
            pages.add(item);
        }
        data.add("pages", pages);
        data.add("items", blocks(req, card.getAsJsonArray("items")));
        data.add("share", Store.share(store.url("/m/share/card?id=" + Store.str(card, "id")), Store.str(card, "title"),
                Store.str(card, "title"), "/img/card_share.png"));
        return data;
    }

    /** Text and picture blocks; a picture block carries the goods it shows. */
    private static JsonArray blocks(Req req, JsonArray items) {
        JsonArray blocks = new JsonArray();
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject block = new JsonObject();
            block.addProperty("text", Store.str(item, "text"));
            block.addProperty("image_url", Store.str(item, "image"));
            block.add("goods", goodsList(req, item.getAsJsonArray("goods_ids")));
            blocks.add(block);
        }
        return blocks;
    }

    /** The goods ids an article shows (in its blocks or its cards). */
    private static Set<String> articleGoodsIds(JsonObject article) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : article.has("items") ? article.getAsJsonArray("items") : new JsonArray()) {
            JsonArray goodsIds = e.getAsJsonObject().getAsJsonArray("goods_ids");
            for (JsonElement id : goodsIds == null ? new JsonArray() : goodsIds) {
                ids.add(id.getAsString());
            }
        }
        for (JsonElement e : article.has("goods") ? article.getAsJsonArray("goods") : new JsonArray()) {
            ids.add(Store.str(e.getAsJsonObject(), "goods_id"));
        }
        return ids;
    }

    /**
     * A discovery article: its header and its body, goods cards (type 2: DiscoverGoods, with the
     * author's page) or text and picture blocks (type 1).
     */
    private static JsonObject article(Req req) throws ApiError {
        Store store = req.store();
        JsonObject a = store.find("articles", req.need("article_id"));
        if (a == null) {
            throw new ApiError(1, "文章不存在");
        }
        JsonObject author = store.user(Store.str(a, "user_id"));
        JsonObject data = new JsonObject();
        data.addProperty("title", Store.str(a, "title"));
        data.addProperty("cover", Store.str(a, "cover"));
        data.addProperty("author_name", Store.str(author, "nickname"));
        data.addProperty("author_avatar", Store.str(author, "avatar"));
        data.addProperty("time", date(a.get("created_at").getAsLong()));
        data.addProperty("count", Store.str(a, "views") + "人看过");
        data.addProperty("desc", Store.str(a, "desc"));
        JsonArray cards = new JsonArray();
        for (JsonElement e : a.has("goods") ? a.getAsJsonArray("goods") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = store.find("goods", Store.str(item, "goods_id"));
            if (g == null) {
                continue;
            }
            JsonObject card = goodsJson(req, g);
            card.addProperty("introduce", Store.str(item, "introduce"));
            card.addProperty("author_url", "zalmetra://user?id=" + Store.str(author, "id"));
            cards.add(card);
        }
        data.add("goods", cards);
        data.add("items", blocks(req, a.getAsJsonArray("items")));
        data.add("share", Store.share(store.url("/m/share/article?id=" + Store.str(a, "id")), Store.str(a, "title"),
                Store.str(a, "desc"), Store.str(a, "cover")));
        return data;
    }

    // ---- web pages ----

    /** The reviews of a goods, opened from its detail page. */
    private static ShopServer.Reply comments(Store store, String goodsId) {
        JsonObject g = store.find("goods", goodsId);
        if (g == null) {
            return ShopServer.Reply.notFound();
        }
        StringBuilder body = new StringBuilder();
        for (JsonObject c : store.where("goods_comments", "goods_id", goodsId)) {
            body.append("<p><b>").append(escape(Store.str(store.user(Store.str(c, "user_id")), "nickname")))
                    .append("</b> ").append("★".repeat(Store.intOf(c, "rank", 5))).append("<br>")
                    .append(escape(Store.str(c, "content"))).append("</p>");
        }
        return html(Store.str(g, "name") + " 的评价", body.length() == 0 ? "<p>暂无评价</p>" : body.toString());
    }

    /** The pages that shares link to: /m/share/article?id=, /m/share/card?id=, /m/share/seckill?id=. */
    private static ShopServer.Reply sharedPage(Store store, ShopServer.Request request) {
        String kind = request.path.substring("/m/share/".length());
        JsonObject item = store.find("article".equals(kind) ? "articles" : "card".equals(kind) ? "cards" : "seckill_groups",
                request.param("id"));
        if (item == null) {
            return ShopServer.Reply.notFound();
        }
        StringBuilder body = new StringBuilder("<p>").append(escape(Store.str(item, "desc"))).append("</p>");
        for (JsonElement e : item.has("items") ? item.getAsJsonArray("items") : new JsonArray()) {
            body.append(Store.str(e.getAsJsonObject(), "text"));
        }
        return html(Store.str(item, "title"), body.toString());
    }

    // ---- helpers ----

    private static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(seconds * 1000));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
