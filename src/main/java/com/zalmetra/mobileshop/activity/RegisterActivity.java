/*
 * Collects a mobile number, an SMS verification code and a password, checks them locally, and
 * submits them through UserService. The inputs and the agreement checkbox keep the next button
 * enabled only while the name and password are non-empty and the box is ticked. Server replies
 * arrive in onResponse, keyed by API method. A code request starts a 60-second countdown that
 * locks the send button, and a successful sign-up returns the bonus in the result intent and
 * closes the screen. finish hides the keyboard and, when launched with the "bottom" extra, plays a
 * slide-down exit.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.model.UserService;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.util.PhoneUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RequestListener {
    /**
     * Same value as the only request code that onActivityResult acts on.
     */
    private static int requestCode = 1;

    private EditText nameInput;

    private EditText passwordInput;

    private EditText codeInput;

    private Button nextButton;

    private UserService presenter;

    private Button sendCodeButton;

    private SendCodeTimer countDownTimer;

    private ImageButton showPasswordButton;

    /**
     * Starts false, so the first tap on the eye button reveals the password.
     */
    private boolean passwordVisible;

    private static Map<Integer, EditText> editTexts;

    private CheckBox protocolCheck;

    /**
     * Set from the "bottom" extra in onCreate and read in finish to choose the exit animation.
     */
    private boolean fromBottom;

    private static void launch(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Marks the intent with "bottom" so finish can play the matching exit later. The enter
     * transition is applied only when the context is an Activity, because
     * overridePendingTransition exists only there.
     */
    private static void launchFromBottom(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("bottom", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the screen was opened through launch, which adds no extra.
        fromBottom = getIntent().getBooleanExtra("bottom",false);
        setContentView(R.layout.activity_register);
        findViewById(R.id.register_back).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.register_next);
        showPasswordButton = (ImageButton) findViewById(R.id.login_show_password);

        nameInput = (EditText) findViewById(R.id.register_name);
        passwordInput = (EditText) findViewById(R.id.register_password1);

        codeInput = (EditText) findViewById(R.id.register_code);
        sendCodeButton = (Button) findViewById(R.id.code_send);
        sendCodeButton.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);

        presenter = new UserService(this);
        // Registers this activity so onResponse receives the replies to both sendRegisterCode and
        // signUp.
        presenter.addResponseListener((RequestListener) this);
        nameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);

        updateNextEnabled();

        protocolCheck = (CheckBox) this.findViewById(R.id.register_check_protocol);
        // Ticking or unticking the agreement re-evaluates the next button, as the text watchers do
        // for typing.
        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextEnabled();
            }
        });

        TextView textProtocol = (TextView) this.findViewById(R.id.register_text_protocol);
        // The clickable range below covers characters 3 to 12: the opening bracket, the agreement
        // title and the closing bracket. The leading three characters stay plain text.
        SpannableString ss = new SpannableString("我同意《星河商城用户协议》");
        ClickableSpan protocolOp = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(RegisterActivity.this, AppConfig.getProtocolUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default link style: blue text with no underline.
                ds.setColor(RegisterActivity.this.getResources().getColor(R.color.TextColorBlue));// 设置颜色
                ds.setUnderlineText(false);
            }
        };
        // End index 13 is exclusive and equals the string length. Flag 33 is
        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not pulled into the
        // link.
        ss.setSpan(protocolOp, 3, 13, 33);
        textProtocol.setText(ss);
        // Without LinkMovementMethod, the TextView does not pass touches to the ClickableSpan.
        textProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        // A single timer is created here and restarted each time a code request gets a response.
        countDownTimer = new SendCodeTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back:
                onBackPressed();
                break;
            case R.id.register_next:
                // Checks run in order: name, then code, then password. The first failure shows its
                // own toast and stops the chain, so signUp is sent only when all three pass.
                if (checkUserName()) {
                    if (checkVerifyCode()) {
                        if (checkPassword()) {
                            String userName = nameInput.getText().toString();
                            String codestr = codeInput.getText().toString();
                            String passwordstr = passwordInput.getText().toString();
                            presenter.signUp(userName, passwordstr, codestr);
                        }
                    }
                }
                break;
            case R.id.code_send:
                // A code can be requested with only a valid mobile number; the code and password
                // fields are not checked.
                if (checkUserName()) {
                    presenter.sendRegisterCode(nameInput.getText().toString());
                }
                break;
            case R.id.login_show_password:
                // Switches between the visible-password and masked variations and swaps the eye
                // icon to match. The cursor is then moved back to the end of the text, since
                // changing the input type can move it.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordButton.setImageResource(R.drawable.ic_eye_black);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordButton.setImageResource(R.drawable.ic_eye_gray);
                }
                passwordInput.postInvalidate();
                Editable etable = passwordInput.getText();
                passwordInput.setSelection(etable.length());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        // Only request 1 with RESULT_OK is handled. It shows a toast, passes the returned data on
        // to this screen's caller and closes. Any other result is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.show(this, getString(R.string.account_register_ok));
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow super.finish to replace its exit animation. Enter
        // 0 gives the screen underneath no animation.
        super.finish();
        nameInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        if(fromBottom){
            overridePendingTransition(0,R.anim.dialog_exit_bottom);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its ticks no longer update the button after the activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public final void onResponse(String url, JSONObject json, AjaxStatus ajaxstatus)
            throws JSONException {
        // The url is mapped to its API method name. The two checks are independent, and each
        // matches a different method.
        if ("User.sendRegCode".equals(UserService.getApiMethod(url))) {
            // The send button is locked only after a reply to the code request arrives, not when
            // the button is tapped.
            countDownTimer.start();
            setSendCodeEnabled(false);
        }
        if ("User.signup".equals(UserService.getApiMethod(url))) {
            // Reads the bonus held by the UserService instance and returns it to the caller under
            // "bonus". The caller's onActivityResult then sees RESULT_OK.
            BONUS bonus = presenter.bonus;
            Intent data = new Intent();
            data.putExtra("bonus", bonus);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void updateNextEnabled() {
        // For example, a typed number and the password "abc" with the box unticked give false.
        // Password length is checked only on submit, not here.
        boolean enabled = nameInput.length() > 0 && passwordInput.length() > 0 && protocolCheck.isChecked();
        setNextEnabled(enabled);
    }

    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextEnabled();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * An empty name and a name that fails the mobile-number check each get a distinct toast and
     * shake the field. Only a well-formed number returns true.
     */
    private boolean checkUserName() {
        boolean checked = false;
        String userName = nameInput.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(this, R.string.account_user_name_cannot_be_empty, Toast.LENGTH_SHORT);
            nameInput.startAnimation(createShakeAnimation());
        } else if (!PhoneUtil.isMobileNumber(userName)) {
            ToastUtils.show(this, R.string.account_input_mobile_phone, Toast.LENGTH_SHORT);
            nameInput.startAnimation(createShakeAnimation());
        } else {
            checked = true;
        }
        return checked;
    }

    private boolean checkVerifyCode() {
        boolean checked = false;
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this, R.string.account_verifying_code_cannot_be_empty, Toast.LENGTH_SHORT);
            codeInput.startAnimation(createShakeAnimation());
        } else {
            checked = true;
        }
        return checked;
    }

    private boolean checkPassword() {
        boolean checked = false;
        String pw = passwordInput.getText().toString();
        // Accepted lengths are 6 to 20 inclusive: 5 characters gives the too-short toast, 21 the
        // too-long one. Unlike the other checks, a failure here does not shake the field.
        if ("".equals(pw)) {
            ToastUtils.show(this, R.string.account_password_cannot_be_empty, Toast.LENGTH_SHORT);
        } else if (pw.length() < 6.) {
            ToastUtils.show(this, R.string.account_check_password_too_short, Toast.LENGTH_SHORT);
        } else if (pw.length() > 20) {
            ToastUtils.show(this, R.string.account_check_password_too_long, Toast.LENGTH_SHORT);
        } else {
            checked = true;
        }
        return checked;
    }

    /**
     * Moves the view horizontally between 0 and 10 pixels. CycleInterpolator(3) repeats the move
     * three times back and forth within the 500 ms duration.
     */
    private static Animation createShakeAnimation() {
        TranslateAnimation out = new TranslateAnimation(0, 10, 0, 0);
        out.setInterpolator(new CycleInterpolator(3));
        out.setDuration(500);
        return out;
    }


    private void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }


    /**
     * Counts down 60 seconds in one-second ticks, relabelling the send button with the seconds
     * left.
     */
    final class SendCodeTimer extends CountDownTimer {
        private RegisterActivity activity;

        public SendCodeTimer() {
            super(60 * 1000, 1000);
            activity = RegisterActivity.this;
        }

        @Override
        public final void onFinish() {
            // When the countdown ends, the button gets the resend label and becomes tappable
            // again.
            activity.sendCodeButton.setText(R.string.account_register_do_resend);
            activity.setSendCodeEnabled(true);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            // Keeps the button disabled for each tick. Integer division truncates, so 59,999 ms
            // left shows as 59.
            activity.setSendCodeEnabled(false);
            int leftTime = (int) (millisUntilFinished / 1000);
            activity.sendCodeButton.setText(activity.getResources().getString(R.string.account_register_resend, leftTime));
        }
    }


    /**
     * Clears focus from the name field and hides the soft keyboard using that field's window
     * token.
     */
    private void hideKeyboard() {
        nameInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
