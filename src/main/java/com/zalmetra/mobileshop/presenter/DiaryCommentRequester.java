package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.util.Pair;

import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.protocol.entity.TopicRewardInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The community's commands: diaries (detail, more diaries, praise, publish), their comments, and
 * the topics (list, detail and its diaries, subscribe, the first-run pick). Each call hands its
 * results to its callback in the order the method names; a cursor "0" means there is no next page.
 */
public class DiaryCommentRequester extends BasePresenter {

    /** Comments per page. */
    public static final int COMMENT_PAGE_SIZE = 20;
    /** Topics per page of the topic list. */
    public static final int TOPIC_PAGE_SIZE = 20;

    public DiaryCommentRequester(Context context) {
        super(context);
    }

    /**
     * A diary: [0] the DIARY, [1] the first page of the diaries shown below it (ArrayList), [2] the
     * cursor of their next page.
     */
    public void loadDiaryDetail(String diaryId, final DataCallback<Object> callback) {
        execute(new DataRequest("Diary.getDetail", callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(diary(data.optJSONObject("diary")), diaries(data.optJSONArray("diaries")),
                        data.optString("cursor", "0"));
            }
        }.param("diary_id", diaryId));
    }

    /**
     * The next page of the diaries below a diary: [0] ArrayList of DIARY, [1] the next cursor.
     */
    public void loadDiaryList(String diaryId, String cursor, final DataCallback<Object> callback) {
        execute(new DataRequest("Diary.getMore", callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(diaries(data.optJSONArray("diaries")), data.optString("cursor", "0"));
            }
        }.query("cursor", cursor).param("diary_id", diaryId));
    }

    public void praise(String diaryId, DataCallback<Boolean> callback) {
        runForResult("Diary.praise", callback, "diary_id", diaryId);
    }

    public void cancelPraise(String diaryId, DataCallback<Boolean> callback) {
        runForResult("Diary.cancelPraise", callback, "diary_id", diaryId);
    }

    /**
     * A page of comments, newest first, after the comment lastCommentId (null: the first page).
     */
    public void getComments(String diaryId, String lastCommentId, final DataCallback<List<DIARY_COMMENT>> callback) {
        execute(new DataRequest("Diary.getComments", callback) {
            @Override
            protected void onData(JSONObject data) {
                List<DIARY_COMMENT> comments = new ArrayList<>();
                JSONArray array = data.optJSONArray("comments");
                for (int i = 0; array != null && i < array.length(); i++) {
                    DIARY_COMMENT comment = new DIARY_COMMENT();
                    comment.fromJson(array.optJSONObject(i));
                    comments.add(comment);
                }
                callback.onSuccess(comments);
            }
        }.query("last_id", lastCommentId).query("size", COMMENT_PAGE_SIZE).param("diary_id", diaryId));
    }

    /**
     * Comments on a diary, or answers replyUserId ("" or null: a comment on the diary itself); the
     * callback gets the new comment.
     */
    public void addComment(String diaryId, String replyUserId, String content, final DataCallback<DIARY_COMMENT> callback) {
        execute(new DataRequest("Diary.addComment", callback) {
            @Override
            protected void onData(JSONObject data) {
                DIARY_COMMENT comment = new DIARY_COMMENT();
                comment.fromJson(data);
                callback.onSuccess(comment);
            }
        }.param("diary_id", diaryId).param("reply_user_id", replyUserId).param("content", content));
    }

    /** Deletes one's own comment; the callback gets true. */
    public void deleteComment(String commentId, DataCallback<Boolean> callback) {
        runForResult("Diary.deleteComment", callback, "comment_id", commentId);
    }

    /**
     * Publishes a new diary to a topic, or (isEdit) saves the diary diaryId again: its photos (the
     * url each has on the server, with the photo's tags, in the order shown), text and sticker.
     */
    public void publish(boolean isEdit, String topicId, String diaryId, List<Pair<String, DIARY_IMAGE>> images,
                        String content, String emojiCode, DataCallback<Boolean> callback) {
        JSONArray imageArray = new JSONArray();
        try {
            for (Pair<String, DIARY_IMAGE> image : images) {
                JSONArray anchors = new JSONArray();
                for (DIARY_ANCHOR anchor : image.second.anchors) {
                    anchors.put(anchor.toJson());
                }
                imageArray.put(new JSONObject().put("url", image.first).put("anchors", anchors));
            }
        } catch (JSONException e) {
            callback.onFailure();
            return;
        }
        runForResult("Diary.publish", callback, "topic_id", topicId, "diary_id", isEdit ? diaryId : null,
                "content", content, "emoji_code", emojiCode, "images", imageArray.toString());
    }

    /**
     * A page of the topic list (the first is 0): [0] the next page (Integer, 0 or less: none),
     * [1] List of TopicInfo.
     */
    public void load(int page, final DataCallback<Object> callback) {
        execute(new DataRequest("Topic.getList", callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(data.optInt("next_page"), topics(data.optJSONArray("topics")));
            }
        }.query("page", page).query("size", TOPIC_PAGE_SIZE));
    }

    /**
     * A topic: [0] TopicInfo, [1] the first page of its featured diaries (List), [2] whether the
     * user may post (TopicRewardInfo, null when the server gives none), [3] the diaries' next cursor.
     */
    public void getTopicDetail(String topicId, final DataCallback<Object> callback) {
        execute(new DataRequest("Topic.getDetail", callback) {
            @Override
            protected void onData(JSONObject data) {
                TopicInfo topic = new TopicInfo();
                topic.fromJson(data.optJSONObject("topic"));
                TopicRewardInfo reward = null;
                if (data.optJSONObject("reward") != null) {
                    reward = new TopicRewardInfo();
                    reward.fromJson(data.optJSONObject("reward"));
                }
                callback.onSuccess(topic, diaries(data.optJSONArray("diaries")), reward, data.optString("cursor", "0"));
            }
        }.param("topic_id", topicId));
    }

    /**
     * A page of diaries of a topic (all topics when topicId is empty); choice 1 the featured ones
     * (most praised first), 0 the latest: [0] ArrayList of DIARY, [1] the next cursor.
     */
    public void loadTopicDiaries(String topicId, int choice, String cursor, final DataCallback<Object> callback) {
        execute(new DataRequest("Topic.getDiaries", callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(diaries(data.optJSONArray("diaries")), data.optString("cursor", "0"));
            }
        }.query("cursor", cursor).query("choice", choice).param("topic_id", topicId));
    }

    public void subscribeTopic(String topicId, DataCallback<Boolean> callback) {
        runForResult("Topic.subscribe", callback, "topic_id", topicId);
    }

    public void unsubscribeTopic(String topicId, DataCallback<Boolean> callback) {
        runForResult("Topic.unsubscribe", callback, "topic_id", topicId);
    }

    /** The topics offered on the first visit of the community: [0] List of TopicInfo. */
    public void loadTopics(final DataCallback<List<TopicInfo>> callback) {
        execute(new DataRequest("Topic.getGuideList", callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(topics(data.optJSONArray("topics")));
            }
        });
    }

    /** Subscribes the picked topics, given as ids joined by "|" ("12|34"). */
    public void submitTopics(String topicIds, DataCallback<Boolean> callback) {
        runForResult("Topic.subscribeGuide", callback, "topic_ids", topicIds);
    }

    /** Runs a command whose success the callback gets as true. */
    private void runForResult(String cmd, final DataCallback<Boolean> callback, Object... namesAndValues) {
        DataRequest request = new DataRequest(cmd, callback) {
            @Override
            protected void onData(JSONObject data) {
                callback.onSuccess(true);
            }
        };
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            request.param((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        execute(request);
    }

    public static DIARY diary(JSONObject json) {
        DIARY diary = new DIARY();
        diary.fromJson(json);
        return diary;
    }

    /** The diaries of a reply's array. */
    public static ArrayList<DIARY> diaries(JSONArray array) {
        ArrayList<DIARY> diaries = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            diaries.add(diary(array.optJSONObject(i)));
        }
        return diaries;
    }

    /** The topics of a reply's array. */
    public static ArrayList<TopicInfo> topics(JSONArray array) {
        ArrayList<TopicInfo> topics = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            TopicInfo topic = new TopicInfo();
            topic.fromJson(array.optJSONObject(i));
            topics.add(topic);
        }
        return topics;
    }
}
