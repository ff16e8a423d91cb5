/*
 * Chat row that shows a product card for a text message whose body is a product path. On setup it
 * requests the product JSON from the server. It then fills the image, name and price, or shows the
 * not-found text, and records the not-found state. That state decides whether a bubble click opens
 * the product page, and responses are dropped if the row has meanwhile been rebound to another
 * message.
 */
package com.brirora.android.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRowFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirora.android.R;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.Config;
import com.brirora.android.utils.URLRouter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WSChatRowProduct extends EaseChatRowFile {
    
    protected ImageView imageView;
    protected TextView titleView;
    protected TextView priceView;
    protected TextView notFoundView;
    /**
     * True once productNotFound has run for the current binding; reset at the start of each load
     * and read by onBubbleClick.
     */
    private boolean norFound;
    
    private TextMessageBody textBody;
    
    public WSChatRowProduct(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Picks the received or sent layout by message direction; both layouts must contain the
        // ids looked up in onFindViewById.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ws_row_received_product : R.layout.ws_row_sent_product, this);
    }
    
    @Override 
    protected void onFindViewById() {
        imageView = ((ImageView) findViewById(R.id.image));
        titleView = (TextView)findViewById(R.id.title);
        priceView = (TextView)findViewById(R.id.price);
        notFoundView = (TextView)findViewById(R.id.not_found);
    }

    @Override
    protected void onSetUpView() {
        textBody = (TextMessageBody) message.getBody();
        // Clears any image left from a previous binding before the asynchronous load replaces it.
        imageView.setImageDrawable(null);
        loadProductData(textBody.getMessage(), imageView, titleView, priceView, notFoundView);

        if (message.direct == EMMessage.Direct.SEND) {
            handleSendMessage();
        }
    }
    
    @Override 
    protected void onUpdateView() {
        super.onUpdateView();
    }

    @Override
    protected void onBubbleClick() {
        // While the product is still loading, norFound is false, so a click then still opens the
        // page. The path with ?hide_support=true appended is URL-encoded as one segment, with
        // Uri.encode as the fallback, and routed as ui/<encoded path>/<encoded title>.
        String url;
        if (!norFound) {
            try {
                url = URLEncoder.encode(textBody.getMessage() + "?hide_support=true", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                url = Uri.encode(textBody.getMessage() + "?hide_support=true");
            }
            URLRouter.getInstance().open(String.format("%s/%s/%s", "ui", url, Uri.encode("商品详情")));
        }
    }

    /**
     * An empty referer shows not-found at once; otherwise it GETs BASE_URL/ws/<referer>.
     * requestMessage captures the message bound now, so an answer that arrives after the row was
     * rebound is ignored. Not-found is shown on failure, on malformed JSON, or when product lacks
     * originalName, name, rmbPrice or a non-empty imageArray.
     */
    private void loadProductData(String referer, final ImageView iv, final TextView tv1, final TextView tv2, final TextView tv3) {
        norFound = false;
        if (TextUtils.isEmpty(referer)) {
            productNotFound(iv, tv1, tv2, tv3);
        } else {
            final EMMessage requestMessage = message;
            APIClient.get(Config.BASE_URL + "/ws/" + referer, null, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, final String content) {
                    if (requestMessage != message) {
                        return;
                    }
                    try{ 
                        JSONObject data = new JSONObject(content);
                        JSONObject productJSON = data.optJSONObject("product");

                        if (productJSON == null ||
                                !productJSON.has("originalName") || !productJSON.has("name") || !productJSON.has("rmbPrice") ||
                                !productJSON.has("imageArray") || productJSON.getJSONArray("imageArray").length() <= 0) {
                            productNotFound(iv, tv1, tv2, tv3);
                        } else {
                            showProductView(productJSON, iv, tv1, tv2, tv3);
                        }
                    } catch (JSONException e) {
                        productNotFound(iv, tv1, tv2, tv3);
                    }
                    return;
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if (requestMessage != message) {
                        return;
                    }
                    productNotFound(iv, tv1, tv2, tv3);
                }
            });
        }
    }
    
    /**
     * Uses only the first image and skips loading when its path is empty. rmbPrice is read as an
     * integer and divided by 100; for example, 123456 shows as ¥ 1,234.56, with separators from
     * the default locale. getInt throws when rmbPrice is not numeric, and the caller then shows
     * not-found.
     */
    private void showProductView(JSONObject productJSON, final ImageView iv, final TextView tv1, final TextView tv2, final TextView tv3) throws JSONException {
        String url = productJSON.getJSONArray("imageArray").get(0).toString();
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(APIClient.getUrlFromPath(url), iv);
        }
        tv1.setText(productJSON.getString("originalName"));
        tv2.setText(String.format("¥ %,.2f", productJSON.getInt("rmbPrice") / 100.0f));
        
        iv.setVisibility(View.VISIBLE);
        tv1.setVisibility(View.VISIBLE);
        tv2.setVisibility(View.VISIBLE);
        tv3.setVisibility(View.GONE);
    }
    
    /**
     * Blanks and hides the image, title and price and shows the not-found view; setting norFound
     * makes later bubble clicks do nothing.
     */
    private void productNotFound(final ImageView iv, final TextView tv1, final TextView tv2, final TextView tv3) {
        norFound = true;
        iv.setImageDrawable(null);
        tv1.setText("");
        tv2.setText("");
        
        iv.setVisibility(View.GONE);
        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        tv3.setVisibility(View.VISIBLE);
    }
}
