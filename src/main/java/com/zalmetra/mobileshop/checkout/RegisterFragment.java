/*
 * Registers a new user in two requests through one UserService, whose replies come to
 * onRequestSuccess: sending the SMS code to the phone, then signing up with phone, password and
 * code. Both actions check the phone first. A sent code locks the send button for a 60 second
 * countdown, and the register button stays disabled until all three fields have text and the
 * protocol box is ticked. After sign-up the activity opens the profile completion screen, and
 * whatever that screen returns closes the login screen with the result extra login true.
 */
package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.CompleteUserInfoActivity;
import com.zalmetra.mobileshop.activity.WebViewActivity;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.util.PhoneUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The register page of LoginRegisterActivity: phone, the SMS code the server sends to it, and a
 * password. Registering logs the user in; the new user then completes the profile
 * (CompleteUserInfoActivity), after which the login screen closes as logged in.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, TextWatcher, RequestListener {

    /** LoginRegisterActivity hands results it does not handle itself on to the visible page. */
    private static final int REQUEST_COMPLETE_INFO = 2;

    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button sendCodeButton;
    private TextView registerButton;
    private CheckBox protocolCheck;
    private UserService registerRequest;
    /**
     * Running countdown; it is cancelled with the view so it no longer writes to a dead button.
     */
    private CountDownTimer resendTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, container, false);
        phoneEdit = (EditText) view.findViewById(R.id.register_name);
        codeEdit = (EditText) view.findViewById(R.id.register_code);
        passwordEdit = (EditText) view.findViewById(R.id.register_password1);
        sendCodeButton = (Button) view.findViewById(R.id.code_send);
        registerButton = (TextView) view.findViewById(R.id.register_next);
        protocolCheck = (CheckBox) view.findViewById(R.id.register_check_protocol);
        sendCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        view.findViewById(R.id.register_text_protocol).setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        codeEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRegisterButton();
            }
        });
        // Sets the initial state, since the listeners fire only on later changes.
        updateRegisterButton();

        // A new service for each view, with this fragment as its listener.
        registerRequest = new UserService(getActivity());
        registerRequest.setRequestListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (resendTimer != null) {
            // Stops the ticks once the view is destroyed.
            resendTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_send:
                if (checkPhone()) {
                    // Sent only for a phone that passes checkPhone; the countdown starts on the
                    // server's reply, not here.
                    registerRequest.sendRegisterCode(phoneEdit.getText().toString());
                }
                break;
            case R.id.register_next:
                register();
                break;
            case R.id.register_text_protocol:
                // The protocol text opens the terms page in a web view.
                WebViewActivity.start(getActivity(), AppConfig.getProtocolUrl());
                break;
        }
    }

    private void register() {
        String password = passwordEdit.getText().toString();
        // Checks run in order and the first failure shows its message: phone, then a code present,
        // then password length.
        if (!checkPhone()) {
            return;
        }
        if (codeEdit.length() == 0) {
            ToastUtils.show(getActivity(), R.string.account_verifying_code_cannot_be_empty, Toast.LENGTH_SHORT);
        } else if (password.length() < 6) {
            ToastUtils.show(getActivity(), R.string.account_check_password_too_short, Toast.LENGTH_SHORT);
        } else if (password.length() > 20) {
            ToastUtils.show(getActivity(), R.string.account_check_password_too_long, Toast.LENGTH_SHORT);
        } else {
            // The keyboard is hidden before the request goes out.
            KeyboardUtils.hideKeyboard(passwordEdit);
            registerRequest.signUp(phoneEdit.getText().toString(), password, codeEdit.getText().toString());
        }
    }

    private boolean checkPhone() {
        String phone = phoneEdit.getText().toString();
        if (phone.length() == 0) {
            ToastUtils.show(getActivity(), R.string.account_user_name_cannot_be_empty, Toast.LENGTH_SHORT);
            return false;
        }
        if (!PhoneUtil.isMobileNumber(phone)) {
            ToastUtils.show(getActivity(), R.string.account_input_mobile_phone, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        String cmd = UserService.getCmd(url);
        if ("User.sendRegCode".equals(cmd)) {
            // Without a view there is no button to lock.
            if (getView() != null) {
                startResendTimer();
            }
        } else if ("User.signup".equals(cmd) && isAdded()) {
            ToastUtils.show(getActivity(), getString(R.string.account_register_ok));
            // Started from the activity, so the result returns to the activity, which passes it on
            // here.
            getActivity().startActivityForResult(new Intent(getActivity(), CompleteUserInfoActivity.class),
                    REQUEST_COMPLETE_INFO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; completing the profile or skipping it ends the same way.
        if (requestCode == REQUEST_COMPLETE_INFO && getActivity() != null) {
            // registered and logged in, whether the profile was completed or skipped
            Intent intent = new Intent();
            intent.putExtra("login", true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /** The send button stays locked for 60 s after a code was sent. */
    private void startResendTimer() {
        // Disabled for the whole countdown, so no second code or timer can start while it runs.
        sendCodeButton.setEnabled(false);
        resendTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59400 ms shows 59.
                sendCodeButton.setText(getString(R.string.account_register_resend, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // After 60 s the button reads as resend and works again.
                sendCodeButton.setText(R.string.account_register_do_resend);
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    private void updateRegisterButton() {
        // Only enables the button; register() repeats the detailed checks with their messages.
        registerButton.setEnabled(phoneEdit.length() > 0 && codeEdit.length() > 0
                && passwordEdit.length() > 0 && protocolCheck.isChecked());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateRegisterButton();
    }
}
