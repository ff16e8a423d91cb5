package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.GoodsDetail;
import com.zalmetra.mobileshop.protocol.entity.SkuGoods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A goods and its options: the detail (Goods.getDetailByGoodsIdV5 into {@link #goodsDetail}) and
 * the SKUs of a goods with options (Goods.getAttrOption into {@link #skuInfo}, also named
 * {@link #skuGoodsList}). A goods that is gone answers error code {@link #CODE_GOODS_GONE}, which
 * reaches the listeners' success callback with goodsDetail left empty, so the page can close.
 */
public class GoodsDetailPresenter extends BasePresenter {

    public static final String CMD_DETAIL = "Goods.getDetailByGoodsIdV5";
    public static final String CMD_SKU = "Goods.getAttrOption";
    public static final int CODE_GOODS_GONE = 3202;

    public String goodsId;
    public GoodsDetail goodsDetail = new GoodsDetail();
    public ArrayList<SkuGoods> skuInfo;
    public ArrayList<SkuGoods> skuGoodsList;

    private boolean loadingDetail;

    public GoodsDetailPresenter(Context context) {
        super(context);
    }

    /**
     * Loads the detail; unless force, a load of the same goods that is still running is not
     * started twice.
     */
    public void loadDetail(String goodsId, boolean force) {
        if (loadingDetail && !force && goodsId != null && goodsId.equals(this.goodsId)) {
            return;
        }
        this.goodsId = goodsId;
        loadingDetail = true;
        ApiRequest request = new ApiRequest(CMD_DETAIL) {
            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
                if (errorCode == CODE_GOODS_GONE) {
                    try {
                        onRequestSuccess(url, json, status);
                        return;
                    } catch (JSONException e) {
                        // not read: told as the failure it is
                    }
                }
                super.onRequestError(url, json, status);
            }
        };
        execute(request.param("goods_id", goodsId));
    }

    /**
     * Loads the SKUs of a goods whose detail names options (desc, e.g. "颜色/尺码").
     */
    public void loadDescription(String goodsId, String desc) {
        run(CMD_SKU, "goods_id", goodsId);
    }

    /**
     * Loads the SKUs of the goods family attrId (a goods or one of its SKUs: goodsId).
     */
    public void loadSkuGoods(String goodsId, String attrId) {
        run(CMD_SKU, "goods_id", goodsId, "attr_id", attrId);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (CMD_DETAIL.equals(request.cmd)) {
            loadingDetail = false;
            GoodsDetail detail = new GoodsDetail();
            if (request.errorCode == 0) {
                detail.fromJson(request.dataObject());
            }
            goodsDetail = detail;
        } else if (CMD_SKU.equals(request.cmd)) {
            ArrayList<SkuGoods> list = new ArrayList<>();
            JSONArray array = request.dataArray();
            for (int i = 0; array != null && i < array.length(); i++) {
                SkuGoods sku = new SkuGoods();
                sku.fromJson(array.getJSONObject(i));
                list.add(sku);
            }
            skuInfo = skuGoodsList = list;
        }
    }

    @Override
    protected void onApiError(ApiRequest request) {
        if (CMD_DETAIL.equals(request.cmd)) {
            loadingDetail = false;
        }
    }
}
