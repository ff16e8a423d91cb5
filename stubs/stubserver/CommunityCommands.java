// Stub shop server: native API commands of the community (stands in for the real API server).
package stubserver;

import static stubserver.ShopServer.escape;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The community: diaries with photos, tags and the goods they link to ({@code diaries}), their
 * praises and comments ({@code diary_comments}), follows between users ({@code follows}) and of
 * brands ({@code brand_follows}), topics and their subscribers ({@code topics},
 * {@code topic_follows}), and a user's page. The answers hold what the app's DIARY, USER,
 * FOLLOW_USER and TopicInfo read.
 *
 * <p>Paging: a list takes {@code cursor} ("0" or none: from the start) and {@code size}, and
 * answers the cursor of the next page, or "0" when the page was not full (the last one). The
 * topic list pages by number ({@code page}, the first is 0; {@code next_page} 0: no more), the
 * comments by the id of the last one shown ({@code last_id}).
 */
final class CommunityCommands {

    private static final String DIARY_ACTION = "zalmetra://diary?id=";
    private static final String GOODS_ACTION = "zalmetra://goods?id=";
    private static final String PUBLISH_ACTION = "zalmetra://publish?id=";
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.of("Asia/Shanghai"));

    private CommunityCommands() {
    }

    static void register(NativeApi api) {
        api.on("User.follow", CommunityCommands::follow);
        api.on("User.unfollow", req -> {
            JsonObject me = req.requireUser();
            String target = req.need("user_id");
            req.store().removeWhere("follows", f -> Store.matches(f, "user_id", Store.str(me, "id"))
                    && Store.matches(f, "follow_user_id", target));
            return null;
        });
        api.on("User.getFans", req -> followUsers(req, fansOf(req.store(), req.need("user_id"))));
        api.on("User.getFollows", req -> followUsers(req, followsOf(req.store(), req.need("user_id"))));
        api.on("Brand.getFollowers", req -> {
            List<String> ids = new ArrayList<>();
            for (JsonObject f : req.store().where("brand_follows", "brand_id", req.need("brand_id"))) {
                ids.add(Store.str(f, "user_id"));
            }
            return followUsers(req, ids);
        });
        api.on("User.getDetail", CommunityCommands::userDetail);
        api.on("User.getDiaries", req -> {
            String userId = req.need("user_id");
            List<JsonObject> diaries = newestFirst(req.store().where("diaries", "user_id", userId));
            JsonObject data = diaryPage(req, diaries);
            data.addProperty("count", String.valueOf(diaries.size()));
            return data;
        });
        api.on("User.getTopics", req -> {
            List<JsonObject> topics = subscribedTopics(req.store(), req.need("user_id"));
            JsonObject data = new JsonObject();
            List<JsonObject> page = page(req, topics, data);
            data.add("topics", topics(req, page));
            data.addProperty("count", String.valueOf(topics.size()));
            return data;
        });

        api.on("Diary.getDetail", req -> {
            JsonObject diary = diary(req.store(), req.need("diary_id"));
            JsonObject data = diaryPage(req, moreDiaries(req.store(), diary));
            data.add("diary", diaryJson(req, diary));
            return data;
        });
        api.on("Diary.getMore", req -> diaryPage(req, moreDiaries(req.store(), diary(req.store(), req.need("diary_id")))));
        api.on("Diary.praise", req -> praise(req, true));
        api.on("Diary.cancelPraise", req -> praise(req, false));
        api.on("Diary.getComments", CommunityCommands::comments);
        api.on("Diary.addComment", CommunityCommands::addComment);
        api.on("Diary.deleteComment", req -> {
            JsonObject me = req.requireUser();
            JsonObject comment = req.store().find("diary_comments", req.need("comment_id"));
            if (comment == null) {
                throw new ApiError(1, "评论不存在");
            }
            if (!Store.matches(comment, "user_id", Store.str(me, "id"))) {
                throw new ApiError(1, "只能删除自己的评论");
            }
            req.store().remove("diary_comments", Store.str(comment, "id"));
            return null;
        });
        api.on("Diary.publish", CommunityCommands::publish);

        api.on("Topic.getList", req -> {
            List<JsonObject> topics = req.store().all("topics");
            int page = Math.max(0, req.intParam("page", 0));
            int size = Math.max(1, req.intParam("size", 20));
            int from = Math.min(topics.size(), page * size);
            int to = Math.min(topics.size(), from + size);
            JsonObject data = new JsonObject();
            data.add("topics", topics(req, topics.subList(from, to)));
            data.addProperty("next_page", to < topics.size() ? page + 1 : 0);
            return data;
        });
        api.on("Topic.getDetail", CommunityCommands::topicDetail);
        api.on("Topic.getDiaries", req -> diaryPage(req, topicDiaries(req.store(), req.param("topic_id"),
                req.intParam("choice", 0))));
        api.on("Topic.subscribe", req -> {
            subscribe(req.store(), req.requireUser(), topic(req.store(), req.need("topic_id")));
            return null;
        });
        api.on("Topic.unsubscribe", req -> {
            String userId = Store.str(req.requireUser(), "id");
            String topicId = Store.str(topic(req.store(), req.need("topic_id")), "id");
            req.store().removeWhere("topic_follows", f -> Store.matches(f, "user_id", userId)
                    && Store.matches(f, "topic_id", topicId));
            return null;
        });
        api.on("Topic.getGuideList", req -> {
            JsonObject data = new JsonObject();
            data.add("topics", topics(req, req.store().all("topics")));
            return data;
        });
        api.on("Topic.subscribeGuide", req -> {
            JsonObject me = req.requireUser();
            for (String id : req.need("topic_ids").split("\\|")) {
                subscribe(req.store(), me, topic(req.store(), id));
            }
            return null;
        });

        api.server().route("/m/community/", request -> page(api.store(), request));
    }

    // ---- follows ----

    private static Object follow(Req req) throws ApiError {
        JsonObject me = req.requireUser();
        String myId = Store.str(me, "id");
        JsonObject target = req.store().user(req.need("user_id"));
        if (target == null) {
            throw new ApiError(1, "用户不存在");
        }
        String targetId = Store.str(target, "id");
        if (targetId.equals(myId)) {
            throw new ApiError(1, "不能关注自己");
        }
        if (!isFollowing(req.store(), myId, targetId)) {
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", Integer.parseInt(myId));
            follow.addProperty("follow_user_id", Integer.parseInt(targetId));
            req.store().insert("follows", follow);
        }
        return null;
    }

    private static boolean isFollowing(Store store, String userId, String targetId) {
        return !store.where("follows", f -> Store.matches(f, "user_id", userId)
                && Store.matches(f, "follow_user_id", targetId)).isEmpty();
    }

    /** The ids of the users who follow the user, the latest follower first. */
    private static List<String> fansOf(Store store, String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject f : newestFirst(store.where("follows", "follow_user_id", userId))) {
            ids.add(Store.str(f, "user_id"));
        }
        return ids;
    }

    /** The ids of the users the user follows, the latest followed first. */
    private static List<String> followsOf(Store store, String userId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject f : newestFirst(store.where("follows", "user_id", userId))) {
            ids.add(Store.str(f, "follow_user_id"));
        }
        return ids;
    }

    /** A page of users as fans / follows rows: {users, cursor}. */
    private static JsonObject followUsers(Req req, List<String> userIds) {
        JsonObject data = new JsonObject();
        JsonArray users = new JsonArray();
        for (String id : page(req, userIds, data)) {
            JsonObject user = req.store().user(id);
            if (user != null) {
                users.add(userJson(req, user));
            }
        }
        data.add("users", users);
        return data;
    }

    // ---- users ----

    /** A user as others see them, with whether the caller follows them and the user's counts. */
    private static JsonObject userJson(Req req, JsonObject user) {
        Store store = req.store();
        String id = Store.str(user, "id");
        JsonObject me = req.user();
        int praised = 0;
        List<JsonObject> diaries = store.where("diaries", "user_id", id);
        for (JsonObject d : diaries) {
            praised += praiseIds(d).size();
        }
        JsonObject json = new JsonObject();
        json.addProperty("user_id", id);
        json.addProperty("nickname", Store.str(user, "nickname"));
        json.addProperty("avatar", Store.str(user, "avatar"));
        json.addProperty("level_icon", "");
        json.addProperty("intro", Store.str(user, "intro"));
        json.addProperty("is_followed", me != null && isFollowing(store, Store.str(me, "id"), id) ? 1 : 0);
        json.addProperty("fans_count", fansOf(store, id).size());
        json.addProperty("follow_count", followsOf(store, id).size());
        json.addProperty("post_count", diaries.size());
        json.addProperty("praise_count", praised);
        json.addProperty("topic_count", subscribedTopics(store, id).size());
        return json;
    }

    /** A user's page: the user, the topics they subscribed, their first diaries, a share. */
    private static JsonObject userDetail(Req req) throws ApiError {
        JsonObject user = req.store().user(req.need("user_id"));
        if (user == null) {
            throw new ApiError(1, "用户不存在");
        }
        String id = Store.str(user, "id");
        JsonObject data = diaryPage(req, newestFirst(req.store().where("diaries", "user_id", id)));
        data.add("user", userJson(req, user));
        data.add("topics", topics(req, subscribedTopics(req.store(), id)));
        data.add("share", share(req.store(), Store.str(user, "nickname") + "的公主说",
                Store.str(user, "intro"), "user?id=" + id, Store.str(user, "avatar")));
        return data;
    }

    // ---- diaries ----

    private static JsonObject diary(Store store, String id) throws ApiError {
        JsonObject diary = store.find("diaries", id);
        if (diary == null) {
            throw new ApiError(1, "公主说不存在");
        }
        return diary;
    }

    /** The diaries shown below a diary: all the others, newest first. */
    private static List<JsonObject> moreDiaries(Store store, JsonObject diary) {
        String id = Store.str(diary, "id");
        List<JsonObject> more = new ArrayList<>();
        for (JsonObject d : topicDiaries(store, null, 0)) {
            if (!Store.matches(d, "id", id)) {
                more.add(d);
            }
        }
        return more;
    }

    /** The diaries of a topic (of all when topicId is empty): choice 1 most praised first, else newest. */
    private static List<JsonObject> topicDiaries(Store store, String topicId, int choice) {
        List<JsonObject> diaries = newestFirst(topicId == null || topicId.isEmpty()
                ? store.all("diaries") : store.where("diaries", "topic_id", topicId));
        if (choice == 1) {
            diaries.sort(Comparator.comparingInt((JsonObject d) -> praiseIds(d).size()).reversed());
        }
        return diaries;
    }

    /** A page of diaries: {diaries, cursor}. */
    private static JsonObject diaryPage(Req req, List<JsonObject> diaries) {
        JsonObject data = new JsonObject();
        JsonArray page = new JsonArray();
        for (JsonObject d : page(req, diaries, data)) {
            page.add(diaryJson(req, d));
        }
        data.add("diaries", page);
        return data;
    }

    private static JsonArray praiseIds(JsonObject diary) {
        JsonArray ids = diary.getAsJsonArray("praise_user_ids");
        if (ids == null) {
            ids = new JsonArray();
            diary.add("praise_user_ids", ids);
        }
        return ids;
    }

    /** A diary as the app reads it, for the caller (editable, praised, author followed). */
    private static JsonObject diaryJson(Req req, JsonObject d) {
        Store store = req.store();
        JsonObject me = req.user();
        String myId = me == null ? "" : Store.str(me, "id");
        String id = Store.str(d, "id");
        JsonObject json = new JsonObject();
        json.addProperty("diary_id", id);
        json.addProperty("content", Store.str(d, "content"));
        json.addProperty("emoji_code", Store.str(d, "emoji_code"));
        json.addProperty("time", TIME.format(Instant.ofEpochSecond(d.get("created_at").getAsLong())));
        JsonObject topic = store.find("topics", Store.str(d, "topic_id"));
        json.addProperty("topic_id", topic == null ? "0" : Store.str(topic, "id"));
        json.addProperty("topic_title", Store.str(topic, "title"));
        json.addProperty("topic_image", Store.str(topic, "image"));
        json.addProperty("action_url", DIARY_ACTION + id);
        json.addProperty("editable", Store.matches(d, "user_id", myId) ? 1 : 0);
        JsonArray praises = praiseIds(d);
        json.addProperty("is_praised", Store.contains(praises, myId) ? 1 : 0);
        json.addProperty("praise_count", praises.size());
        List<JsonObject> comments = newestFirst(store.where("diary_comments", "diary_id", id));
        json.addProperty("comment_count", comments.size());
        JsonObject author = store.user(Store.str(d, "user_id"));
        json.add("author", author == null ? new JsonObject() : userJson(req, author));

        JsonArray images = new JsonArray();
        Set<String> goodsIds = new LinkedHashSet<>();
        for (JsonElement e : d.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            JsonObject imageJson = new JsonObject();
            imageJson.addProperty("url", Store.str(image, "url"));
            imageJson.addProperty("thumb_url", Store.str(image, "url"));
            JsonArray anchors = new JsonArray();
            int n = 0;
            for (JsonElement a : image.getAsJsonArray("anchors")) {
                JsonObject anchor = a.getAsJsonObject();
                JsonObject anchorJson = new JsonObject();
                anchorJson.addProperty("id", id + "-" + images.size() + "-" + (n++));
                anchorJson.add("x", anchor.get("x"));
                anchorJson.add("y", anchor.get("y"));
                anchorJson.add("tags", anchor.get("tags"));
                JsonObject goods = store.find("goods", Store.str(anchor, "goods_id"));
                if (goods != null) {
                    anchorJson.add("goods", goodsJson(store, goods));
                    goodsIds.add(Store.str(goods, "id"));
                }
                anchors.add(anchorJson);
            }
            imageJson.add("anchors", anchors);
            images.add(imageJson);
        }
        json.add("images", images);

        JsonArray goodsList = new JsonArray();
        Set<String> brandIds = new LinkedHashSet<>();
        for (String goodsId : goodsIds) {
            JsonObject goods = store.find("goods", goodsId);
            goodsList.add(goodsJson(store, goods));
            brandIds.add(Store.str(goods, "brand_id"));
        }
        json.add("goods_list", goodsList);
        // more goods of the tagged goods' brands
        JsonArray related = new JsonArray();
        for (JsonObject goods : store.all("goods")) {
            if (brandIds.contains(Store.str(goods, "brand_id")) && !goodsIds.contains(Store.str(goods, "id"))) {
                related.add(goodsJson(store, goods));
            }
        }
        json.add("related_goods", related);

        JsonArray praiseUsers = new JsonArray();
        for (JsonElement userId : praises) {
            JsonObject user = store.user(userId.getAsString());
            if (user != null) {
                praiseUsers.add(userJson(req, user));
            }
        }
        json.add("praise_users", praiseUsers);
        JsonArray latest = new JsonArray();
        for (JsonObject c : comments.subList(0, Math.min(3, comments.size()))) {
            latest.add(commentJson(req, c));
        }
        json.add("comments", latest);
        String cover = images.size() == 0 ? "" : Store.str(images.get(0).getAsJsonObject(), "url");
        json.add("share", share(store, Store.str(author, "nickname") + "的公主说", Store.str(d, "content"),
                "diary?id=" + id, cover));
        return json;
    }

    private static Object praise(Req req, boolean on) throws ApiError {
        String myId = Store.str(req.requireUser(), "id");
        JsonArray praises = praiseIds(diary(req.store(), req.need("diary_id")));
        for (int i = praises.size() - 1; i >= 0; i--) {
            if (praises.get(i).getAsString().equals(myId)) {
                praises.remove(i);
            }
        }
        if (on) {
            praises.add(Integer.parseInt(myId));
        }
        return null;
    }

    /**
     * Publishes a diary (or, with diary_id, saves one's own diary again): its photos (images: a
     * JSON array of {url, anchors: [{x, y, goods_id, tags}]}), text and sticker.
     */
    private static Object publish(Req req) throws ApiError {
        JsonObject me = req.requireUser();
        JsonArray images;
        try {
            images = JsonParser.parseString(req.param("images", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1, "图片信息有误");
        }
        if (images.size() == 0) {
            throw new ApiError(1, "请至少添加一张图片");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : images) {
            JsonObject image = e.getAsJsonObject();
            JsonObject keptImage = new JsonObject();
            keptImage.addProperty("url", Store.str(image, "url"));
            JsonArray anchors = new JsonArray();
            JsonArray given = image.getAsJsonArray("anchors");
            for (JsonElement a : given == null ? new JsonArray() : given) {
                JsonObject anchor = a.getAsJsonObject();
                JsonObject keptAnchor = new JsonObject();
                keptAnchor.addProperty("x", Store.intOf(anchor, "x", 50));
                keptAnchor.addProperty("y", Store.intOf(anchor, "y", 50));
                keptAnchor.addProperty("goods_id", Store.intOf(anchor, "goods_id", 0));
                keptAnchor.add("tags", anchor.has("tags") ? anchor.get("tags") : new JsonArray());
                anchors.add(keptAnchor);
            }
            keptImage.add("anchors", anchors);
            kept.add(keptImage);
        }
        String diaryId = req.param("diary_id", "");
        JsonObject diary;
        if (diaryId.isEmpty()) {
            diary = new JsonObject();
            diary.addProperty("user_id", Integer.parseInt(Store.str(me, "id")));
            diary.addProperty("topic_id", Store.intOf(topic(req.store(), req.need("topic_id")), "id", 0));
            diary.add("praise_user_ids", new JsonArray());
            diary.addProperty("created_at", Store.now());
            req.store().insert("diaries", diary);
        } else {
            diary = diary(req.store(), diaryId);
            if (!Store.matches(diary, "user_id", Store.str(me, "id"))) {
                throw new ApiError(1, "只能编辑自己的公主说");
            }
        }
        diary.addProperty("content", req.param("content", ""));
        diary.addProperty("emoji_code", req.param("emoji_code", ""));
        diary.add("images", kept);
        JsonObject data = new JsonObject();
        data.addProperty("diary_id", Store.str(diary, "id"));
        return data;
    }

    // ---- comments ----

    private static JsonObject commentJson(Req req, JsonObject c) {
        JsonObject json = new JsonObject();
        json.addProperty("comment_id", Store.str(c, "id"));
        json.addProperty("content", Store.str(c, "content"));
        json.addProperty("time", TIME.format(Instant.ofEpochSecond(c.get("created_at").getAsLong())));
        JsonObject user = req.store().user(Store.str(c, "user_id"));
        json.add("user", user == null ? new JsonObject() : userJson(req, user));
        JsonObject reply = req.store().user(Store.str(c, "reply_user_id"));
        if (reply != null) {
            json.add("reply_user", userJson(req, reply));
        }
        return json;
    }

    /** A page of a diary's comments, newest first, older than the comment last_id. */
    private static Object comments(Req req) throws ApiError {
        String diaryId = Store.str(diary(req.store(), req.need("diary_id")), "id");
        int lastId = req.intParam("last_id", Integer.MAX_VALUE);
        int size = Math.max(1, req.intParam("size", 20));
        JsonArray comments = new JsonArray();
        for (JsonObject c : newestFirst(req.store().where("diary_comments", "diary_id", diaryId))) {
            if (Store.intOf(c, "id", 0) < lastId && comments.size() < size) {
                comments.add(commentJson(req, c));
            }
        }
        JsonObject data = new JsonObject();
        data.add("comments", comments);
        return data;
    }

    private static Object addComment(Req req) throws ApiError {
        JsonObject me = req.requireUser();
        JsonObject diary = diary(req.store(), req.need("diary_id"));
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(1, "评论内容不能为空");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("diary_id", Store.intOf(diary, "id", 0));
        comment.addProperty("user_id", Store.intOf(me, "id", 0));
        JsonObject reply = req.store().user(req.param("reply_user_id", "0"));
        comment.addProperty("reply_user_id", reply == null ? 0 : Store.intOf(reply, "id", 0));
        comment.addProperty("content", content);
        comment.addProperty("created_at", Store.now());
        return commentJson(req, req.store().insert("diary_comments", comment));
    }

    // ---- topics ----

    private static JsonObject topic(Store store, String id) throws ApiError {
        JsonObject topic = store.find("topics", id);
        if (topic == null) {
            throw new ApiError(1, "话题不存在");
        }
        return topic;
    }

    private static List<JsonObject> subscribedTopics(Store store, String userId) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject f : newestFirst(store.where("topic_follows", "user_id", userId))) {
            JsonObject topic = store.find("topics", Store.str(f, "topic_id"));
            if (topic != null) {
                topics.add(topic);
            }
        }
        return topics;
    }

    private static void subscribe(Store store, JsonObject user, JsonObject topic) {
        String userId = Store.str(user, "id");
        String topicId = Store.str(topic, "id");
        if (store.where("topic_follows", f -> Store.matches(f, "user_id", userId)
                && Store.matches(f, "topic_id", topicId)).isEmpty()) {
            JsonObject follow = new JsonObject();
            follow.addProperty("user_id", Integer.parseInt(userId));
            follow.addProperty("topic_id", Integer.parseInt(topicId));
            store.insert("topic_follows", follow);
        }
    }

    private static JsonArray topics(Req req, List<JsonObject> topics) {
        JsonArray array = new JsonArray();
        for (JsonObject t : topics) {
            array.add(topicJson(req, t));
        }
        return array;
    }

    /** A topic with its counts: diaries' authors (join, member), subscribers (fav), posts and praises. */
    private static JsonObject topicJson(Req req, JsonObject t) {
        Store store = req.store();
        String id = Store.str(t, "id");
        JsonObject me = req.user();
        List<JsonObject> diaries = store.where("diaries", "topic_id", id);
        Set<String> authors = new LinkedHashSet<>();
        int popularity = 0;
        for (JsonObject d : diaries) {
            authors.add(Store.str(d, "user_id"));
            popularity += 1 + praiseIds(d).size() + store.where("diary_comments", "diary_id", Store.str(d, "id")).size();
        }
        List<JsonObject> subscribers = store.where("topic_follows", "topic_id", id);
        JsonObject json = new JsonObject();
        json.addProperty("topic_id", id);
        json.addProperty("title", Store.str(t, "title"));
        json.addProperty("description", Store.str(t, "description"));
        JsonObject image = new JsonObject();
        image.addProperty("url", Store.str(t, "image"));
        image.addProperty("thumb_url", Store.str(t, "image"));
        json.add("image", image);
        json.addProperty("join_num", String.valueOf(authors.size()));
        json.addProperty("member_count", String.valueOf(authors.size()));
        json.addProperty("fav_count", String.valueOf(subscribers.size()));
        json.addProperty("popularity", String.valueOf(popularity));
        json.addProperty("is_subscribed", me != null && subscribers.stream()
                .anyMatch(f -> Store.matches(f, "user_id", Store.str(me, "id"))) ? 1 : 0);
        json.addProperty("publish_url", PUBLISH_ACTION + id);
        return json;
    }

    /**
     * A topic's page: the topic with the goods its diaries tagged as reward goods, its featured
     * diaries, whether the caller may post (a logged-in user may; the reward page tells the rest).
     */
    private static Object topicDetail(Req req) throws ApiError {
        Store store = req.store();
        JsonObject t = topic(store, req.need("topic_id"));
        String id = Store.str(t, "id");
        JsonObject topic = topicJson(req, t);
        JsonArray rewardGoods = new JsonArray();
        Set<String> goodsIds = new LinkedHashSet<>();
        for (JsonObject d : store.where("diaries", "topic_id", id)) {
            for (JsonElement image : d.getAsJsonArray("images")) {
                for (JsonElement anchor : image.getAsJsonObject().getAsJsonArray("anchors")) {
                    JsonObject goods = store.find("goods", Store.str(anchor.getAsJsonObject(), "goods_id"));
                    if (goods != null && goodsIds.add(Store.str(goods, "id"))) {
                        JsonObject json = goodsJson(store, goods);
                        json.addProperty("award", "晒单有礼");
                        rewardGoods.add(json);
                    }
                }
            }
        }
        JsonObject reward = new JsonObject();
        reward.addProperty("description", "在本话题发布公主说并标记这些商品，有机会获得奖励");
        reward.add("goods_list", rewardGoods);
        topic.add("reward_goods", reward);
        topic.add("share", share(store, Store.str(t, "title"), Store.str(t, "description"), "topic?id=" + id,
                Store.str(t, "image")));

        JsonObject data = diaryPage(req, topicDiaries(store, id, 1));
        data.add("topic", topic);
        JsonObject rewardInfo = new JsonObject();
        rewardInfo.addProperty("available", req.user() != null ? 1 : 0);
        rewardInfo.addProperty("url", store.url("/m/community/reward?topic_id=" + id));
        data.add("reward", rewardInfo);
        return data;
    }

    // ---- shared ----

    /** A goods as the app's SIMPLEGOODS reads it. */
    private static JsonObject goodsJson(Store store, JsonObject g) {
        JsonObject goods = new JsonObject();
        String id = Store.str(g, "id");
        goods.addProperty("goods_id", id);
        goods.addProperty("goods_name", Store.str(g, "name"));
        JsonObject brand = store.find("brands", Store.str(g, "brand_id"));
        goods.addProperty("brand_name", Store.str(brand, "name"));
        goods.addProperty("country_name", Store.str(brand, "country"));
        goods.addProperty("price", Store.str(g, "shop_price"));
        goods.addProperty("shop_price", Store.str(g, "shop_price"));
        goods.addProperty("market_price", Store.str(g, "market_price"));
        JsonObject image = Store.image(Store.firstPhoto(g));
        goods.add("image", image);
        goods.add("img", image);
        goods.addProperty("action", GOODS_ACTION + id);
        goods.addProperty("action_url", GOODS_ACTION + id);
        return goods;
    }

    /** What a share of a community page sends; the page is one of /m/community/. */
    private static JsonObject share(Store store, String title, String text, String page, String image) {
        return Store.share(store.url("/m/community/" + page), title, text, image == null ? "" : image);
    }

    /**
     * A page of list (from the cursor on; "0" or none: the start, size items); puts the cursor of
     * the next page into data: "0" when this page was not full.
     */
    private static <T> List<T> page(Req req, List<T> list, JsonObject data) {
        int from = Math.min(list.size(), Math.max(0, req.intParam("cursor", 0)));
        int size = Math.max(1, req.intParam("size", 20));
        int to = Math.min(list.size(), from + size);
        data.addProperty("cursor", to - from < size ? "0" : String.valueOf(to));
        return new ArrayList<>(list.subList(from, to));
    }

    /** The items by descending id (newest first). */
    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparingInt((JsonObject o) -> Store.intOf(o, "id", 0)).reversed());
        return sorted;
    }

    /** The pages a community share links to, and the topics' reward rules. */
    private static ShopServer.Reply page(Store store, ShopServer.Request request) {
        String title;
        String body;
        switch (request.path) {
            case "/m/community/diary": {
                JsonObject d = store.find("diaries", request.param("id"));
                if (d == null) {
                    return ShopServer.Reply.notFound();
                }
                title = "公主说";
                body = "<p>" + escape(Store.str(d, "content")) + "</p>";
                break;
            }
            case "/m/community/topic": {
                JsonObject t = store.find("topics", request.param("id"));
                if (t == null) {
                    return ShopServer.Reply.notFound();
                }
                title = Store.str(t, "title");
                body = "<p>" + escape(Store.str(t, "description")) + "</p>";
                break;
            }
            case "/m/community/user": {
                JsonObject u = store.user(request.param("id"));
                if (u == null) {
                    return ShopServer.Reply.notFound();
                }
                title = Store.str(u, "nickname") + "的公主说";
                body = "<p>" + escape(Store.str(u, "intro")) + "</p>";
                break;
            }
            case "/m/community/reward":
                title = "话题奖励";
                body = "<p>登录后在话题中发布公主说，并在图片上标记话题中的奖励商品，即有机会获得奖励。</p>";
                break;
            default:
                return ShopServer.Reply.notFound();
        }
        return ShopServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>"
                + "<body><h3>" + escape(title) + "</h3>" + body + "</body></html>");
    }

}
