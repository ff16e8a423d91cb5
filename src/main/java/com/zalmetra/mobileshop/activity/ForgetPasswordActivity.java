/*
 * Resets a forgotten password in two server steps: send a verification code to a mobile number,
 * then submit that number with the code and a new password. onClick validates input locally before
 * calling UserService, and onRequestSuccess tells the two replies apart by API name. A successful
 * code request starts ResendCountDownTimer, which keeps the send button disabled for 60 seconds. A
 * successful reset closes the screen with RESULT_OK. The done button is enabled only while both
 * the code and password fields hold text, tracked through the TextWatcher callbacks.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.util.PhoneUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements
        TextWatcher, OnClickListener, RequestListener {

    private EditText accountEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button codeSendButton;
    private Button doneButton;
    private ImageButton showPasswordButton;
    private UserService presenter;
    /**
     * False means the password is masked; the eye button flips it.
     */
    private boolean passwordVisible;
    /**
     * Created once in onCreate and restarted for every resend; cancelled in onDestroy.
     */
    private ResendCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        codeEdit = (EditText) findViewById(R.id.code);
        passwordEdit = (EditText) findViewById(R.id.password);
        codeSendButton = (Button) findViewById(R.id.code_send);
        showPasswordButton = (ImageButton) findViewById(R.id.login_show_password);
        doneButton = (Button) findViewById(R.id.done);
        findViewById(R.id.back).setOnClickListener(this);
        codeSendButton.setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.register_name);
        // Only the code and password fields are watched, so the account field does not affect the
        // done button.
        codeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        // Called once up front so the done button starts disabled while both fields are empty.
        updateDoneButton();
        presenter = new UserService(this);
        presenter.setRequestListener((RequestListener) this);
        countDownTimer = new ResendCountDownTimer();
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateDoneButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void showToast(int stringId) {
        ToastUtils.show(this, stringId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.code_send: { //验证码发送
                String name = accountEdit.getText().toString();
                // A code is requested only for a valid mobile number; anything else shows a hint
                // and sends nothing.
                if (!PhoneUtil.isMobileNumber(name)) {
                    ToastUtils.show(this, R.string.account_input_mobile_phone, Toast.LENGTH_SHORT);
                    return;
                }
                // The send button is not disabled here; it is disabled only once the countdown
                // starts after the server accepts the request.
                presenter.sendFindPasswordCode(name);
                break;
            }
            case R.id.login_show_password: {
                // Switches between plain and masked text and swaps the eye icon to match.
                passwordVisible = !(passwordVisible);
                if (passwordVisible) {
                    passwordEdit
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    showPasswordButton
                            .setImageResource(R.drawable.ic_eye_black);
                } else {
                    passwordEdit
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    showPasswordButton.setImageResource(R.drawable.ic_eye_gray);
                }
                passwordEdit.postInvalidate();
                CharSequence text = passwordEdit.getText();
                // 光标移到末尾
                if (!TextUtils.isEmpty(text))
                    Selection.setSelection((Spannable) text, text.length());
                break;
            }
            case R.id.done: {
                String name = accountEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String code = codeEdit.getText().toString();
                // Checks run in order and stop at the first failure: empty password, empty code,
                // then length. A 5-character password is too short, a 21-character one too long,
                // and 6 to 20 pass.
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(this, R.string.account_password_cannot_be_empty, Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(this, R.string.account_verifying_code_cannot_be_empty, Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() < 6) {
                    ToastUtils.show(this, R.string.account_check_password_too_short, Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() > 20) {
                    ToastUtils.show(this, R.string.account_check_password_too_long, Toast.LENGTH_SHORT);
                    return;
                }
                // The account is not checked again here; the number sent is whatever the account
                // field holds at this moment.
                presenter.resetPassword(name, code, password);
                break;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        codeEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        passwordEdit.clearFocus();
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before teardown so remaining ticks do not update the send button of a
        // destroyed screen.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void hideKeyboard() {
        codeEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
        passwordEdit.clearFocus();
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
    }

    private void updateDoneButton() {
        // Enabled only when both code and password are non-empty; the length limits are checked
        // later in onClick.
        boolean isEnable = codeEdit.length() > 0 && passwordEdit.length() > 0;
        setDoneEnabled(isEnable);
    }

    private void setDoneEnabled(boolean state) {
        doneButton.setEnabled(state);
    }

    private void setCodeSendEnabled(boolean state) {
        codeSendButton.setEnabled(state);
    }

    @Override
    public void onRequestSuccess(String key, JSONObject result, AjaxStatus status) throws JSONException { // 请求成功
        // Any success reply other than the code request is treated as a completed reset.
        if ("User.sendFindPwdCode".equals(UserService.parseApiName(key))) {
            countDownTimer.start();
        } else {
            // The result is set before finish so that the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK);
            finish();
            ToastUtils.show(this, R.string.account_password_reset_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * Counts down 60 seconds in one-second ticks, showing the remaining seconds on the send button
     * and enabling it again at the end.
     */
    final class ResendCountDownTimer extends CountDownTimer {
        private ForgetPasswordActivity activity;

        public ResendCountDownTimer() {
            // 60000 ms in total, with a tick every 1000 ms.
            super(60000, 1000);
            activity = ForgetPasswordActivity.this;
        }

        @Override
        public void onFinish() {
            // When time runs out the button goes back to its resend label and can be clicked
            // again.
            activity.codeSendButton
                    .setText(R.string.account_register_do_resend);
            activity.codeSendButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button again and shows whole seconds left, rounded down:
            // 59400 ms remaining shows 59.
            activity.codeSendButton.setEnabled(false);
            int second = (int) (millisUntilFinished / 1000);
            activity.codeSendButton.setText(activity.getResources().getString(
                    R.string.account_register_resend, second));
        }
    }

}
