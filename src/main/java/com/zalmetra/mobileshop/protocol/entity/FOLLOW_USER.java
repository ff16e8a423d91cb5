package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A row of a fans or follows list: the user and whether the logged-in user follows them.
 */
public class FOLLOW_USER {
    public String userId;
    public String nickName;
    public String avatar;
    public String intro;
    public int fansCount;
    public boolean followed;

    public FOLLOW_USER() {}

    public void fromJson(JSONObject json) {
        userId = json.optString("user_id");
        nickName = json.optString("nickname");
        avatar = json.optString("avatar");
        intro = json.optString("intro");
        fansCount = json.optInt("fans_count");
        followed = json.optInt("is_followed") == 1;
    }
}
