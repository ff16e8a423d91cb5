/*
 * Loads one magazine issue by its id and replaces magazine with a freshly parsed MAGAZINE on each
 * answer.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.MAGAZINE;

import org.json.JSONException;

/**
 * A magazine issue with the goods it features.
 */
public class MagazineRequest extends BasePresenter {

    public static final String CMD_GOODS = "Magazine.getMagazineGoodsList";

    /**
     * Starts as an empty MAGAZINE so code reading it before the first answer meets no null.
     */
    public MAGAZINE magazine = new MAGAZINE();

    public MagazineRequest(Context context) {
        super(context);
    }

    public void getMagazineGoodsList(String magazineId) {
        run(CMD_GOODS, "magazine_id", magazineId);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // A new object is filled and only then assigned, so if fromJson throws, magazine keeps the
        // previous issue.
        MAGAZINE result = new MAGAZINE();
        result.fromJson(request.dataObject());
        magazine = result;
    }
}
