/*
 * Lets the buyer pick one discount for an order: either a bonus from the list passed in the
 * intent, or a coupon secret that CouponSecretPresenter checks against the goods id and count or
 * against the cart ids. The result carries type 2 with the chosen bonus, or type 1 with the secret
 * when its checkbox stays ticked. The secret field has two modes. It is enabled for entry, and
 * disabled once a secret is accepted or prefilled; in that state the check button switches it back
 * to entry. The listener classes in this package reach into package-private fields to handle list
 * taps, text changes and the explanation popup.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.BonusAdapter;
import com.zalmetra.mobileshop.presenter.CouponSecretPresenter;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.util.AnimationUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择优惠券
 */
public class SelectBonusActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parcelable list from the intent. It may be null, in which case the list is hidden and no
     * adapter is built.
     */
    ArrayList<BONUS> bonusList;
    private ListView listView;
    private LoadingView loadingView;
    private BonusAdapter bonusAdapter;
    /**
     * Created on first use in toggleExplainPopup, so every reader checks it for null.
     */
    PopupWindow explainPopup;
    View explainMain, explainContent;

    // 优惠券输入框相关
    private EditText secretEdit;
    /**
     * Package-private so SecretTextWatcher can toggle it; it starts disabled.
     */
    Button secretCheckButton;
    private Button secretConfirmButton;
    private CheckBox secretCheckBox;

    // 优惠券输入框相关 需要
    private CouponSecretPresenter couponPresenter;
    private String goodsId;
    private int buyCount;
    private ArrayList<String> cartIds;
    /**
     * Secret accepted earlier and passed back in; a non-null value starts the screen in locked
     * mode.
     */
    private CouponSecret secretCode;

    private static int bonusMode = 1;
    private static int couponMode = 2;

    /**
     * Packs the bonus list, the goods or cart context and any earlier secret as extras;
     * select_mode is always true.
     */
    private static void launchForResult(final Activity context, int request,
                                        final ArrayList<BONUS> bonuses, final String goodsId, final int buyCount,
                                        final ArrayList<String> cartIds, final CouponSecret secretCode) {
        Intent intent = new Intent(context, SelectBonusActivity.class);
        intent.putExtra("bonus_list", bonuses);
        intent.putExtra("select_mode", true);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("buy_count", buyCount);
        intent.putExtra("cart_ids", cartIds);
        intent.putExtra("secret_code", secretCode);
        context.startActivityForResult(intent, request);
    }
    /**
     * Same extras as launchForResult, but the result goes to the fragment's onActivityResult with
     * request code 40.
     */
    public static void launchFromFragment(final Fragment fragment, final ArrayList<BONUS> bonuses, final String goodsId, final int buyCount,
                                     final ArrayList<String> cartIds, final CouponSecret secretCode) {
        Intent intent = new Intent(fragment.getActivity(), SelectBonusActivity.class);
        intent.putExtra("bonus_list", bonuses);
        intent.putExtra("select_mode", true);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("buy_count", buyCount);
        intent.putExtra("cart_ids", cartIds);
        intent.putExtra("secret_code", secretCode);
        fragment.startActivityForResult(intent, 40);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bonus);
        // Extras may be absent: the list, cart ids and secret then come back null, and buyCount
        // defaults to 0.
        bonusList = getIntent().getParcelableArrayListExtra("bonus_list");
        goodsId = getIntent().getStringExtra("goods_id");
        buyCount = getIntent().getIntExtra("buy_count", 0);
        cartIds = getIntent().getStringArrayListExtra("cart_ids");
        secretCode = getIntent().getParcelableExtra("secret_code");
        couponPresenter = new CouponSecretPresenter(this);
        couponPresenter.setRequestListener((RequestListener) this);

        initViews();
    }

    @Override public void onBackPressed() {
        // Back first closes the explanation popup; only a second press leaves the screen.
        if (explainPopup != null && explainPopup.isShowing()) {
            explainPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override public final void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // A secret with used set is treated as accepted: the field locks, the checkbox shows
        // ticked, the button becomes re-input, and any bonus selection is cleared.
        if (couponPresenter.couponSecret.used) {
            secretEdit.setEnabled(false);
            secretCheckBox.setVisibility(View.VISIBLE);
            secretCheckBox.setChecked(true);
            secretCheckButton.setText(R.string.checkout_coupon_re_input);
            secretEdit.setText(couponPresenter.couponSecret.secret);
            if (bonusAdapter != null) bonusAdapter.clearSelection();
        } else {
            // Clearing the field also disables the check button through SecretTextWatcher.
            secretEdit.setText("");
            ToastUtils.showToast(this, "此密令不可用，请重新输入");
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.top_view_text)).setText(getResources().getString(R.string.balance_bonus));
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(new BackClickListener(this));

        final TextView view = (TextView) findViewById(R.id.top_right_text);
        view.setVisibility(View.VISIBLE);
        view.setText("使用说明");
        view.setOnClickListener(new ExplainClickListener(this));

        // 列表加载提示
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setEmptyIcon(R.drawable.ic_bonus_empty);
        loadingView.setEmptyBtnVisible(false);
        loadingView.setEmptyMsg(getString(R.string.bonus_empty_tips));

        listView = (ListView) findViewById(R.id.list);
        // With no bonuses, bonusAdapter stays null, hence the null checks before clearSelection.
        if (bonusList == null || bonusList.size() == 0) {
            listView.setVisibility(View.GONE);
            loadingView.showEmptyView();
        } else {
            bonusAdapter = new BonusAdapter(this, bonusList);
            bonusAdapter.enableSelection();
            listView.setOnItemClickListener(new ItemClickListener(this));
            listView.setAdapter(bonusAdapter);
        }

        secretCheckButton = (Button) findViewById(R.id.coupon_secret_check);
        secretCheckButton.setOnClickListener(this);
        // Stays disabled until SecretTextWatcher sees text.
        secretCheckButton.setEnabled(false);
        secretConfirmButton = (Button) findViewById(R.id.coupon_secret_confirm);
        secretConfirmButton.setOnClickListener(this);
        secretCheckBox = (CheckBox) findViewById(R.id.coupon_secret_checkbox);
        findViewById(R.id.coupon_secret_tips).setOnClickListener(this);
        secretEdit = (EditText) findViewById(R.id.coupon_secret_edit);
        // The watcher is added before the prefill below, so setting a non-empty prefilled secret
        // enables the check button, which then acts as re-input.
        secretEdit.addTextChangedListener(new SecretTextWatcher(this));
        // A prefilled secret puts the screen in the same locked state as a successful check.
        if (secretCode != null) {
            secretEdit.setEnabled(false);
            secretEdit.setText(secretCode.secret);
            secretCheckButton.setText(getString(R.string.checkout_coupon_re_input));
            secretCheckBox.setVisibility(View.VISIBLE);
            secretCheckBox.setChecked(true);
            if (bonusAdapter != null) bonusAdapter.clearSelection();
        }


    }

    void returnBonus(final BONUS bonus) {
        Intent intent = new Intent();
        intent.putExtra("bonus", bonus);
        // Type 2 marks a bonus result.
        intent.putExtra("type", 2);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnSecret(final CouponSecret secret) {
        Intent intent = new Intent();
        // With the box unticked the result is still type 1 but carries no secret.
        if (secretCheckBox.isChecked()) intent.putExtra("secret_code", secret);
        intent.putExtra("type", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_secret_tips:
                ToastUtils.showToast(this, R.string.checkout_coupon_secret_tips, Toast.LENGTH_SHORT);
                break;
            case R.id.coupon_secret_check:
                // An enabled field means entry mode, so the text is checked; a disabled field
                // means a secret is locked in, so the field is unlocked and cleared.
                if (secretEdit.isEnabled()) {
                    // Without a goods id the check runs against the cart ids; otherwise it runs
                    // against the single goods and its count.
                    if (TextUtils.isEmpty(goodsId)) {
                        couponPresenter.checkSecret(secretEdit.getText().toString(), cartIds);
                    } else {
                        couponPresenter.checkSecret(secretEdit.getText().toString(), goodsId, buyCount);
                    }
                } else {
                    secretEdit.setEnabled(true);
                    secretEdit.setText("");
                    secretCheckButton.setText(R.string.checkout_coupon_check);
                    // INVISIBLE keeps the checkbox's space in the layout.
                    secretCheckBox.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.coupon_secret_confirm:
                // Confirming only proceeds once a secret is locked in.
                if (secretEdit.isEnabled()) {
                    ToastUtils.showToast(this, R.string.checkout_coupon_unchecked_tips, Toast.LENGTH_SHORT);
                } else {
                    // Prefers a secret checked on this screen over the one passed in.
                    returnSecret(couponPresenter.couponSecret != null ? couponPresenter.couponSecret : secretCode);
                }
                break;
            default:
                break;
        }
    }

    private void createExplainPopup() {
        PopupDismissListener listener = new PopupDismissListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bonus_explain, null, false);
        view.setOnClickListener(listener);
        explainMain = view.findViewById(R.id.dialog_bonus_explain_main);
        explainContent = view.findViewById(R.id.dialog_bonus_explain_content);

        View parent = findViewById(R.id.top_view);
        int[] location = new int[2];
        int height = ToastUtils.getScreenHeight(this);
        parent.getLocationInWindow(location);
        int heightP = parent.getHeight();
        height = height - (location[1] + heightP);
        explainPopup = new PopupWindow(view, -1, height);
    }

    /**
     * Builds the popup on first use, then shows or hides it on each call.
     */
    void toggleExplainPopup() {
        if (explainPopup == null) {
            PopupDismissListener listener = new PopupDismissListener(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_bonus_explain, null, false);
            // Tapping anywhere on the popup closes it.
            view.setOnClickListener(listener);
            explainMain = view.findViewById(R.id.dialog_bonus_explain_main);
            explainContent = view.findViewById(R.id.dialog_bonus_explain_content);

            View parent = findViewById(R.id.top_view);
            int[] location = new int[2];
            int height = ToastUtils.getScreenHeight(this);
            parent.getLocationInWindow(location);
            int heightP = parent.getHeight();
            // The height fills the screen below the title bar: with a 1920 px screen and top_view
            // at y 72 with height 144, the result is 1920 - (72 + 144) = 1704.
            height = height - (location[1] + heightP);
            // A width of -1 is MATCH_PARENT, so the popup spans the full width.
            explainPopup = new PopupWindow(view, -1, height);
        }
        if (explainPopup.isShowing()) {
            explainPopup.dismiss();
        } else {
            View parent = findViewById(R.id.top_view);
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            int height = parent.getHeight();
            // Placed directly under the title bar, matching the height computed when the popup was
            // built.
            explainPopup.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, 0, location[1] + height);
            // The content slides in from the top while the main view fades in.
            explainContent.startAnimation(AnimationUtil.animatePopupTopIn());
            explainMain.startAnimation(AnimationUtil.createAlphaInAnimation());
        }
    }


}
