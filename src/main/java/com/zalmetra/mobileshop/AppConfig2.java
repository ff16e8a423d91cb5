package com.zalmetra.mobileshop;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.mobileshop.protocol.entity.ALERTIMAGE;
import com.zalmetra.mobileshop.protocol.entity.StartupNotice;
import com.zalmetra.mobileshop.splash.SplashImagePath;

import org.json.JSONObject;

import java.io.File;

/**
 * The app config the server gives at start (command App.config): splash ad, start-up notice,
 * pop-up image, order notice and the shop's limits. Kept for the rest of the run; the defaults
 * hold until the answer is in.
 */
public class AppConfig2 {

    private static AppConfig2 instance;

    /** Route opened by a tap on the splash ad. */
    public String splashAction;
    public StartupNotice startupNotice;
    /** Never null; empty when there is no pop-up image. */
    public ALERTIMAGE alertImage = new ALERTIMAGE();
    /** Never null: the notice line of the order list and its link. */
    public OrderNotice orderNotice = new OrderNotice();
    /** 1: the comment total of a goods is shown and opens its comment page; 0: hidden. */
    public int commentSwitch = 1;
    /** Most one order may cost (customs), in yuan. */
    public double customsPriceLimit = 2000;
    /** Most pieces of one goods in one order. */
    public int singleGoodsMaxNum = 10;
    /** ID card photos of an address: 0 not asked, 1 both sides or none, 2 both sides required. */
    public int idCardPhotoLevel;
    /** ID card photo of the address at checkout: 0 not asked, 1 asked once, 2 always asked. */
    public int idPhotoMode;
    public boolean hasNewMessage;

    public static class OrderNotice {
        public String text;
        public String url;
    }

    public static synchronized AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    /** Asks the server for the config; the splash picture is saved for the next start. */
    public void load(final Context context) {
        ApiRequest request = new ApiRequest("App.config") {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) {
                JSONObject data = dataObject();
                if (data != null) {
                    read(data);
                    saveSplash(context, data.optJSONObject("splash"));
                }
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
            }
        };
        request.execute(context.getApplicationContext());
    }

    private void read(JSONObject data) {
        JSONObject splash = data.optJSONObject("splash");
        splashAction = splash == null ? null : splash.optString("action");
        JSONObject notice = data.optJSONObject("startup_notice");
        if (notice != null) {
            startupNotice = new StartupNotice();
            startupNotice.fromJson(notice);
        }
        alertImage = new ALERTIMAGE();
        alertImage.fromJson(data.optJSONObject("alert_image"));
        JSONObject order = data.optJSONObject("order_notice");
        if (order != null) {
            orderNotice.text = order.optString("text");
            orderNotice.url = order.optString("url");
        }
        commentSwitch = data.optInt("comment_switch", commentSwitch);
        customsPriceLimit = data.optDouble("customs_price_limit", customsPriceLimit);
        singleGoodsMaxNum = data.optInt("single_goods_max_num", singleGoodsMaxNum);
        idCardPhotoLevel = data.optInt("id_card_photo_level", idCardPhotoLevel);
        idPhotoMode = data.optInt("id_photo_mode", idPhotoMode);
        hasNewMessage = data.optInt("has_new_message") == 1;
    }

    /** Downloads the splash picture, or deletes the old one when the config has none. */
    private void saveSplash(Context context, JSONObject splash) {
        File file = new File(SplashImagePath.getPath());
        String imageUrl = splash == null ? null : splash.optString("image_url");
        if (TextUtils.isEmpty(imageUrl)) {
            file.delete();
            return;
        }
        new AQuery(context.getApplicationContext()).download(imageUrl, file, new AjaxCallback<File>());
    }
}
