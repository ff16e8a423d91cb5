/*
 * Handles the themed sales with two commands: Subject.getList fills subjects and Subject.getGoods
 * fills detail, and onApiSuccess tells the replies apart by request.cmd. Both holders are final
 * and reused, so each success clears and refills them in place rather than swapping in new
 * objects. A reply to any other command changes nothing.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.SubjectItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The themed sales (专题): the running ones ({@link #load()} into {@link #subjects}) and the goods
 * of one ({@link #loadSubjectGoods(String)} into {@link #detail}).
 */
public class SubjectGoodsModel extends BasePresenter {

    public static final String CMD_LIST = "Subject.getList";
    public static final String CMD_GOODS = "Subject.getGoods";

    public final List<SubjectItem> subjects = new ArrayList<>();
    public final Detail detail = new Detail();

    /** One themed sale and its goods. */
    public static class Detail {
        public SubjectItem subject = new SubjectItem();
        public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    }

    public SubjectGoodsModel(Context context) {
        super(context);
    }

    public void load() {
        run(CMD_LIST);
    }

    public void loadSubjectGoods(String topicId) {
        run(CMD_GOODS, "topic_id", topicId);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // When the reply has no data array, subjects is left empty after the clear.
        if (CMD_LIST.equals(request.cmd)) {
            subjects.clear();
            JSONArray array = request.dataArray();
            for (int i = 0; array != null && i < array.length(); i++) {
                SubjectItem subject = new SubjectItem();
                subject.fromJson(array.getJSONObject(i));
                subjects.add(subject);
            }
        } else if (CMD_GOODS.equals(request.cmd)) {
            JSONObject data = request.dataObject();
            // A fresh SubjectItem is made before filling, so no field of the theme shown before
            // carries over when the reply leaves it out.
            detail.subject = new SubjectItem();
            detail.subject.fromJson(data.optJSONObject("subject"));
            // The goods list is cleared and refilled rather than replaced, so code holding this
            // list sees the new goods.
            detail.goodsList.clear();
            JSONArray array = data.optJSONArray("goods");
            for (int i = 0; array != null && i < array.length(); i++) {
                detail.goodsList.add(new SIMPLEGOODS(array.getJSONObject(i)));
            }
        }
    }
}
