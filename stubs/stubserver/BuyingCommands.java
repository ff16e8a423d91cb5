// Stub shop server: native API commands of the cart, checkout, payment, orders, reviews and
// coupons (stands in for the real API server).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The buying commands of the native shop, on the collections {@code carts} and {@code orders}
 * (both created on first use) and the seed's goods (with SKUs), addresses, payments,
 * {@code shipping}, {@code bonus_types}, {@code bonuses} and {@code bonus_codes}.
 * <ul>
 * <li>Cart.add, Cart.getList, Cart.update, Cart.select, Cart.delete: the cart; every answer but
 * Cart.add's is the whole cart with the amount of the chosen goods</li>
 * <li>Order.check (cart ids), Order.purchaseConfirmation (one goods): the order before it is
 * placed: goods, address, coupons, payment methods and amounts (shipping from {@code shipping},
 * a coupon or a coupon code off)</li>
 * <li>Order.done, Order.buyNow: place the order; the stock is taken, the coupon used and the
 * cart items removed</li>
 * <li>Pay.payCenter: what the pay SDK of the order's payment method needs</li>
 * <li>Order.getList, Order.getByOrderId, Order.cancel, Order.confirmReceipt, Order.getExpress,
 * Order.modifyOrderInfo, Order.getGoodsList: the user's orders</li>
 * <li>Comment.addComment: review a goods of an order</li>
 * <li>Coupon.checkSecret, Bonus.getList: coupon codes and the user's coupons</li>
 * </ul>
 * (Share.createShareByOrder, the share of an order, is served by {@link MessageCommands}.)
 * A goods is named by its id, or by the id of one of its SKUs. Order statuses: 0 to pay, 10 to
 * ship, 20 to receive, 30 to review, 50 finished, 60 cancelled.
 */
final class BuyingCommands {

    static final int STATUS_WAIT_PAY = 0;
    static final int STATUS_WAIT_SHIP = 10;
    static final int STATUS_WAIT_RECEIPT = 20;
    static final int STATUS_WAIT_COMMENT = 30;
    static final int STATUS_FINISHED = 50;
    static final int STATUS_CANCELLED = 60;
    /** Order.getList's type for all orders */
    static final int TYPE_ALL = 40;

    /** Orders newest first by their creation time (the later inserted first within a second). */
    private static final Comparator<JsonObject> NEWEST_FIRST = Comparator
            .comparingLong((JsonObject o) -> o.get("created_at").getAsLong()).reversed()
            .thenComparing(Comparator.comparingInt((JsonObject o) -> Store.intOf(o, "id", 0)).reversed());

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.of("Asia/Shanghai"));
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            .withZone(ZoneId.of("Asia/Shanghai"));

    private BuyingCommands() {
    }

    static void register(NativeApi api) {
        api.on("Cart.add", BuyingCommands::cartAdd);
        api.on("Cart.getList", req -> cart(req.store(), req.requireUser()));
        api.on("Cart.update", BuyingCommands::cartUpdate);
        api.on("Cart.select", BuyingCommands::cartSelect);
        api.on("Cart.delete", BuyingCommands::cartDelete);

        api.on("Order.check", req -> check(req, lines(req)));
        api.on("Order.purchaseConfirmation", req -> check(req, lines(req)));
        api.on("Order.done", req -> place(req, lines(req)));
        api.on("Order.buyNow", req -> place(req, lines(req)));
        api.on("Pay.payCenter", BuyingCommands::payCenter);

        api.on("Order.getList", BuyingCommands::orderList);
        api.on("Order.getByOrderId", req -> orderJson(req.store(), ownOrder(req)));
        api.on("Order.cancel", BuyingCommands::cancel);
        api.on("Order.confirmReceipt", BuyingCommands::confirmReceipt);
        api.on("Order.getExpress", BuyingCommands::express);
        api.on("Order.modifyOrderInfo", BuyingCommands::modifyOrderInfo);
        api.on("Order.getGoodsList", BuyingCommands::orderedGoods);
        api.on("Comment.addComment", BuyingCommands::addComment);

        api.on("Coupon.checkSecret", BuyingCommands::checkSecret);
        api.on("Bonus.getList", BuyingCommands::bonusList);
    }

    // ---- goods ----

    /** A goods (and the SKU, when the id is one) bought in some number. */
    static final class Line {
        JsonObject goods;
        JsonObject sku;
        int count;
        JsonObject cartItem;

        String id() {
            return Store.str(sku != null ? sku : goods, "id");
        }

        int stock() {
            return Store.intOf(sku != null ? sku : goods, "stock", 0);
        }

        double price() {
            return sku != null ? Store.num(sku, "price") : price(goods);
        }

        double amount() {
            return price() * count;
        }

        /** "颜色:白色 尺码:M" for a SKU, "" for a goods without. */
        String attr() {
            if (sku == null || !sku.has("attr_options")) {
                return "";
            }
            StringBuilder text = new StringBuilder();
            for (String key : sku.getAsJsonObject("attr_options").keySet()) {
                text.append(text.length() == 0 ? "" : " ").append(key).append(':')
                        .append(sku.getAsJsonObject("attr_options").get(key).getAsString());
            }
            return text.toString();
        }

        static double price(JsonObject goods) {
            return Store.num(goods, Store.promoting(goods) ? "promote_price" : "shop_price");
        }
    }

    /** The goods of an id, or of the SKU of that id; ApiError when there is none. */
    static Line resolve(Store store, String id, int count) throws ApiError {
        Line line = new Line();
        line.count = count;
        line.goods = store.find("goods", id);
        if (line.goods == null) {
            for (JsonObject goods : store.all("goods")) {
                for (JsonElement sku : goods.getAsJsonArray("skus")) {
                    if (Store.matches(sku.getAsJsonObject(), "id", id)) {
                        line.goods = goods;
                        line.sku = sku.getAsJsonObject();
                    }
                }
            }
        }
        if (line.goods == null) {
            throw new ApiError(3000, "商品不存在");
        }
        return line;
    }

    /** Whether count pieces may be bought: the stock, and the goods' limit per user (buy_limit). */
    static void checkCount(Line line, int count) throws ApiError {
        if (count > line.stock()) {
            throw new ApiError(3001, Store.str(line.goods, "name") + " 库存不足");
        }
        int limit = Store.intOf(line.goods, "buy_limit", 0);
        if (limit > 0 && count > limit) {
            throw new ApiError(3002, "该商品每人限购" + limit + "件");
        }
    }

    /** A goods as the lists read it (SIMPLEGOODS). */
    static JsonObject goodsJson(Store store, JsonObject goods) {
        JsonObject json = new JsonObject();
        json.addProperty("goods_id", Store.str(goods, "id"));
        json.addProperty("goods_name", Store.str(goods, "name"));
        json.addProperty("brand_name", Store.str(store.find("brands", Store.str(goods, "brand_id")), "name"));
        json.addProperty("price", Store.money(Line.price(goods)));
        json.addProperty("shop_price", Store.money(Line.price(goods)));
        json.addProperty("market_price", Store.str(goods, "market_price"));
        json.addProperty("stock", Store.intOf(goods, "stock", 0));
        json.add("image", Store.image(Store.firstPhoto(goods)));
        json.addProperty("action", "zalmetra://goods?id=" + Store.str(goods, "id"));
        return json;
    }

    /** A line as the cart and the checkout read it (CartGoods). */
    static JsonObject lineJson(Store store, Line line) {
        JsonObject json = goodsJson(store, line.goods);
        json.addProperty("goods_id", line.id());
        json.addProperty("price", Store.money(line.price()));
        json.addProperty("stock", line.stock());
        json.addProperty("goods_attr", line.attr());
        json.addProperty("buy_count", line.count);
        json.addProperty("buy_limit", Store.intOf(line.goods, "buy_limit", 0));
        if (line.cartItem != null) {
            json.addProperty("cart_id", Store.str(line.cartItem, "id"));
            json.addProperty("is_choose", Store.intOf(line.cartItem, "is_choose", 1));
        }
        return json;
    }

    // ---- cart ----

    static List<JsonObject> cartOf(Store store, JsonObject user) {
        return store.where("carts", "user_id", Store.str(user, "id"));
    }

    static Line cartLine(Store store, JsonObject item) throws ApiError {
        Line line = resolve(store, Store.str(item, "goods_id"), Store.intOf(item, "buy_count", 1));
        line.cartItem = item;
        return line;
    }

    static JsonObject ownCartItem(Req req, JsonObject user) throws ApiError {
        JsonObject item = req.store().find("carts", req.need("cart_id"));
        if (item == null || !Store.matches(item, "user_id", Store.str(user, "id"))) {
            throw new ApiError(3003, "购物车中没有该商品");
        }
        return item;
    }

    static List<String> ids(String joined) {
        List<String> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static Object cartAdd(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        String goodsId = req.need("goods_id");
        int count = Math.max(1, req.intParam("number", 1));
        Line line = resolve(store, goodsId, count);
        JsonObject item = null;
        for (JsonObject i : cartOf(store, user)) {
            if (Store.matches(i, "goods_id", line.id())) {
                item = i;
            }
        }
        int total = count + (item == null ? 0 : Store.intOf(item, "buy_count", 0));
        checkCount(line, total);
        if (item == null) {
            item = new JsonObject();
            item.addProperty("user_id", Store.str(user, "id"));
            item.addProperty("goods_id", line.id());
            item.addProperty("is_choose", 1);
            store.insert("carts", item);
        }
        item.addProperty("buy_count", total);
        JsonObject answer = new JsonObject();
        answer.addProperty("cart_id", Store.str(item, "id"));
        answer.addProperty("cart_count", cartCount(store, user));
        return answer;
    }

    static int cartCount(Store store, JsonObject user) {
        int count = 0;
        for (JsonObject item : cartOf(store, user)) {
            count += Store.intOf(item, "buy_count", 0);
        }
        return count;
    }

    static Object cartUpdate(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonObject item = ownCartItem(req, user);
        int count = req.intParam("buy_count", 0);
        if (count < 1) {
            throw new ApiError(1, "数量不能小于1");
        }
        checkCount(cartLine(req.store(), item), count);
        item.addProperty("buy_count", count);
        return cart(req.store(), user);
    }

    static Object cartSelect(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        List<String> ids = ids(req.need("cart_ids"));
        int chosen = req.intParam("is_choose", 1) == 1 ? 1 : 0;
        for (JsonObject item : cartOf(req.store(), user)) {
            if (ids.contains(Store.str(item, "id"))) {
                item.addProperty("is_choose", chosen);
            }
        }
        return cart(req.store(), user);
    }

    static Object cartDelete(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        List<String> ids = ids(req.need("cart_ids"));
        req.store().removeWhere("carts", i -> Store.matches(i, "user_id", Store.str(user, "id"))
                && ids.contains(Store.str(i, "id")));
        return cart(req.store(), user);
    }

    /** The whole cart: goods, the chosen amount and count, the count of pieces, goods to suggest. */
    static JsonObject cart(Store store, JsonObject user) throws ApiError {
        JsonArray goodsList = new JsonArray();
        double chosenAmount = 0;
        int chosenCount = 0;
        Set<String> inCart = new LinkedHashSet<>();
        for (JsonObject item : cartOf(store, user)) {
            Line line = cartLine(store, item);
            goodsList.add(lineJson(store, line));
            inCart.add(Store.str(line.goods, "id"));
            if (Store.intOf(item, "is_choose", 1) == 1) {
                chosenAmount += line.amount();
                chosenCount += line.count;
            }
        }
        List<JsonObject> others = store.where("goods", g -> !inCart.contains(Store.str(g, "id")));
        others.sort(Comparator.comparingInt((JsonObject g) -> Store.intOf(g, "sales", 0)).reversed());
        JsonArray suggest = new JsonArray();
        for (JsonObject goods : others.subList(0, Math.min(6, others.size()))) {
            suggest.add(goodsJson(store, goods));
        }
        JsonObject answer = new JsonObject();
        answer.add("goods_list", goodsList);
        answer.addProperty("chosen_amount", Store.money(chosenAmount));
        answer.addProperty("chosen_count", chosenCount);
        answer.addProperty("cart_count", cartCount(store, user));
        answer.add("suggest_goods", suggest);
        return answer;
    }

    // ---- checkout ----

    /** The goods of a checkout: the cart items of cart_ids, or goods_id and buy_count. */
    static List<Line> lines(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        List<Line> lines = new ArrayList<>();
        String goodsId = req.param("goods_id");
        if (goodsId != null && !goodsId.isEmpty()) {
            lines.add(resolve(store, goodsId, Math.max(1, req.intParam("buy_count", 1))));
            return lines;
        }
        List<String> cartIds = ids(req.param("cart_ids"));
        for (JsonObject item : cartOf(store, user)) {
            if (cartIds.contains(Store.str(item, "id"))) {
                lines.add(cartLine(store, item));
            }
        }
        if (lines.isEmpty() || lines.size() != cartIds.size()) {
            throw new ApiError(3003, "购物车中的商品已变化，请刷新后重试");
        }
        return lines;
    }

    static double goodsAmount(List<Line> lines) {
        double amount = 0;
        for (Line line : lines) {
            amount += line.amount();
        }
        return amount;
    }

    /** A coupon type is valid between its start and end time. */
    static boolean inTime(JsonObject type) {
        long now = Store.now();
        return now >= type.get("start_time").getAsLong() && now <= type.get("end_time").getAsLong();
    }

    /** A coupon (bonus or code) of a type as the app reads it (BONUS). */
    static JsonObject bonusJson(JsonObject bonus, JsonObject type, boolean usable) {
        JsonObject json = new JsonObject();
        json.addProperty("bonus_id", Store.str(bonus, "id"));
        json.addProperty("name", Store.str(type, "name"));
        json.addProperty("amount", Store.str(type, "amount"));
        json.addProperty("min_amount", Store.str(type, "min_amount"));
        json.addProperty("start_date", DATE.format(Instant.ofEpochSecond(type.get("start_time").getAsLong())));
        json.addProperty("end_date", DATE.format(Instant.ofEpochSecond(type.get("end_time").getAsLong())));
        json.addProperty("usable", usable ? 1 : 0);
        return json;
    }

    /** The user's unused coupons that have not expired. */
    static List<JsonObject> validBonuses(Store store, JsonObject user) {
        return store.where("bonuses", b -> Store.matches(b, "user_id", Store.str(user, "id"))
                && !Store.bool(b, "used") && inTime(store.find("bonus_types", Store.str(b, "type_id"))));
    }

    /** The coupon code's type when the code may be used for goodsAmount, else null. */
    static JsonObject codeType(Store store, String code, double goodsAmount) {
        JsonObject bonusCode = code == null ? null : store.find("bonus_codes", "code", code);
        if (bonusCode == null || Store.bool(bonusCode, "used")) {
            return null;
        }
        JsonObject type = store.find("bonus_types", Store.str(bonusCode, "type_id"));
        return type != null && inTime(type) && goodsAmount >= Store.num(type, "min_amount") ? type : null;
    }

    /** The address of address_id (the user's), else the user's default one, else the first; or null. */
    static JsonObject address(Store store, JsonObject user, String addressId) throws ApiError {
        List<JsonObject> addresses = store.where("addresses", "user_id", Store.str(user, "id"));
        if (addressId != null && !addressId.isEmpty()) {
            for (JsonObject address : addresses) {
                if (Store.matches(address, "id", addressId)) {
                    return address;
                }
            }
            throw new ApiError(3004, "收货地址不存在");
        }
        for (JsonObject address : addresses) {
            if (Store.bool(address, "is_default")) {
                return address;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    static String regionName(Store store, JsonObject address, String field) {
        return Store.str(store.find("regions", Store.str(address, field)), "name");
    }

    /** "广东省 广州市 天河区 天河路100号" */
    static String fullAddress(Store store, JsonObject address) {
        return (regionName(store, address, "province_id") + " " + regionName(store, address, "city_id") + " "
                + regionName(store, address, "district_id") + " " + Store.str(address, "address")).trim();
    }

    static JsonArray payments(Store store) {
        JsonArray payments = new JsonArray();
        for (JsonObject pay : store.all("payments")) {
            JsonObject json = new JsonObject();
            json.addProperty("pay_id", Store.str(pay, "id"));
            json.addProperty("pay_name", Store.str(pay, "name"));
            json.add("icon", Store.image(Store.str(pay, "icon")));
            json.addProperty("checkable", 1);
            json.addProperty("selected", 0);
            payments.add(json);
        }
        return payments;
    }

    /** What the order costs: goods, shipping (free from shipping.free_over), the coupon or code. */
    static final class Amounts {
        double goods;
        double shipping;
        boolean freeShipping;
        double bonus;
        String bonusTips = "";
        JsonObject bonusRecord;
        JsonObject codeRecord;

        double total() {
            return Math.max(0, goods + (freeShipping ? 0 : shipping) - bonus);
        }
    }

    static Amounts amounts(Req req, JsonObject user, List<Line> lines) throws ApiError {
        Store store = req.store();
        Amounts a = new Amounts();
        a.goods = goodsAmount(lines);
        JsonObject shipping = store.object("shipping");
        a.shipping = Store.num(shipping, "fee");
        a.freeShipping = a.goods >= Store.num(shipping, "free_over");
        String bonusId = req.param("bonus_id");
        String code = req.param("coupon_code");
        if (bonusId != null && !bonusId.isEmpty()) {
            JsonObject bonus = null;
            for (JsonObject b : validBonuses(store, user)) {
                if (Store.matches(b, "id", bonusId)) {
                    bonus = b;
                }
            }
            JsonObject type = bonus == null ? null : store.find("bonus_types", Store.str(bonus, "type_id"));
            if (type != null && a.goods >= Store.num(type, "min_amount")) {
                a.bonus = Store.num(type, "amount");
                a.bonusRecord = bonus;
                a.bonusTips = "已优惠" + Store.money(a.bonus) + "元";
            } else {
                a.bonusTips = "该优惠券不可用";
            }
        } else if (code != null && !code.isEmpty()) {
            JsonObject type = codeType(store, code, a.goods);
            if (type != null) {
                a.bonus = Store.num(type, "amount");
                a.codeRecord = store.find("bonus_codes", "code", code);
                a.bonusTips = "兑换码已优惠" + Store.money(a.bonus) + "元";
            } else {
                a.bonusTips = "该兑换码不可用";
            }
        }
        return a;
    }

    /** The order before it is placed (CheckOrderData). */
    static Object check(Req req, List<Line> lines) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        Amounts a = amounts(req, user, lines);
        JsonObject answer = new JsonObject();
        JsonArray goodsList = new JsonArray();
        for (Line line : lines) {
            goodsList.add(lineJson(store, line));
        }
        answer.add("goods_list", goodsList);
        JsonObject address = address(store, user, req.param("address_id"));
        if (address != null) {
            answer.add("address", AccountCommands.addressJson(store, address));
        }
        answer.add("payments", payments(store));
        JsonArray bonusList = new JsonArray();
        for (JsonObject bonus : validBonuses(store, user)) {
            JsonObject type = store.find("bonus_types", Store.str(bonus, "type_id"));
            bonusList.add(bonusJson(bonus, type, a.goods >= Store.num(type, "min_amount")));
        }
        answer.add("bonus_list", bonusList);

        JsonObject shipping = store.object("shipping");
        JsonObject orderInfo = new JsonObject();
        orderInfo.addProperty("goods_amount", Store.money(a.goods));
        orderInfo.addProperty("bonus_money", Store.money(a.bonus));
        orderInfo.addProperty("bonus_tips", a.bonusTips);
        orderInfo.addProperty("integral", 0);
        orderInfo.addProperty("integral_money", "0.00");
        orderInfo.addProperty("integral_tips", "");
        orderInfo.addProperty("available_integral", Store.intOf(user, "integral", 0));
        orderInfo.addProperty("shipping_fee", Store.money(a.shipping));
        orderInfo.addProperty("shipping_tag", "满" + Store.str(shipping, "free_over").replace(".00", "") + "元包邮");
        orderInfo.addProperty("free_shipping", a.freeShipping ? 1 : 0);
        orderInfo.addProperty("weight", 0);
        orderInfo.addProperty("order_amount", Store.money(a.total()));
        answer.add("order_info", orderInfo);
        JsonObject priceInfo = new JsonObject();
        priceInfo.addProperty("tax", "0.00");
        priceInfo.addProperty("tax_tag", "");
        priceInfo.addProperty("tax_waived", 0);
        priceInfo.addProperty("total", Store.money(a.total()));
        answer.add("price_info", priceInfo);
        return answer;
    }

    /** Places the order: checks the stock of every line first, then takes it. */
    static Object place(Req req, List<Line> lines) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        JsonObject address = address(store, user, req.param("address_id"));
        if (address == null) {
            throw new ApiError(3004, "请选择收货地址");
        }
        String payId = req.need("pay_id");
        if (store.find("payments", payId) == null) {
            throw new ApiError(3005, "不支持的支付方式");
        }
        for (Line line : lines) {
            checkCount(line, line.count);
        }
        Amounts a = amounts(req, user, lines);
        for (Line line : lines) {
            takeStock(line.goods, line.sku, -line.count);
        }
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            JsonObject item = new JsonObject();
            item.addProperty("goods_id", Store.str(line.goods, "id"));
            if (line.sku != null) {
                item.addProperty("sku_id", Store.str(line.sku, "id"));
            }
            item.addProperty("name", Store.str(line.goods, "name"));
            item.addProperty("attr", line.attr());
            item.addProperty("price", Store.money(line.price()));
            item.addProperty("buy_count", line.count);
            item.addProperty("image", Store.firstPhoto(line.goods));
            item.addProperty("is_comment", 0);
            items.add(item);
            if (line.cartItem != null) {
                store.remove("carts", Store.str(line.cartItem, "id"));
            }
        }
        JsonObject order = new JsonObject();
        int id = store.nextId("orders");
        order.addProperty("id", id);
        order.addProperty("order_sn", String.format("%s%04d", DateTimeFormatter.ofPattern("yyyyMMdd")
                .withZone(ZoneId.of("Asia/Shanghai")).format(Instant.now()), id));
        order.addProperty("user_id", Store.str(user, "id"));
        order.addProperty("status", STATUS_WAIT_PAY);
        order.addProperty("created_at", Store.now());
        order.add("goods", items);
        order.addProperty("consignee", Store.str(address, "consignee"));
        order.addProperty("phone", Store.str(address, "phone"));
        order.addProperty("address", fullAddress(store, address));
        order.addProperty("id_card", Store.str(address, "id_card"));
        order.addProperty("goods_amount", Store.money(a.goods));
        order.addProperty("shipping_fee", Store.money(a.freeShipping ? 0 : a.shipping));
        order.addProperty("bonus_money", Store.money(a.bonus));
        order.addProperty("order_amount", Store.money(a.total()));
        order.addProperty("pay_id", payId);
        if (a.bonusRecord != null) {
            a.bonusRecord.addProperty("used", 1);
            order.addProperty("bonus_id", Store.str(a.bonusRecord, "id"));
        }
        if (a.codeRecord != null) {
            a.codeRecord.addProperty("used", 1);
            order.addProperty("coupon_code", Store.str(a.codeRecord, "code"));
        }
        order.add("sub_orders", new JsonArray());
        store.insert("orders", order);

        JsonObject answer = new JsonObject();
        answer.addProperty("order_id", String.valueOf(id));
        answer.addProperty("order_sn", Store.str(order, "order_sn"));
        answer.addProperty("order_amount", Store.str(order, "order_amount"));
        return answer;
    }

    /** Changes the stock of the goods (and SKU) by delta. */
    static void takeStock(JsonObject goods, JsonObject sku, int delta) {
        if (sku != null) {
            sku.addProperty("stock", Store.intOf(sku, "stock", 0) + delta);
        }
        goods.addProperty("stock", Store.intOf(goods, "stock", 0) + delta);
    }

    // ---- payment ----

    static Object payCenter(Req req) throws ApiError {
        Store store = req.store();
        JsonObject order = ownOrder(req);
        if (Store.intOf(order, "status", -1) != STATUS_WAIT_PAY) {
            throw new ApiError(3010, "订单当前不能支付");
        }
        String payId = req.param("pay_id");
        if (payId != null && !payId.isEmpty()) {
            if (store.find("payments", payId) == null) {
                throw new ApiError(3005, "不支持的支付方式");
            }
            order.addProperty("pay_id", payId);
        }
        JsonObject pay = store.find("payments", Store.str(order, "pay_id"));
        String sn = Store.str(order, "order_sn");
        JsonObject answer = new JsonObject();
        answer.addProperty("pay_id", Store.str(pay, "id"));
        answer.addProperty("pay_name", Store.str(pay, "name"));
        answer.add("icon", Store.image(Store.str(pay, "icon")));
        // The partner, app id, partner id and sign values here are fixed strings, not made from
        // merchant keys, so Alipay or WeChat Pay would reject this payment request.
        if ("alipay".equals(Store.str(pay, "code"))) {
            answer.addProperty("order_info", "partner=\"stub\"&out_trade_no=\"" + sn + "\"&subject=\"订单" + sn
                    + "\"&total_fee=\"" + Store.str(order, "order_amount") + "\"&sign=\"stub\"&sign_type=\"RSA\"");
        } else {
            answer.addProperty("appid", "wx_stub_app");
            answer.addProperty("partnerid", "stub_partner");
            answer.addProperty("prepayid", "wx" + sn);
            answer.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
            answer.addProperty("timestamp", String.valueOf(Store.now()));
            answer.addProperty("package", "Sign=WXPay");
            answer.addProperty("sign", "stub");
        }
        return answer;
    }

    // ---- orders ----

    static String statusName(int status) {
        switch (status) {
            case STATUS_WAIT_PAY:
                return "待付款";
            case STATUS_WAIT_SHIP:
                return "待发货";
            case STATUS_WAIT_RECEIPT:
                return "待收货";
            case STATUS_WAIT_COMMENT:
                return "待评价";
            case STATUS_FINISHED:
                return "已完成";
            default:
                return "已取消";
        }
    }

    /** The user's order of order_id; ApiError 4103 when there is none. */
    static JsonObject ownOrder(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonObject order = req.store().find("orders", req.need("order_id"));
        if (order == null || !Store.matches(order, "user_id", Store.str(user, "id"))) {
            throw new ApiError(4103, "订单不存在");
        }
        return order;
    }

    static JsonObject orderGoodsJson(JsonObject item) {
        JsonObject json = new JsonObject();
        json.addProperty("goods_id", Store.str(item, "goods_id"));
        json.addProperty("goods_name", Store.str(item, "name"));
        json.addProperty("goods_attr", Store.str(item, "attr"));
        json.addProperty("price", Store.str(item, "price"));
        json.addProperty("buy_count", Store.intOf(item, "buy_count", 1));
        json.add("image", Store.image(Store.str(item, "image")));
        json.addProperty("is_comment", Store.intOf(item, "is_comment", 0));
        return json;
    }

    /** An order as the app reads it (ORDER). */
    static JsonObject orderJson(Store store, JsonObject order) {
        JsonObject json = new JsonObject();
        int status = Store.intOf(order, "status", 0);
        json.addProperty("order_id", Store.str(order, "id"));
        json.addProperty("order_sn", Store.str(order, "order_sn"));
        json.addProperty("status", status);
        json.addProperty("status_name", statusName(status));
        json.addProperty("create_time", TIME.format(Instant.ofEpochSecond(order.get("created_at").getAsLong())));
        for (String field : Arrays.asList("goods_amount", "shipping_fee", "bonus_money", "order_amount",
                "consignee", "phone", "address", "id_card", "pay_id")) {
            json.addProperty(field, Store.str(order, field));
        }
        json.addProperty("integral_money", "0.00");
        JsonArray goodsList = new JsonArray();
        for (JsonElement item : order.getAsJsonArray("goods")) {
            goodsList.add(orderGoodsJson(item.getAsJsonObject()));
        }
        json.add("goods_list", goodsList);
        json.add("payments", payments(store));
        JsonArray subOrders = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("sub_orders")) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject subJson = new JsonObject();
            JsonArray subGoods = new JsonArray();
            for (JsonElement item : order.getAsJsonArray("goods")) {
                if (sub.getAsJsonArray("goods_ids").contains(item.getAsJsonObject().get("goods_id"))) {
                    subGoods.add(orderGoodsJson(item.getAsJsonObject()));
                }
            }
            subJson.add("goods_list", subGoods);
            JsonObject invoice = new JsonObject();
            invoice.addProperty("invoice_id", Store.str(sub, "invoice_id"));
            invoice.addProperty("invoice_no", Store.str(sub, "invoice_no"));
            subJson.add("invoice_info", invoice);
            subOrders.add(subJson);
        }
        json.add("sub_orders", subOrders);
        return json;
    }

    static Object orderList(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        int type = req.intParam("type", TYPE_ALL);
        int offset = Math.max(0, req.intParam("offset", 0));
        int size = Math.max(1, req.intParam("size", 10));
        List<JsonObject> orders = store.where("orders", o -> Store.matches(o, "user_id", Store.str(user, "id"))
                && (type == TYPE_ALL || Store.intOf(o, "status", -1) == type));
        orders.sort(NEWEST_FIRST);
        JsonArray answer = new JsonArray();
        for (JsonObject order : orders.subList(Math.min(offset, orders.size()), Math.min(offset + size, orders.size()))) {
            answer.add(orderJson(store, order));
        }
        return answer;
    }

    /** Cancels an unpaid order: the stock and the coupon come back. */
    static Object cancel(Req req) throws ApiError {
        Store store = req.store();
        JsonObject order = ownOrder(req);
        if (Store.intOf(order, "status", -1) != STATUS_WAIT_PAY) {
            throw new ApiError(3011, "该订单" + statusName(Store.intOf(order, "status", -1)) + "，不能取消");
        }
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject item = e.getAsJsonObject();
            Line line = resolve(store, item.has("sku_id") ? Store.str(item, "sku_id") : Store.str(item, "goods_id"), 0);
            takeStock(line.goods, line.sku, Store.intOf(item, "buy_count", 0));
        }
        if (order.has("bonus_id")) {
            store.find("bonuses", Store.str(order, "bonus_id")).addProperty("used", 0);
        }
        if (order.has("coupon_code")) {
            store.find("bonus_codes", "code", Store.str(order, "coupon_code")).addProperty("used", 0);
        }
        order.addProperty("status", STATUS_CANCELLED);
        return null;
    }

    static Object confirmReceipt(Req req) throws ApiError {
        JsonObject order = ownOrder(req);
        if (Store.intOf(order, "status", -1) != STATUS_WAIT_RECEIPT) {
            throw new ApiError(3012, "订单当前不能确认收货");
        }
        order.addProperty("status", STATUS_WAIT_COMMENT);
        return null;
    }

    /** The tracking of one package (sub order) of the order. */
    static Object express(Req req) throws ApiError {
        JsonObject order = ownOrder(req);
        String invoiceId = req.need("invoice_id");
        for (JsonElement e : order.getAsJsonArray("sub_orders")) {
            JsonObject sub = e.getAsJsonObject();
            if (Store.matches(sub, "invoice_id", invoiceId)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("shipping_name", Store.str(sub, "shipping_name"));
                answer.addProperty("invoice_no", Store.str(sub, "invoice_no"));
                answer.add("records", sub.getAsJsonArray("records"));
                return answer;
            }
        }
        throw new ApiError(3015, "没有该包裹的物流信息");
    }

    /** The consignee's name and ID-card number, until the order ships. */
    static Object modifyOrderInfo(Req req) throws ApiError {
        JsonObject order = ownOrder(req);
        int status = Store.intOf(order, "status", -1);
        if (status != STATUS_WAIT_PAY && status != STATUS_WAIT_SHIP) {
            throw new ApiError(3013, "订单已发货，不能修改身份信息");
        }
        order.addProperty("consignee", req.need("consignee"));
        order.addProperty("id_card", req.need("id_card"));
        return null;
    }

    /** The goods of the user's orders (not cancelled), newest order first, each goods once. */
    static Object orderedGoods(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        List<JsonObject> orders = store.where("orders", o -> Store.matches(o, "user_id", Store.str(user, "id"))
                && Store.intOf(o, "status", -1) != STATUS_CANCELLED);
        orders.sort(NEWEST_FIRST);
        Set<String> goodsIds = new LinkedHashSet<>();
        for (JsonObject order : orders) {
            for (JsonElement item : order.getAsJsonArray("goods")) {
                goodsIds.add(Store.str(item.getAsJsonObject(), "goods_id"));
            }
        }
        List<String> ids = new ArrayList<>(goodsIds);
        int offset = Math.max(0, req.intParam("offset", 0));
        int size = Math.max(1, req.intParam("size", 20));
        JsonArray answer = new JsonArray();
        for (String id : ids.subList(Math.min(offset, ids.size()), Math.min(offset + size, ids.size()))) {
            JsonObject goods = store.find("goods", id);
            if (goods != null) {
                answer.add(goodsJson(store, goods));
            }
        }
        return answer;
    }

    /** Reviews a goods of an order to review; the order is finished once every goods is. */
    static Object addComment(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        JsonObject order = ownOrder(req);
        if (Store.intOf(order, "status", -1) != STATUS_WAIT_COMMENT) {
            throw new ApiError(3014, "订单当前不能评价");
        }
        String goodsId = req.need("goods_id");
        String content = req.need("content");
        int level = req.intParam("level", 5);
        if (level < 1 || level > 5) {
            throw new ApiError(1, "评分应为1到5");
        }
        JsonObject item = null;
        boolean allDone = true;
        for (JsonElement e : order.getAsJsonArray("goods")) {
            JsonObject i = e.getAsJsonObject();
            if (item == null && Store.matches(i, "goods_id", goodsId) && !Store.bool(i, "is_comment")) {
                item = i;
            } else if (!Store.bool(i, "is_comment")) {
                allDone = false;
            }
        }
        if (item == null) {
            throw new ApiError(3016, "该商品已评价");
        }
        item.addProperty("is_comment", 1);
        JsonObject comment = new JsonObject();
        comment.addProperty("goods_id", goodsId);
        comment.addProperty("user_id", Store.str(user, "id"));
        comment.addProperty("order_id", Store.str(order, "id"));
        comment.addProperty("rank", level);
        comment.addProperty("content", content);
        comment.add("photos", new JsonArray());
        comment.addProperty("src", req.param("src", "order"));
        comment.addProperty("created_at", Store.now());
        store.insert("goods_comments", comment);
        if (allDone) {
            order.addProperty("status", STATUS_FINISHED);
        }
        return null;
    }

    // ---- coupons ----

    /** Whether a coupon code may be used for the goods of the checkout (CouponSecret). */
    static Object checkSecret(Req req) throws ApiError {
        Store store = req.store();
        String code = req.need("code").trim();
        double amount = goodsAmount(lines(req));
        JsonObject answer = new JsonObject();
        answer.addProperty("secret", code);
        JsonObject bonusCode = store.find("bonus_codes", "code", code);
        JsonObject type = codeType(store, code, amount);
        answer.addProperty("used", type != null ? 1 : 0);
        if (type != null) {
            answer.addProperty("hint", Store.str(type, "name") + "，立减" + Store.str(type, "amount") + "元");
        } else if (bonusCode == null) {
            answer.addProperty("hint", "兑换码不存在");
        } else if (Store.bool(bonusCode, "used")) {
            answer.addProperty("hint", "兑换码已被使用");
        } else {
            answer.addProperty("hint", "订单金额不满足该兑换码的使用条件");
        }
        return answer;
    }

    /** The user's coupons: valid=1 unused and not expired, valid=0 used or expired; 10 a page. */
    static Object bonusList(Req req) throws ApiError {
        Store store = req.store();
        JsonObject user = req.requireUser();
        boolean valid = req.intParam("valid", 1) == 1;
        List<JsonObject> bonuses = store.where("bonuses", b -> {
            if (!Store.matches(b, "user_id", Store.str(user, "id"))) {
                return false;
            }
            boolean usable = !Store.bool(b, "used") && inTime(store.find("bonus_types", Store.str(b, "type_id")));
            return usable == valid;
        });
        int offset = Math.max(0, req.intParam("offset", 0));
        int size = Math.max(1, req.intParam("size", 10));
        JsonArray answer = new JsonArray();
        for (JsonObject bonus : bonuses.subList(Math.min(offset, bonuses.size()), Math.min(offset + size, bonuses.size()))) {
            answer.add(bonusJson(bonus, store.find("bonus_types", Store.str(bonus, "type_id")), valid));
        }
        return answer;
    }
}
