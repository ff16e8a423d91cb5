// Stub shop server: native API commands of the user's account, addresses and invite codes (stands
// in for the real API server).
package stubserver;

import static stubserver.ShopServer.escape;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * The account: register with an SMS code, log in (password, WeChat or Weibo), sessions, passwords,
 * binding a phone to a WeChat or Weibo account, the profile and its avatar. Addresses with the
 * consignee's ID card photos, and the regions of the address form (seed "regions"). Invite codes.
 * (The favourites, "collects", are CatalogueCommands'.)
 *
 * <p>No SMS leaves the server: a code it issues is kept in the store's "sms_codes" (phone,
 * purpose, code), where a test reads it. There is no WeChat or Weibo host either: the code of a
 * WeChat sign-in (or the weibo_uid of a Weibo token) stands for the account, kept in
 * "oauth_bindings" (provider, open_id, user_id) once a phone is bound to it.
 *
 * <p>Profile answers carry the logged-in user as "user_info"; a command that logs in answers
 * "token" and "user_id" besides.
 */
final class AccountCommands {

    /** How long an SMS code may be used, in seconds. */
    private static final long SMS_CODE_SECONDS = 10 * 60;
    private static final String COUNTRY_ID = "86";
    private static final String COUNTRY_NAME = "中国";
    private static final Random RANDOM = new Random();

    private AccountCommands() {
    }

    static void register(NativeApi api) {
        // log in, register, sessions
        api.on("User.login", AccountCommands::login);
        api.on("User.logout", req -> {
            req.store().endSession(req.sid());
            return null;
        });
        api.on("User.sendRegCode", req -> {
            String mobile = mobile(req);
            if (req.store().userByPhone(mobile) != null) {
                throw new ApiError(201, "该手机号已注册");
            }
            return sendCode(req.store(), mobile, "register");
        });
        api.on("User.signup", AccountCommands::signup);
        // passwords
        api.on("User.sendFindPwdCode", req -> {
            String mobile = mobile(req);
            if (req.store().userByPhone(mobile) == null) {
                throw new ApiError(206, "该手机号未注册");
            }
            return sendCode(req.store(), mobile, "find_password");
        });
        api.on("User.resetPassword", AccountCommands::resetPassword);
        api.on("User.changePassword", AccountCommands::changePassword);
        // WeChat and Weibo
        api.on("User.loginForOauth", AccountCommands::loginForOauth);
        api.on("BriroraUser.loginForOauth", req -> {
            String type = required(req, "oauth_type", "缺少登录方式");
            JsonObject user = boundUser(req.store(), type, openId(type, required(req, "code", "授权失败")));
            if (user == null) {
                throw new ApiError(204, "该账号未绑定手机号");
            }
            return loginAnswer(req.store(), user);
        });
        api.on("User.sendBindOauthCode", req -> sendCode(req.store(), mobile(req), "bind_oauth"));
        api.on("User.bindOauthId", AccountCommands::bindOauthId);
        api.on("User.bindOauthIdByToken", AccountCommands::bindOauthIdByToken);
        // profile
        api.on("User.modifyInfo", AccountCommands::modifyInfo);
        api.on("User.modifyPerProfile", req -> {
            JsonObject user = req.requireUser();
            user.addProperty("intro", req.param("intro", "").trim());
            return profileAnswer(req.store(), user);
        });
        api.on("User.modifyImage", req -> {
            JsonObject user = req.requireUser();
            ShopServer.Upload avatar = req.file("avatar");
            if (avatar == null) {
                throw new ApiError(1, "请选择头像");
            }
            user.addProperty("avatar", savePicture(req.store(), avatar));
            return profileAnswer(req.store(), user);
        });
        // addresses
        api.on("Address.getAddressByUser", AccountCommands::addresses);
        api.on("Address.getAddress", req -> addressJson(req.store(), ownAddress(req)));
        api.on("Address.add", AccountCommands::addAddress);
        api.on("Address.updateAddress", AccountCommands::updateAddress);
        api.on("Address.delAddress", AccountCommands::deleteAddress);
        api.on("Address.setDefaultAddress", req -> {
            JsonObject address = ownAddress(req);
            makeDefault(req.store(), address);
            return null;
        });
        api.on("Address.getRegionList", AccountCommands::regions);
        api.on("Address.uploadIDCardImage", req -> {
            req.requireUser();
            ShopServer.Upload file = req.file("file");
            if (file == null) {
                throw new ApiError(1, "请选择照片");
            }
            String path = savePicture(req.store(), file);
            JsonObject data = new JsonObject();
            data.addProperty("imgkey", path.substring(path.lastIndexOf('/') + 1));
            data.addProperty("imgurl", path);
            return data;
        });
        // invite codes
        api.on("Share.parseCode", AccountCommands::parseInviteCode);
        api.on("Share.getInviteInfo", AccountCommands::inviteInfo);
        api.on("Activity.shareActivity", req -> {
            JsonObject share = new JsonObject();
            JsonObject user = req.user();
            share.addProperty("user_id", user == null ? "0" : Store.str(user, "id"));
            share.addProperty("share_type", req.intParam("share_type", 0));
            share.addProperty("activity_src", req.param("activity_src", ""));
            share.addProperty("created_at", Store.now());
            req.store().insert("activity_shares", share);
            return null;
        });
        api.server().route("/m/invite/", request -> invitePage(api.store(), request));
    }

    // ---- log in and register ----

    /** By phone (or name) and password, or by the code of a WeChat / Weibo sign-in (auth_type). */
    private static Object login(Req req) throws ApiError {
        Store store = req.store();
        String code = req.param("code");
        if (code != null && !code.isEmpty()) {
            String type = required(req, "auth_type", "缺少登录方式");
            JsonObject user = boundUser(store, type, openId(type, code));
            if (user == null) {
                throw new ApiError(204, "该账号未绑定手机号");
            }
            return loginAnswer(store, user);
        }
        String name = required(req, "name", "请输入手机号");
        String password = required(req, "password", "请输入密码");
        JsonObject user = store.login(name, password);
        if (user == null) {
            throw new ApiError(203, "用户名或密码错误");
        }
        return loginAnswer(store, user);
    }

    private static Object signup(Req req) throws ApiError {
        Store store = req.store();
        String mobile = mobile(req);
        String password = password(req, "password");
        if (store.userByPhone(mobile) != null) {
            throw new ApiError(201, "该手机号已注册");
        }
        checkCode(store, mobile, "register", req.param("code"));
        JsonObject user = store.createUser(mobile, password, null);
        JsonObject answer = loginAnswer(store, user);
        JsonObject bonus = giveSignupBonus(store, user);
        if (bonus != null) {
            answer.add("bonus", bonus);
        }
        return answer;
    }

    /** The coupon of the seed's signup.bonus_type_id, given to the new user; null when there is none. */
    private static JsonObject giveSignupBonus(Store store, JsonObject user) {
        JsonObject type = store.find("bonus_types", Store.str(store.object("signup"), "bonus_type_id"));
        if (type == null) {
            return null;
        }
        JsonObject bonus = new JsonObject();
        bonus.addProperty("type_id", Store.str(type, "id"));
        bonus.addProperty("user_id", Store.str(user, "id"));
        bonus.addProperty("used", 0);
        store.insert("bonuses", bonus);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        JsonObject json = new JsonObject();
        json.addProperty("bonus_id", Store.str(bonus, "id"));
        json.addProperty("name", Store.str(type, "name"));
        json.addProperty("amount", Store.str(type, "amount"));
        json.addProperty("min_amount", Store.str(type, "min_amount"));
        json.addProperty("start_date", day.format(new Date(type.get("start_time").getAsLong() * 1000)));
        json.addProperty("end_date", day.format(new Date(type.get("end_time").getAsLong() * 1000)));
        json.addProperty("usable", 1);
        return json;
    }

    /** A new session for the user: token, user_id and user_info. */
    private static JsonObject loginAnswer(Store store, JsonObject user) {
        JsonObject answer = profileAnswer(store, user);
        answer.addProperty("token", store.newSession(Store.str(user, "id")));
        answer.addProperty("user_id", Store.str(user, "id"));
        return answer;
    }

    private static JsonObject profileAnswer(Store store, JsonObject user) {
        JsonObject answer = new JsonObject();
        answer.add("user_info", userInfo(store, user));
        return answer;
    }

    /** The profile of the logged-in user, as the app keeps it (USER_INFO). */
    static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("user_id", Store.str(user, "id"));
        info.addProperty("account", Store.str(user, "phone"));
        info.addProperty("tel", Store.str(user, "phone"));
        info.addProperty("nickname", Store.str(user, "nickname"));
        info.addProperty("avatar", Store.str(user, "avatar"));
        int sex = Store.intOf(user, "sex", 0);
        info.addProperty("sex", sex == 1 ? "male" : sex == 2 ? "female" : "");
        info.addProperty("intro", Store.str(user, "intro"));
        JsonObject inviter = store.user(Store.str(user, "inviter_id"));
        info.addProperty("inviter", inviter == null ? "" : Store.str(inviter, "nickname"));
        info.addProperty("inviter_hidden", 0);
        info.addProperty("invite_code", Store.str(user, "invite_code"));
        info.addProperty("weixin_bound", binding(store, user, "weixin") == null ? 0 : 1);
        info.addProperty("weibo_bound", binding(store, user, "weibo") == null ? 0 : 1);
        return info;
    }

    // ---- SMS codes ----

    /** A new 6-digit code for the phone and purpose (the older one is dropped), kept in "sms_codes". */
    private static Object sendCode(Store store, String phone, String purpose) {
        store.removeWhere("sms_codes", c -> Store.matches(c, "phone", phone) && Store.matches(c, "purpose", purpose));
        JsonObject code = new JsonObject();
        code.addProperty("phone", phone);
        code.addProperty("purpose", purpose);
        code.addProperty("code", String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000)));
        code.addProperty("created_at", Store.now());
        store.insert("sms_codes", code);
        JsonObject data = new JsonObject();
        data.addProperty("expire", SMS_CODE_SECONDS);
        return data;
    }

    /** The code sent to the phone for the purpose must match and be fresh; it is used up then. */
    private static void checkCode(Store store, String phone, String purpose, String code) throws ApiError {
        if (code == null || code.isEmpty()) {
            throw new ApiError(202, "请输入验证码");
        }
        List<JsonObject> sent = store.where("sms_codes",
                c -> Store.matches(c, "phone", phone) && Store.matches(c, "purpose", purpose));
        if (sent.isEmpty() || !Store.matches(sent.get(0), "code", code.trim())
                || Store.now() - Store.intOf(sent.get(0), "created_at", 0) > SMS_CODE_SECONDS) {
            throw new ApiError(202, "验证码错误");
        }
        store.remove("sms_codes", Store.str(sent.get(0), "id"));
    }

    // ---- passwords ----

    private static Object resetPassword(Req req) throws ApiError {
        Store store = req.store();
        String mobile = mobile(req);
        JsonObject user = store.userByPhone(mobile);
        if (user == null) {
            throw new ApiError(206, "该手机号未注册");
        }
        String password = password(req, "password");
        checkCode(store, mobile, "find_password", req.param("code"));
        user.addProperty("password", password);
        return null;
    }

    private static Object changePassword(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        if (!req.store().checkPassword(user, req.param("old_password"))) {
            throw new ApiError(207, "原密码错误");
        }
        user.addProperty("password", password(req, "new_password"));
        return null;
    }

    // ---- WeChat and Weibo ----

    /** The account an OAuth code or token stands for: a WeChat code itself, a Weibo token's weibo_uid. */
    private static String openId(String type, String token) throws ApiError {
        String openId = token;
        if ("weibo".equals(type)) {
            try {
                openId = JsonParser.parseString(token).getAsJsonObject().get("weibo_uid").getAsString();
            } catch (RuntimeException e) {
                openId = null;
            }
        }
        if (openId == null || openId.isEmpty()) {
            throw new ApiError(210, "授权失败");
        }
        return openId;
    }

    private static JsonObject boundUser(Store store, String type, String openId) {
        JsonObject binding = store.find("oauth_bindings", "open_id", type + ":" + openId);
        return binding == null ? null : store.user(Store.str(binding, "user_id"));
    }

    private static JsonObject binding(Store store, JsonObject user, String type) {
        List<JsonObject> bindings = store.where("oauth_bindings",
                b -> Store.matches(b, "user_id", Store.str(user, "id")) && Store.matches(b, "provider", type));
        return bindings.isEmpty() ? null : bindings.get(0);
    }

    /** Binds the account to the user (replacing the user's earlier one of that provider). */
    private static void bind(Store store, JsonObject user, String type, String openId) throws ApiError {
        JsonObject owner = boundUser(store, type, openId);
        if (owner != null && owner != user) {
            throw new ApiError(208, "weibo".equals(type) ? "该微博已绑定其他账号" : "该微信已绑定其他账号");
        }
        store.removeWhere("oauth_bindings",
                b -> Store.matches(b, "user_id", Store.str(user, "id")) && Store.matches(b, "provider", type));
        JsonObject binding = new JsonObject();
        binding.addProperty("provider", type);
        binding.addProperty("open_id", type + ":" + openId);
        binding.addProperty("user_id", Store.str(user, "id"));
        store.insert("oauth_bindings", binding);
    }

    /**
     * Logs in the user bound to the WeChat or Weibo account; without one there is no session, and
     * the answer names the account (oauth_uid) to bind a phone to.
     */
    private static Object loginForOauth(Req req) throws ApiError {
        Store store = req.store();
        String type = req.param("oauth_type", "weixin");
        String openId = openId(type, required(req, "code", "授权失败"));
        JsonObject user = boundUser(store, type, openId);
        JsonObject answer = user == null ? new JsonObject() : loginAnswer(store, user);
        answer.addProperty("oauth_uid", openId);
        answer.addProperty("oauth_type", type);
        answer.addProperty("is_bind", user == null ? 0 : 1);
        return answer;
    }

    /**
     * Binds the phone (checked with its SMS code) to the WeChat or Weibo account and logs in; a
     * phone without an account gets a new one.
     */
    private static Object bindOauthId(Req req) throws ApiError {
        Store store = req.store();
        String openId = required(req, "open_id", "授权失败");
        String type = required(req, "oauth_type", "缺少登录方式");
        String mobile = mobile(req);
        checkCode(store, mobile, "bind_oauth", req.param("code"));
        JsonObject user = store.userByPhone(mobile);
        if (user == null) {
            user = store.createUser(mobile, "", null);
        }
        bind(store, user, type, openId);
        return loginAnswer(store, user);
    }

    private static Object bindOauthIdByToken(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        String provider = required(req, "provider", "缺少绑定方式");
        bind(req.store(), user, provider, openId(provider, required(req, "token", "授权失败")));
        return profileAnswer(req.store(), user);
    }

    // ---- profile ----

    /** Nickname, sex ("1" male, "0" female) and avatar, each when sent. */
    private static Object modifyInfo(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        String nickname = req.param("nickname");
        if (nickname != null) {
            if (nickname.trim().isEmpty()) {
                throw new ApiError(209, "昵称不能为空");
            }
            user.addProperty("nickname", nickname.trim());
        }
        String sex = req.param("sex", "");
        if (sex.equals("1")) {
            user.addProperty("sex", 1);
        } else if (sex.equals("0")) {
            user.addProperty("sex", 2);
        }
        ShopServer.Upload avatar = req.file("avatar");
        if (avatar != null) {
            user.addProperty("avatar", savePicture(req.store(), avatar));
        }
        return profileAnswer(req.store(), user);
    }

    /** Keeps an uploaded picture; answers its path ("/uploads/..."), made absolute on the way out. */
    private static String savePicture(Store store, ShopServer.Upload file) {
        String url = store.saveUpload(file.fileName, file.bytes);
        return url.substring(store.baseUrl().length());
    }

    // ---- addresses ----

    private static Object addresses(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        List<JsonObject> list = req.store().where("addresses", "user_id", Store.str(user, "id"));
        list.sort(Comparator.comparingInt((JsonObject a) -> Store.intOf(a, "is_default", 0)).reversed()
                .thenComparing(Comparator.comparingInt((JsonObject a) -> Store.intOf(a, "id", 0)).reversed()));
        JsonArray array = new JsonArray();
        for (JsonObject address : list) {
            array.add(addressJson(req.store(), address));
        }
        return array;
    }

    /** The address of address_id, which must be the user's. */
    private static JsonObject ownAddress(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonObject address = req.store().find("addresses", req.param("address_id"));
        if (address == null || !Store.matches(address, "user_id", Store.str(user, "id"))) {
            throw new ApiError(301, "地址不存在");
        }
        return address;
    }

    /** An address as the app reads it (ADDRESS), with its region names. */
    static JsonObject addressJson(Store store, JsonObject address) {
        JsonObject json = new JsonObject();
        json.addProperty("id", Store.str(address, "id"));
        json.addProperty("consignee", Store.str(address, "consignee"));
        json.addProperty("mobile", Store.str(address, "phone"));
        json.addProperty("country_id", COUNTRY_ID);
        json.addProperty("country_name", COUNTRY_NAME);
        for (String level : new String[]{"province", "city", "district"}) {
            String id = Store.str(address, level + "_id");
            json.addProperty(level + "_id", id);
            json.addProperty(level + "_name", Store.str(store.find("regions", id), "name"));
        }
        json.addProperty("address", Store.str(address, "address"));
        json.addProperty("id_card", Store.str(address, "id_card"));
        for (String side : new String[]{"front", "back"}) {
            String key = Store.str(address, side + "_image_key");
            json.addProperty(side + "_image_key", key);
            json.addProperty(side + "_image_url", key.isEmpty() ? "" : "/uploads/" + key);
        }
        json.addProperty("is_default", Store.intOf(address, "is_default", 0));
        return json;
    }

    private static Object addAddress(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        Store store = req.store();
        JsonObject address = new JsonObject();
        address.addProperty("user_id", Store.str(user, "id"));
        fillAddress(req, address);
        store.insert("addresses", address);
        if (req.intParam("is_default", 0) == 1
                || store.where("addresses", "user_id", Store.str(user, "id")).size() == 1) {
            makeDefault(store, address);
        } else {
            address.addProperty("is_default", 0);
        }
        JsonObject data = new JsonObject();
        data.addProperty("address_id", Store.str(address, "id"));
        return data;
    }

    private static Object updateAddress(Req req) throws ApiError {
        JsonObject address = ownAddress(req);
        JsonObject changed = address.deepCopy();
        fillAddress(req, changed);
        for (String key : changed.keySet()) {
            address.add(key, changed.get(key));
        }
        if (req.intParam("is_default", 0) == 1) {
            makeDefault(req.store(), address);
        }
        return null;
    }

    /** Checks the form's fields (consignee, mobile, region, street) and copies them to the address. */
    private static void fillAddress(Req req, JsonObject address) throws ApiError {
        Store store = req.store();
        String consignee = required(req, "consignee", "请填写收货人").trim();
        String mobile = required(req, "mobile", "请填写手机号码");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(302, "手机号码格式不正确");
        }
        JsonObject province = store.find("regions", req.param("province_id"));
        JsonObject city = store.find("regions", req.param("city_id"));
        JsonObject district = store.find("regions", req.param("district_id"));
        if (province == null || city == null || district == null
                || !Store.matches(province, "parent_id", 0)
                || !Store.matches(city, "parent_id", Store.str(province, "id"))
                || !Store.matches(district, "parent_id", Store.str(city, "id"))) {
            throw new ApiError(303, "请选择所在地区");
        }
        String detail = required(req, "address", "请填写详细地址").trim();
        address.addProperty("consignee", consignee);
        address.addProperty("phone", mobile);
        address.addProperty("province_id", Store.intOf(province, "id", 0));
        address.addProperty("city_id", Store.intOf(city, "id", 0));
        address.addProperty("district_id", Store.intOf(district, "id", 0));
        address.addProperty("address", detail);
        address.addProperty("id_card", req.param("id_card", ""));
        address.addProperty("front_image_key", req.param("front_image_key", ""));
        address.addProperty("back_image_key", req.param("back_image_key", ""));
    }

    /** The address becomes the user's only default one. */
    private static void makeDefault(Store store, JsonObject address) {
        for (JsonObject other : store.where("addresses", "user_id", Store.str(address, "user_id"))) {
            other.addProperty("is_default", other == address ? 1 : 0);
        }
    }

    /** Deleting the default address makes the newest of the others the default. */
    private static Object deleteAddress(Req req) throws ApiError {
        JsonObject address = ownAddress(req);
        Store store = req.store();
        store.remove("addresses", Store.str(address, "id"));
        if (Store.intOf(address, "is_default", 0) == 1) {
            JsonObject newest = null;
            for (JsonObject other : store.where("addresses", "user_id", Store.str(address, "user_id"))) {
                if (newest == null || Store.intOf(other, "id", 0) > Store.intOf(newest, "id", 0)) {
                    newest = other;
                }
            }
            if (newest != null) {
                makeDefault(store, newest);
            }
        }
        return null;
    }

    /** The regions under parent_id: provinces under "0", then cities, then districts. */
    private static Object regions(Req req) {
        JsonArray array = new JsonArray();
        for (JsonObject region : req.store().where("regions", "parent_id", req.param("parent_id", "0"))) {
            JsonObject json = new JsonObject();
            json.addProperty("id", Store.str(region, "id"));
            json.addProperty("name", Store.str(region, "name"));
            array.add(json);
        }
        return array;
    }

    // ---- invite codes ----

    /**
     * The inviter of an invite code. A logged-in user without an inviter takes the code's owner
     * as inviter. Answers the inviter's profile page.
     */
    private static Object parseInviteCode(Req req) throws ApiError {
        Store store = req.store();
        String code = required(req, "code", "请输入邀请码").trim();
        JsonObject inviter = null;
        for (JsonObject user : store.all("users")) {
            if (Store.str(user, "invite_code").equalsIgnoreCase(code)) {
                inviter = user;
            }
        }
        if (inviter == null) {
            throw new ApiError(501, "邀请码无效");
        }
        JsonObject data = new JsonObject();
        JsonObject user = req.user();
        if (user != null) {
            if (user == inviter) {
                throw new ApiError(502, "不能填写自己的邀请码");
            }
            if (Store.intOf(user, "inviter_id", 0) != 0) {
                throw new ApiError(503, "已经填写过邀请人");
            }
            user.addProperty("inviter_id", Store.intOf(inviter, "id", 0));
            data.add("user_info", userInfo(store, user));
        }
        data.addProperty("invite_url", "zalmetra://user?id=" + Store.str(inviter, "id"));
        return data;
    }

    private static Object inviteInfo(Req req) {
        Store store = req.store();
        JsonObject user = req.user();
        String code = user == null ? "" : Store.str(user, "invite_code");
        JsonObject data = new JsonObject();
        data.addProperty("title", "邀请好友，一起逛");
        data.addProperty("description", "<p>好友注册时填写你的邀请码，你们都能在“我的”中看到彼此。</p>");
        data.addProperty("invite_code", code);
        data.addProperty("detail_url", store.url("/m/invite/rules"));
        data.addProperty("top_url", store.url("/m/invite/top"));
        data.addProperty("mine_url", code.isEmpty() ? "" : store.url("/m/invite/mine?code=" + code));
        data.add("share", Store.share(store.url("/m/invite/rules" + (code.isEmpty() ? "" : "?code=" + code)),
                "我在这里购物，邀请你一起来", code.isEmpty() ? "注册就送新人券" : "注册时填写我的邀请码 " + code,
                "/img/invite_share.png"));
        return data;
    }

    /** The invite pages: rules, the ranking of inviters, and the users one code has invited. */
    private static ShopServer.Reply invitePage(Store store, ShopServer.Request request) {
        StringBuilder body = new StringBuilder();
        String title;
        switch (request.path) {
            case "/m/invite/rules":
                title = "邀请规则";
                body.append("<p>在“我的资料”中填写邀请人的邀请码，即成为他邀请的好友。</p>");
                if (request.param("code") != null) {
                    body.append("<p>邀请码：").append(escape(request.param("code"))).append("</p>");
                }
                break;
            case "/m/invite/top": {
                title = "邀请排行";
                List<JsonObject> users = new ArrayList<>(store.all("users"));
                users.sort(Comparator.comparingInt((JsonObject u) -> invited(store, u).size()).reversed());
                body.append("<ol>");
                for (JsonObject user : users) {
                    body.append("<li>").append(escape(Store.str(user, "nickname"))).append("：")
                            .append(invited(store, user).size()).append("人</li>");
                }
                body.append("</ol>");
                break;
            }
            case "/m/invite/mine": {
                title = "我邀请的好友";
                JsonObject owner = store.find("users", "invite_code", request.param("code"));
                if (owner == null) {
                    return ShopServer.Reply.notFound();
                }
                body.append("<ul>");
                for (JsonObject user : invited(store, owner)) {
                    body.append("<li>").append(escape(Store.str(user, "nickname"))).append("</li>");
                }
                body.append("</ul>");
                break;
            }
            default:
                return ShopServer.Reply.notFound();
        }
        return ShopServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    private static List<JsonObject> invited(Store store, JsonObject inviter) {
        return store.where("users", "inviter_id", Store.str(inviter, "id"));
    }

    // ---- fields ----

    /** A field that must be there; otherwise ApiError(1, desc). */
    private static String required(Req req, String name, String desc) throws ApiError {
        String value = req.param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError(1, desc);
        }
        return value;
    }

    /** The "mobile" field: 11 digits starting with 1. */
    private static String mobile(Req req) throws ApiError {
        String mobile = required(req, "mobile", "请输入手机号").trim();
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(200, "请输入正确的手机号");
        }
        return mobile;
    }

    /** A new password: 6 to 20 characters. */
    private static String password(Req req, String name) throws ApiError {
        String password = required(req, name, "请输入密码");
        if (password.length() < 6 || password.length() > 20) {
            throw new ApiError(205, "密码长度应为6-20位");
        }
        return password;
    }
}
