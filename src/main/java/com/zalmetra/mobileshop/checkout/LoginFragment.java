/*
 * The login page: it checks the lengths of name and password and sends them through UserService,
 * whose answers go to the host activity. WeChat login only sends the sign-in request here; the
 * code comes back outside this fragment. A text watcher on both fields keeps the login button
 * enabled only while neither field is empty.
 */
package com.zalmetra.mobileshop.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.android.Application;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.ForgetPasswordActivity;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.util.ToastUtils;

/**
 * The login page of LoginRegisterActivity: phone (or user name) and password, the way to reset a
 * forgotten password, and WeChat login. The login request reports to the activity, which closes
 * on User.login; the WeChat code comes back to it as a BusEvent (type 5, code 0).
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextWatcher {

    /**
     * Used both to create the WeChat API and to register the app with it.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The BusEvent code under which the WeChat code reaches LoginRegisterActivity. */
    private static final String WEIXIN_AUTH_FOR_LOGIN = "0";

    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private UserService loginRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        nameEdit = (EditText) view.findViewById(R.id.login_name);
        passwordEdit = (EditText) view.findViewById(R.id.login_password);
        loginButton = (TextView) view.findViewById(R.id.login_login);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.login_forget_password).setOnClickListener(this);
        view.findViewById(R.id.login_weixin).setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        // Sets the button's state before any typing.
        updateLoginButton();

        loginRequest = new UserService(getActivity());
        // The host activity must implement RequestListener, or this cast throws.
        loginRequest.setRequestListener((RequestListener) getActivity());
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login:
                login();
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(getActivity(), ForgetPasswordActivity.class));
                break;
            case R.id.login_weixin:
                loginWithWeixin();
                break;
        }
    }

    /**
     * Name 2 to 20 characters, password 6 to 20, as the server takes them.
     */
    private void login() {
        // The name is trimmed but the password is not. A name of " ab " becomes "ab" and passes at
        // 2 characters, while spaces count toward the password length.
        String name = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Checks run in order and only the first failure is shown.
        if (name.length() < 2) {
            ToastUtils.showToast(getActivity(), R.string.account_check_username_too_short, Toast.LENGTH_SHORT);
        } else if (name.length() > 20) {
            ToastUtils.showToast(getActivity(), R.string.account_check_username_too_long, Toast.LENGTH_SHORT);
        } else if (password.length() < 6) {
            ToastUtils.showToast(getActivity(), R.string.account_check_password_too_short, Toast.LENGTH_SHORT);
        } else if (password.length() > 20) {
            ToastUtils.showToast(getActivity(), R.string.account_check_password_too_long, Toast.LENGTH_SHORT);
        } else {
            // The keyboard is hidden before the request goes out.
            KeyboardUtils.hideKeyboard(passwordEdit);
            loginRequest.login(name, password);
        }
    }

    /**
     * Asks WeChat for a sign-in code. WeChat answers the app's wxapi.WXEntryActivity, which hands
     * the code on as BusEvent(5, transaction, code); the transaction names this screen.
     */
    private void loginWithWeixin() {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), WEIXIN_APP_ID, true);
        // The app is registered before any request is sent.
        api.registerApp(WEIXIN_APP_ID);
        // Without WeChat installed a toast shows and no request is sent.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showToast(getActivity(), "请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope rather than the base one.
        req.scope = "snsapi_userinfo";
        // The state comes from the application, and WeChat returns it with the code.
        req.state = ((Application) getActivity().getApplication()).calcAuthCheckState();
        // The transaction marks this request as a login, so the code comes back under code 0.
        req.transaction = WEIXIN_AUTH_FOR_LOGIN;
        api.sendReq(req);
    }

    private void updateLoginButton() {
        // The raw length counts spaces. A name of only spaces enables the button, and login then
        // rejects it as too short.
        loginButton.setEnabled(nameEdit.length() > 0 && passwordEdit.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit in either field, since both share this watcher.
        updateLoginButton();
    }
}
