/*
 * Lets the user fill in up to three tag texts for a point on an image (brand, goods name and
 * price) and returns them to the caller as a DIARY_ANCHOR. When the launching intent carries an
 * "anchor" extra, the activity edits that object in place through the three update methods.
 * Otherwise it builds a fresh anchor at the "x"/"y" position when OK is pressed. Brand and goods
 * name are picked in SearchTagActivity, while SearchGoodsTagActivity imports a whole product,
 * which fills all three tags and finishes the screen at once. Every result intent carries "anchor"
 * plus an "is_new" flag that is true only for a freshly built anchor.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_TAG;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class GenTagActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GenTagActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult routes each picker's answer
     * by matching these values.
     */
    private static final int REQUEST_BRAND = 1;
    private static final int REQUEST_GOODS_NAME = 2;
    private static final int REQUEST_PRICE = 3;
    private static final int REQUEST_IMPORT_GOODS = 4;
    private Button importButton;
    private Button cancelButton;
    private Button okButton;
    private View brandView;
    private View goodsNameView;
    private View priceView;
    private ImageView brandClearView;
    private ImageView goodsNameClearView;
    private ImageView priceClearView;
    private TextView goodsNameText;
    private TextView brandText;
    private TextView priceText;
    /**
     * The anchor being edited, taken from the launching intent. It stays null in create mode,
     * because new anchors are only ever built in local variables.
     */
    private DIARY_ANCHOR anchor;
    /**
     * Fixed once in onCreate from whether an anchor was passed. The OK handler uses it to choose
     * between building a new anchor and returning the edited one.
     */
    private boolean isNewAnchor;
    /**
     * Position given to a newly built anchor, read from the "x" and "y" extras with a default of
     * 50 each. An edited anchor keeps its own coordinates.
     */
    private int anchorX;
    private int anchorY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses the same fade pair as finish(), so the screen fades both in and out.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        setContentView(R.layout.activity_gen_image_tag);

        importButton = (Button) this.findViewById(R.id.gen_tag_import);
        importButton.setOnClickListener(this);

        cancelButton = (Button) this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        okButton = (Button) this.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        brandView = this.findViewById(R.id.gen_tag_brand);
        brandView.setOnClickListener(this);

        goodsNameView = this.findViewById(R.id.gen_tag_goods_name);
        goodsNameView.setOnClickListener(this);

        priceView = this.findViewById(R.id.gen_tag_price);
        priceView.setOnClickListener(this);

        brandText = (TextView) this.findViewById(R.id.gen_tag_tv_brand);
        goodsNameText = (TextView) this.findViewById(R.id.gen_tag_tv_goods_name);
        priceText = (TextView) this.findViewById(R.id.gen_tag_tv_price);
        // Price is typed directly rather than picked, so in edit mode each change to it is
        // mirrored into the anchor straight away.
        priceText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only in edit mode; for a new anchor the price is read from the field when OK is
                // pressed.
                if (anchor != null) {
                    updatePriceTag(s.toString());
                }
            }
        });

        brandClearView = (ImageView) this.findViewById(R.id.gen_tag_brand_clear);
        brandClearView.setOnClickListener(this);

        goodsNameClearView = (ImageView) this.findViewById(R.id.gen_tag_goods_name_clear);
        goodsNameClearView.setOnClickListener(this);

        priceClearView = (ImageView) this.findViewById(R.id.gen_tag_price_clear);
        priceClearView.setOnClickListener(this);

        // A missing anchor extra means create mode.
        anchor = getIntent().getParcelableExtra("anchor");
        isNewAnchor = anchor == null;
        anchorX = getIntent().getIntExtra("x", 50);
        anchorY = getIntent().getIntExtra("y", 50);

        // Fills the fields from the existing tags by type code: 1 is brand, 2 is goods name and 3
        // is price. Tags with other codes are ignored, and if two tags share a code the later one
        // wins. Setting the price here also fires the watcher, which writes the same text back
        // into the tag.
        if (anchor != null) {
            ArrayList<DIARY_TAG> tags = anchor.tags;
            for (DIARY_TAG tag : tags) {
                if (tag.type == 2) {
                    goodsNameText.setText(tag.text);
                } else if (tag.type == 1) {
                    brandText.setText(tag.text);
                } else if (tag.type == 3) {
                    priceText.setText(tag.text);
                }
            }
        }
    }

    /**
     * Performs the same type-to-field fill as the block at the end of onCreate, using the current
     * anchor field.
     */
    private void fillFromAnchor() {
        if (anchor != null) {
            ArrayList<DIARY_TAG> tags = anchor.tags;
            for (DIARY_TAG tag : tags) {
                if (tag.type == 2) {
                    goodsNameText.setText(tag.text);
                } else if (tag.type == 1) {
                    brandText.setText(tag.text);
                } else if (tag.type == 3) {
                    priceText.setText(tag.text);
                }
            }
        }
    }

    /**
     * Reapplies the fade transition on every exit path, since each of them goes through finish().
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Importing a whole product returns under REQUEST_IMPORT_GOODS, where the activity
            // sets its result and finishes without waiting for OK.
            case R.id.gen_tag_import: {
                Intent intent = new Intent(this, SearchGoodsTagActivity.class);
                startActivityForResult(intent, REQUEST_IMPORT_GOODS);
                break;
            }
            case R.id.gen_tag_brand: {
                // Passes tag type code 1 (brand) to the picker; the chosen text comes back in the
                // "tag" extra.
                Intent intent = new Intent(this, SearchTagActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, REQUEST_BRAND);
                break;
            }
            // Clearing only empties the field. In edit mode the brand tag is dropped later, when
            // OK passes the empty text to updateBrandTag.
            case R.id.gen_tag_brand_clear: {
                brandText.setText("");
                break;
            }
            case R.id.gen_tag_goods_name: {
                Intent intent = new Intent(this, SearchTagActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, REQUEST_GOODS_NAME);
                break;
            }
            case R.id.gen_tag_goods_name_clear: {
                goodsNameText.setText("");
                break;
            }
            // Emptying the price also fires the watcher, which in edit mode removes the price tag
            // immediately.
            case R.id.gen_tag_price_clear: {
                priceText.setText("");
                break;
            }
            case R.id.cancel: {
                this.finish();
                break;
            }
            // In create mode at least one field must be non-empty. For example, brand "A", an
            // empty goods name and price "99" yield tags [type 1 "A", type 3 "99"] in that order,
            // placed at anchorX and anchorY. If all three fields are empty, a toast asks for at
            // least one entry and the activity stays open.
            case R.id.ok: {
                Intent intent = new Intent();
                if (isNewAnchor) {
                    String brand = brandText.getText().toString();
                    String goodsName = goodsNameText.getText().toString();
                    String price = priceText.getText().toString();
                    if (TextUtils.isEmpty(brand) && TextUtils.isEmpty(goodsName) && TextUtils.isEmpty(price)) {
                        ToastUtils.show(this, "请至少填写一项信息");
                    } else {
                        ArrayList<DIARY_TAG> tags = new ArrayList<DIARY_TAG>();
                        if (!TextUtils.isEmpty(brand)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = brand;
                            tag.type = 1;
                            tags.add(tag);
                        }
                        if (!TextUtils.isEmpty(goodsName)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = goodsName;
                            tag.type = 2;
                            tags.add(tag);
                        }
                        if (!TextUtils.isEmpty(price)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = price;
                            tag.type = 3;
                            tags.add(tag);
                        }
                        // A local anchor that shadows the field, which stays null, so isNewAnchor
                        // and the price watcher keep treating this as create mode.
                        DIARY_ANCHOR anchor = new DIARY_ANCHOR();
                        anchor.tags = tags;
                        anchor.x = anchorX;
                        anchor.y = anchorY;
                        intent.putExtra("anchor", anchor);
                        intent.putExtra("is_new", true);
                        setResult(RESULT_OK, intent);
                        this.finish();
                    }

                } else {
                    // Edit mode: each update adds, rewrites or removes the tag of its type to
                    // match the field, so an emptied field drops its tag.
                    updateBrandTag(brandText.getText().toString());
                    updateGoodsNameTag(goodsNameText.getText().toString());
                    updatePriceTag(priceText.getText().toString());
                    intent.putExtra("anchor", anchor);
                    intent.putExtra("is_new", false);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }


                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Holds the same save logic as the OK branch of onClick. In create mode it builds a new anchor
     * from the three fields; in edit mode it syncs the edited anchor's tags. It then sets
     * RESULT_OK and finishes.
     */
    private void saveAndFinish()
    {
        Intent intent = new Intent();
        if (isNewAnchor) {
            String brand = brandText.getText().toString();
            String goodsName = goodsNameText.getText().toString();
            String price = priceText.getText().toString();
            if (TextUtils.isEmpty(brand) && TextUtils.isEmpty(goodsName) && TextUtils.isEmpty(price)) {
                ToastUtils.show(this, "请至少填写一项信息");
            } else {
                ArrayList<DIARY_TAG> tags = new ArrayList<DIARY_TAG>();
                if (!TextUtils.isEmpty(brand)) {
                    DIARY_TAG tag = new DIARY_TAG();
                    tag.text = brand;
                    tag.type = 1;
                    tags.add(tag);
                }
                if (!TextUtils.isEmpty(goodsName)) {
                    DIARY_TAG tag = new DIARY_TAG();
                    tag.text = goodsName;
                    tag.type = 2;
                    tags.add(tag);
                }
                if (!TextUtils.isEmpty(price)) {
                    DIARY_TAG tag = new DIARY_TAG();
                    tag.text = price;
                    tag.type = 3;
                    tags.add(tag);
                }
                DIARY_ANCHOR anchor = new DIARY_ANCHOR();
                anchor.tags = tags;
                anchor.x = anchorX;
                anchor.y = anchorY;
                intent.putExtra("anchor", anchor);
                intent.putExtra("is_new", true);
                setResult(RESULT_OK, intent);
                finish();
            }

        } else {
            updateBrandTag(brandText.getText().toString());
            updateGoodsNameTag(goodsNameText.getText().toString());
            updatePriceTag(priceText.getText().toString());
            intent.putExtra("anchor", anchor);
            intent.putExtra("is_new", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, leaves the fields unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_BRAND: {
                    // The picker returns its choice in the "tag" extra. In edit mode the choice is
                    // also written into the anchor at once, not only into the field.
                    String tag = data.getStringExtra("tag");
                    LogUtil.d(TAG, "tag = " + tag);
                    brandText.setText(tag);
                    if (anchor != null) {
                        updateBrandTag(tag);
                    }
                    break;
                }
                case REQUEST_GOODS_NAME: {
                    String tag = data.getStringExtra("tag");
                    LogUtil.d(TAG, "tag = " + tag);
                    goodsNameText.setText(tag);
                    if (anchor != null) {
                        updateGoodsNameTag(tag);
                    }
                    break;
                }
                // An imported product replaces the form entirely. Its non-empty brand, goods name
                // and price become tags of types 1, 2 and 3, the product itself is stored on the
                // anchor, and the result is sent immediately.
                case REQUEST_IMPORT_GOODS: {
                    SIMPLEGOODS simpleGoods = data.getParcelableExtra("goods");
                    if (anchor == null) {
                        ArrayList<DIARY_TAG> tags = new ArrayList<DIARY_TAG>();
                        if (!TextUtils.isEmpty(simpleGoods.brand)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = simpleGoods.brand;
                            tag.type = 1;
                            tags.add(tag);
                        }
                        if (!TextUtils.isEmpty(simpleGoods.goodsName)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = simpleGoods.goodsName;
                            tag.type = 2;
                            tags.add(tag);
                        }
                        if (!TextUtils.isEmpty(simpleGoods.price)) {
                            DIARY_TAG tag = new DIARY_TAG();
                            tag.text = simpleGoods.price;
                            tag.type = 3;
                            tags.add(tag);
                        }
                        DIARY_ANCHOR anchor = new DIARY_ANCHOR();
                        anchor.tags = tags;
                        anchor.x = anchorX;
                        anchor.y = anchorY;
                        anchor.goods = simpleGoods;
                        Intent intent = new Intent();
                        intent.putExtra("anchor", anchor);
                        intent.putExtra("is_new", true);
                        setResult(RESULT_OK, intent);
                    } else {
                        // Edit mode: an empty product field removes the matching tag, and a
                        // non-empty one rewrites or adds it.
                        updateBrandTag(simpleGoods.brand);
                        updateGoodsNameTag(simpleGoods.goodsName);
                        updatePriceTag(simpleGoods.price);
                        anchor.goods = simpleGoods;
                        Intent intent = new Intent();
                        intent.putExtra("anchor", anchor);
                        intent.putExtra("is_new", false);
                        setResult(RESULT_OK, intent);
                    }
                    this.finish();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Keeps the first type-1 tag in sync with tagName. It rewrites that tag, removes it when
     * tagName is empty, or appends a new one when none exists and tagName is non-empty. The loop
     * breaks right after remove, so the for-each iterator never advances over the changed list.
     * Does nothing when there is no anchor, that is, in create mode.
     */
    private void updateBrandTag(String tagName) {
        if (anchor != null) {
            boolean has = false;
            for (DIARY_TAG tag : anchor.tags) {
                if (tag.type == 1) {
                    has = true;
                    if (TextUtils.isEmpty(tagName)) {
                        anchor.tags.remove(tag);
                    } else {
                        tag.text = tagName;
                    }
                    break;
                }
            }
            if (!has && !TextUtils.isEmpty(tagName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = tagName;
                tag.type = 1;
                anchor.tags.add(tag);
            }
        }
    }

    /**
     * Applies the same add, rewrite or remove rule as updateBrandTag to the type-2 goods name tag.
     */
    private void updateGoodsNameTag(String tagName) {
        if (anchor != null) {
            boolean has = false;
            for (DIARY_TAG tag : anchor.tags) {
                if (tag.type == 2) {
                    has = true;
                    if (TextUtils.isEmpty(tagName)) {
                        anchor.tags.remove(tag);
                    } else {
                        tag.text = tagName;
                    }
                    break;
                }
            }
            if (!has && !TextUtils.isEmpty(tagName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = tagName;
                tag.type = 2;
                anchor.tags.add(tag);
            }
        }
    }

    /**
     * Applies the same rule to the type-3 price tag. The price watcher calls it on each edit, so
     * typing "9" and then "99" rewrites one tag, and clearing the field removes it.
     */
    private void updatePriceTag(String tagName) {
        if (anchor != null) {
            boolean has = false;
            for (DIARY_TAG tag : anchor.tags) {
                if (tag.type == 3) {
                    has = true;
                    if (TextUtils.isEmpty(tagName)) {
                        anchor.tags.remove(tag);
                    } else {
                        tag.text = tagName;
                    }
                    break;
                }
            }
            if (!has && !TextUtils.isEmpty(tagName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = tagName;
                tag.type = 3;
                anchor.tags.add(tag);
            }
        }
    }
}
