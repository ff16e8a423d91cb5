package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A community topic: name, picture (cover and image are the same), description, counts shown on
 * its page, whether the user subscribed it, the goods rewarded for posts, and the link that
 * opens the editor for a new post.
 */
public class TopicInfo {
    public String id;
    public String name;
    public String desc;
    public PHOTO cover = new PHOTO();
    public PHOTO image = cover;
    public String joinNum;
    public String popularity;
    public String favCount;
    public String memberCount;
    public boolean subscribed;
    public String publishUrl;
    public RewardGoods rewardGoods;
    public SHARE shareInfo;

    /** The goods a topic rewards for posts, with what earns them. */
    public static class RewardGoods {
        public String description;
        public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    }

    public TopicInfo() {}

    public void fromJson(JSONObject json) {
        id = json.optString("topic_id");
        name = json.optString("title");
        desc = json.optString("description");
        cover.fromJson(json.optJSONObject("image"));
        joinNum = json.optString("join_num");
        popularity = json.optString("popularity");
        favCount = json.optString("fav_count");
        memberCount = json.optString("member_count");
        subscribed = json.optInt("is_subscribed") == 1;
        publishUrl = json.optString("publish_url");
        JSONObject reward = json.optJSONObject("reward_goods");
        if (reward != null) {
            rewardGoods = new RewardGoods();
            rewardGoods.description = reward.optString("description");
            JSONArray goods = reward.optJSONArray("goods_list");
            for (int i = 0; goods != null && i < goods.length(); i++) {
                rewardGoods.goodsList.add(new SIMPLEGOODS(goods.optJSONObject(i)));
            }
        }
        JSONObject share = json.optJSONObject("share");
        if (share != null) {
            shareInfo = new SHARE();
            shareInfo.url = share.optString("url");
            shareInfo.title = share.optString("title");
            shareInfo.description = share.optString("description");
            shareInfo.imageUrl = share.optString("image_url");
        }
    }
}
