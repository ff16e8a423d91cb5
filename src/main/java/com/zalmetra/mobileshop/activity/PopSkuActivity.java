/*
 * Shows a bottom-sheet picker where the user chooses a product variant and a quantity, then either
 * adds it to the cart or goes to checkout. The caller passes the product, an optional variant list
 * and the add-to-cart flag in the intent. onCreate reads them and wires the views. When the
 * product has an attribute id other than empty or "0" and no variant list came in, it asks the
 * presenter for variants, and the reply arrives in onResponse. Choosing a variant replaces the
 * shared goods field and resets the count to 1. The plus button and checkQuantity keep the count
 * within stock, the order limits and the customs price ceiling.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.GoodsDetailPresenter;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.SkuGoods;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.GoodsSkuView;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.tagview.TagListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sku选择页
 */
public class PopSkuActivity extends BaseActivity {

    private boolean isAddCart;// 是否是加入购物车操作

    private boolean isAddCartNotify;// 加入购物车后是否发送通知

    /**
     * Product currently shown. It starts as the intent's product and is replaced by the chosen
     * SkuGoods on each complete variant change, so the price, stock and limit checks follow the
     * selection.
     */
    private SIMPLEGOODS goods;

    /**
     * Variants to choose from, taken from the intent or filled by the Goods.getAttrOption
     * response; when it is non-empty, the ok button takes the goods id from the selected variant.
     */
    private ArrayList<SkuGoods> skuGoodsList;

    private LoadingView loadingView;

    private View contentView;

    private TextView priceView;

    private SimpleDraweeView imageView;

    private View containerView;

    private TagListView tagList;

    private GoodsSkuView skuView;

    /**
     * Chosen count, kept at 1 or more by the minus button and reset to 1 on each variant change;
     * numText is refreshed each time it changes.
     */
    private int quantity = 1;

    private TextView numText;

    /**
     * Loads the variant list; onResponse reads its skuGoodsList field back once
     * Goods.getAttrOption answers.
     */
    private GoodsDetailPresenter skuLoader;

    /**
     * Sends the add-to-cart request, whose answer onResponse recognises as Cart.add.
     */
    private ApiService cartService;

    /**
     * Opens the picker without the notify extra, so isAddCartNotify reads false and a successful
     * add posts no bus event.
     */
    public static void start(Context context, SIMPLEGOODS goods, ArrayList<SkuGoods> skuGoodsList, boolean isAddCart) {
        Intent poppage = new Intent(context, PopSkuActivity.class);
        poppage.putExtra("goods", goods);
        poppage.putExtra("sku_goods_list", skuGoodsList);
        poppage.putExtra("is_add_cart", isAddCart);
        context.startActivity(poppage);
    }

    /**
     * Same as start, but also passes the flag that makes a successful add post BusEvent(3).
     */
    private static void startWithNotify(Context context, SIMPLEGOODS goods, ArrayList<SkuGoods> skuGoodsList, boolean isAddCart, boolean isAddCartNotify) {
        Intent poppage = new Intent(context, PopSkuActivity.class);
        poppage.putExtra("goods", goods);
        poppage.putExtra("sku_goods_list", skuGoodsList);
        poppage.putExtra("is_add_cart", isAddCart);
        poppage.putExtra("is_add_cart_notify", isAddCartNotify);
        context.startActivity(poppage);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plays the slide-from-bottom pair when the picker opens; the overridden finish plays the
        // same pair when it closes.
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
        setContentView(R.layout.activity_sku_pop);

        cartService = new ApiService(this);
        // Registers this activity with both loaders, so the cart reply and the variant reply both
        // come back through onResponse.
        cartService.addResponseListener((RequestListener) this);
        skuLoader = new GoodsDetailPresenter(this);
        skuLoader.addResponseListener((RequestListener) this);

        Intent intent = getIntent();
        goods = intent.getParcelableExtra("goods");
        isAddCart = intent.getBooleanExtra("is_add_cart", false);
        isAddCartNotify = intent.getBooleanExtra("is_add_cart_notify", false);
        if (goods == null) {
            // 未传入商品，直接关闭
            finish();
        } else {
            skuGoodsList = intent.getParcelableArrayListExtra("sku_goods_list");

            loadingView = (LoadingView) findViewById(R.id.loading);
            // Retry shows the spinner and reloads variants with the same goods and attribute ids;
            // onResponse hides the loading view once they arrive.
            loadingView.setRetryBtnClick(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    loadingView.showLoading();
                    skuLoader.loadSkuGoods(goods.goodsId, goods.attrId);
                }
            });
            contentView = findViewById(R.id.pop_sku_content);
            priceView = (TextView) findViewById(R.id.pop_sku_price);
            imageView = (SimpleDraweeView) findViewById(R.id.pop_sku_image);
            containerView = findViewById(R.id.pop_sku_container);
            ViewTreeObserver vto = containerView.getViewTreeObserver();
            // Caps the option area at 40% of the screen height after each layout pass. For
            // example, on a 2000 px screen maxh is 800, so a 950 px container is cut to 800 and a
            // 700 px one is left alone. The listener stays registered, so the check repeats on
            // later layouts.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    int h = containerView.getHeight();
                    LogUtil.log("sku global layout h=" + h);

                    int maxh = (int) (ToastUtils.getScreenHeight(PopSkuActivity.this) * 0.4);

                    if (h > maxh) {
                        // Assumes the container's parent is a LinearLayout, since its layout
                        // params are cast to that type.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
                        layoutParams.height = maxh;
                        containerView.setLayoutParams(layoutParams);
                    }
                }
            });

            // sku属性选择部分
            skuView = (GoodsSkuView) findViewById(R.id.pop_sku_list);
            skuView.setSkuChangeListener(new GoodsSkuView.OnSkuChangeListener() {
                @Override
                public void onSkuChanged() {
                    SkuGoods selectedGoods = skuView.getSelectGoods();
                    // A null selection leaves the shown product and the count unchanged.
                    if (selectedGoods != null) {
                        // From here on, the stock, limit and price checks use the variant's
                        // values, and the count starts over at 1 within those limits.
                        goods = selectedGoods;
                        showGoods(goods);
                        quantity = 1;
                        numText.setText(String.valueOf(quantity));
                    }
                }
            });
            tagList = (TagListView) findViewById(R.id.pop_sku_tags);
            // Tags are display-only here, with fixed padding.
            tagList.setTagClickable(false);
            tagList.setTagPadding(5, 2, 5, 2);

            // 关闭按钮
            findViewById(R.id.pop_sku_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // 减少数量
            ImageView imageView = (ImageView) findViewById(R.id.pop_sku_num_min);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps quantity at 1 or more; a tap at 1 does nothing.
                    if (quantity > 1) {
                        quantity--;
                        numText.setText(String.valueOf(quantity));
                    }
                }
            });

            // 增加数量
            imageView = (ImageView) findViewById(R.id.pop_sku_num_plus);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order, and the first one that fails shows its toast and
                    // leaves quantity unchanged. A stock of 0 or less skips the stock check; for
                    // example, stock 3 with quantity 3 blocks the step to 4.
                    if (goods.stock > 0 && quantity >= goods.stock) {
                        ToastUtils.showToast(PopSkuActivity.this, R.string.common_stock_less, Toast.LENGTH_SHORT);
                        return;
                    }
                    
                    // Compares the cost of quantity+1 items with the customs limit. For example,
                    // with price "150" and limit 500, going from 2 to 3 is allowed (450), but
                    // going from 3 to 4 is blocked (600).
                    if ((quantity+1) * Double.parseDouble(goods.price) > AppConfig2.getInstance().customsPriceLimit) {
                        String text = getString(R.string.shopcart_customs_price_warning, AppConfig2.getInstance().customsPriceLimit);
                        ToastUtils.showToast(PopSkuActivity.this, text);
                        return;
                    }

                    // A positive per-order limit wins, and the per-item limitNum is checked only
                    // when orderLimitNum is 0 or less.
                    if (goods.orderLimitNum > 0 && quantity >= goods.orderLimitNum) {
                        String text = getString(R.string.common_over_order_limit_num, goods.orderLimitNum);
                        ToastUtils.showToast(PopSkuActivity.this, text);
                        return;
                    }

                    if (goods.orderLimitNum <= 0 && goods.limitNum > 0 && quantity >= goods.limitNum) {
                        ToastUtils.showToast(PopSkuActivity.this, R.string.common_over_limit_num, Toast.LENGTH_SHORT);
                        return;
                    }

                    // The global cap singleGoodsMaxNum applies here only when both limits are
                    // exactly 0; checkQuantity still enforces it on confirm.
                    if (goods.orderLimitNum == 0 && goods.limitNum == 0 && quantity >= AppConfig2.getInstance().singleGoodsMaxNum) {
                        String text = getString(R.string.cart_single_goods_num_buy, AppConfig2.getInstance().singleGoodsMaxNum);
                        ToastUtils.showToast(PopSkuActivity.this, text);
                        return;
                    }

                    quantity++;
                    numText.setText(String.valueOf(quantity));
                }
            });

            // The listeners above read numText only when clicked, which happens after this
            // assignment.
            numText = (TextView) findViewById(R.id.pop_sku_num_text);
            numText.setText(String.valueOf(quantity));

            // 底部确定按钮
            Button okBtn = (Button) findViewById(R.id.shop_car_item_ok);
            // The default button text comes from the layout; in add-to-cart mode it shows the cart
            // label.
            if (isAddCart) {
                okBtn.setText(R.string.goods_detail_cart);
            }
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantity is checked before the selection, and && stops at the first failure,
                    // so at most one toast appears per tap.
                    if (checkQuantity() && checkSkuSelected()) {
                        String goodsId;
                        // With a variant list the id is the selected variant's; otherwise it is
                        // the product's own id.
                        if (skuGoodsList != null && skuGoodsList.size() > 0) {
                            goodsId = skuView.getSelectGoods().goodsId;
                        } else {
                            goodsId = goods.goodsId;
                        }
                        if (isAddCart) {
                            // The picker stays open until onResponse sees the Cart.add reply.
                            cartService.addToCart(goodsId, quantity);
                        } else {
                            // A logged-out user is sent to login and the picker stays open, so
                            // they can confirm again on return.
                            if (UserSession.isLoggedIn()) {
                                PopCheckOutActivity.startByGoods(PopSkuActivity.this, goodsId, quantity);
                                finish();
                            } else {
                                ActivityUtils.startLoginActivity(PopSkuActivity.this);
                                ToastUtils.showToast(PopSkuActivity.this, R.string.account_no_login, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            });

            // 初始化商品sku信息
            if (!TextUtils.isEmpty(goods.attrId) && !goods.attrId.equals("0")) {
                // A list from the caller is used directly, with the intent's product pre-checked;
                // otherwise the content stays hidden behind the spinner until Goods.getAttrOption
                // returns.
                if (skuGoodsList != null && skuGoodsList.size() > 0) {
                    skuView.setSkuGoodsList(skuGoodsList);
                    skuView.setCheckedGoods(goods);
                } else {
                    loadingView.showLoading();
                    contentView.setVisibility(View.GONE);
                    skuLoader.loadSkuGoods(goods.goodsId, goods.attrId);
                }
            } else {
                // An empty or "0" attribute id means no variants, so the content shows at once.
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }

            // 初始化商品信息
            showGoods(goods);
        }
	}

    @Override
    public final void onResponse(String url, JSONObject jsonObject, AjaxStatus status) throws JSONException {
        // Dispatches on the API name taken from the request url, and any other method is ignored.
        String method = ApiService.getApiName(url);
        if ("Cart.add".equals(method)) {
            // On a successful add, other screens are told through the event bus only when the
            // notify flag was set; the picker then confirms with a toast and closes.
            if (isAddCartNotify) {
                EventBus.getDefault().post(new BusEvent(3));
            }
            ToastUtils.showToast(this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
            finish();
        } else if ("Goods.getAttrOption".equals(method)) {
            // Stores the presenter's list so that later ok taps see a non-empty skuGoodsList and
            // use the selected variant's id.
            skuGoodsList = skuLoader.skuGoodsList;
            skuView.setSkuGoodsList(skuGoodsList);
            skuView.setCheckedGoods(goods);
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the tags, image and formatted price from the given product. It is called once at
     * start and again on each complete variant choice, and it expects goods.image to be set.
     */
    private void showGoods(SIMPLEGOODS goods) {
        // 标签
        tagList.setTags(goods.tags);
        // 图片
        imageView.setImageURI(Uri.parse(goods.image.url));
        // 价格
        priceView.setText(PriceFormatter.format(goods.price));
    }

    /**
     * Every close path goes through this, including the close button, the system back key,
     * checkout and a successful add, so each one plays the bottom slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
    }

    /**
     * Returns false and names the first unchosen property in a toast when skuView reports one; a
     * null or empty name means all properties are chosen.
     */
    private boolean checkSkuSelected() {
        String name = skuView.getUncheckedProperty();
        if (!TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "请选择" + name);
            return false;
        }

        return true;
    }

    /**
     * Validates the count on confirm, first against singleGoodsMaxNum and then, for more than one
     * item, against the customs price limit. For example, a single item priced 800 with a 500
     * limit still passes, because one item is exempt.
     */
    private boolean checkQuantity() {
        double totalprice = quantity * Double.parseDouble(goods.price);
        if (quantity > AppConfig2.getInstance().singleGoodsMaxNum) {
            ToastUtils.showToast(this, getString(R.string.cart_single_goods_num_buy, AppConfig2.getInstance().singleGoodsMaxNum));
        } else if (quantity > 1 && totalprice > AppConfig2.getInstance().customsPriceLimit) {
            ToastUtils.showToast(this, getString(R.string.shopcart_customs_price_warning, AppConfig2.getInstance().customsPriceLimit));
        } else {
            return true;
        }

        return false;
    }
}
