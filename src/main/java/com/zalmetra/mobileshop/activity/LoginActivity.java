/*
 * Collects a user name and password, checks their lengths and logs in through UserService, or
 * starts a third-party login when the intent carries an auth code. Results come back through
 * onSuccess, which closes the screen with RESULT_OK and a login=true extra once the API name is
 * User.login. Registration and password recovery are started for a result, and a registration that
 * returns any data also closes this screen as logged in. The login button is enabled only while
 * both fields hold text, and the TextWatcher callbacks keep that state current.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener, RequestListener {

    /**
     * Request codes that tell onActivityResult which child screen returned; only REQUEST_REGISTER
     * is acted on.
     */
    private static final int REQUEST_REGISTER = 1;
    private static final int REQUEST_FORGET_PASSWORD = 2;

    private EditText nameInput;
    private EditText passwordInput;
    private ImageView showPasswordView;
    /**
     * Whether the password is shown as plain text; it starts false and is flipped by the eye icon.
     */
    private boolean passwordVisible;
    private TextView loginButton;
    private TextView registerView;
    private UserService loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPresenter = new UserService(this);
        loginPresenter.addResponseListener((RequestListener) this);
        overridePendingTransition(R.anim.dialog_enter_bottom, R.anim.dialog_exit_bottom);
        setContentView(R.layout.activity_login);
        passwordVisible = false;
        ImageView backButton = (ImageView) findViewById(R.id.login_back);
        loginButton = (TextView) findViewById(R.id.login_login);
        nameInput = (EditText) findViewById(R.id.login_name);
        passwordInput = (EditText) findViewById(R.id.login_password);
        registerView = (TextView) findViewById(R.id.login_register);
        showPasswordView = (ImageView) findViewById(R.id.login_show_password);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        findViewById(R.id.login_forget_password).setOnClickListener(this);
        nameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        updateLoginButton();
        // Checked here and in onNewIntent, so an auth code reaches the presenter whether it starts
        // this activity or arrives at an instance already open.
        handleAuthIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAuthIntent(intent);
    }

    private void handleAuthIntent(Intent intent) {
        String authCode = intent.getStringExtra("code");
        String authType = intent.getStringExtra("auth_type");
        // With no code extra the intent is an ordinary launch and nothing is sent; auth_type may
        // be null and is passed on as it is.
        if (!TextUtils.isEmpty(authCode)) {
            loginPresenter.authLogin(authCode, authType);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                hideKeyboard();
                break;
            case R.id.login_forget_password:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
                break;
            case R.id.login_login:
                String name = nameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Names must be 2 to 20 characters and passwords 6 to 20. For example, a
                // 1-character name stops here with the too-short toast, and no request is sent.
                if (name.length() < 2) {
                    ToastUtils.showToast(this, R.string.account_check_username_too_short, Toast.LENGTH_SHORT);
                    return;
                }
                if (name.length() > 20) {
                    ToastUtils.showToast(this, R.string.account_check_username_too_long, Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() < 6) {
                    ToastUtils.showToast(this, R.string.account_check_password_too_short, Toast.LENGTH_SHORT);
                    return;
                }
                if (password.length() > 20) {
                    ToastUtils.showToast(this, R.string.account_check_password_too_long, Toast.LENGTH_SHORT);
                    return;
                }
                if ("".equals(name)) {
                    ToastUtils.showToast(this, R.string.account_user_name_cannot_be_empty, Toast.LENGTH_SHORT);
                    return;
                }
                if ("".equals(password)) {
                    ToastUtils.showToast(this, R.string.account_password_cannot_be_empty, Toast.LENGTH_SHORT);
                    return;
                }
                // The keyboard is hidden only after the request is handed off; success is reported
                // later through onSuccess.
                loginPresenter.login(name, password);
                hideKeyboard();
                break;
            case R.id.login_register:
                hideKeyboard();
                startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            case R.id.login_show_password:
                // Toggling swaps the transformation method and the eye icon in step with
                // passwordVisible.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordView.setImageResource(R.drawable.ic_eye_black);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordView.setImageResource(R.drawable.ic_eye_gray);
                }
                passwordInput.postInvalidate();
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the typed password.
                CharSequence text = passwordInput.getText();
                if (text != null) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
        }
    }

    private void updateLoginButton() {
        // Uses the current length of both fields. For example, a name with an empty password
        // leaves the button disabled.
        boolean enable = nameInput.length() > 0 && passwordInput.length() > 0;
        setLoginButtonEnabled(enable);
    }

    private void setLoginButtonEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so a change in either one re-evaluates the button.
        updateLoginButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void onSuccess(String path, JSONObject rsp, AjaxStatus ajaxStatus) throws JSONException {
        // The path is reduced to its API name so the check below can tell which call succeeded;
        // other API names are ignored here.
        path = UserService.parseApiName(path);
        if ("User.login".equals(path)) {
            ToastUtils.showToast(this, R.string.account_login_success, Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            intent.putExtra("login", true);
            // The caller receives RESULT_OK with login=true, the same shape the registration
            // branch in onActivityResult returns.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any non-null data from registration counts as logged in. Forget-password results
            // have no effect.
            case REQUEST_REGISTER:
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("login", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // There is no enter animation for the screen underneath; this screen exits downward,
        // matching the bottom entrance set in onCreate.
        overridePendingTransition(0, R.anim.dialog_exit_bottom);
    }

    private void hideKeyboard() {
        // Focus is cleared first. The window token from nameInput belongs to the whole window, so
        // the keyboard hides whichever field had focus.
        nameInput.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }
}
