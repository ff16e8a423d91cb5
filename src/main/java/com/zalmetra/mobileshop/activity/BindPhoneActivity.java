/*
 * Binds a phone number to a third-party login: the user enters a phone, requests an SMS code,
 * types it in and submits. The activity is launched for a result with open_id and oauth_type
 * extras, which bindOauthId receives together with the phone and the code. Replies come back
 * through UserService into onResponse. A sent code starts a 60 second ResendTimer that keeps the
 * send button disabled and counts down, and a successful bind returns RESULT_OK and finishes. The
 * commit button is enabled only while both fields hold text; this activity's TextWatcher keeps
 * that state current.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * 绑定手机号 Activity
 */
public class BindPhoneActivity extends BaseActivity
	implements TextWatcher, View.OnClickListener, RequestListener {

	private EditText codeEdit;
	private Button commitButton;
	private EditText phoneEdit;
	private Button sendCodeButton;
	private UserService userApi;
	private String oauthType;
	private String openId;
	/**
	 * Created in onCreate and cancelled in onDestroy, so no tick touches the views after the
	 * activity is destroyed.
	 */
	private ResendTimer resendTimer;

	/**
	 * 启动绑定手机号 Activity
	 *
	 * @param activity 启动者
	 * @param openId 用户身份标识
	 * @param oauthType 第三方登录类型
	 */
	public static void start(Activity activity, String openId, String oauthType) {
		Intent i = new Intent(activity, BindPhoneActivity.class);
		i.putExtra("open_id", openId);
		i.putExtra("oauth_type", oauthType);
		// Request code 1. The caller sees RESULT_OK only after a successful bind.
		activity.startActivityForResult(i, 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		findViewById(R.id.back).setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.bind_phone_commit);
		phoneEdit = (EditText) findViewById(R.id.edit_phone);
		codeEdit = (EditText) findViewById(R.id.verify_code);
		sendCodeButton = (Button) findViewById(R.id.code_send);
		sendCodeButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		userApi = new UserService(this);
		// Registers this activity so onResponse receives the send-code and bind replies.
		userApi.addResponseListener(this);

		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		// Sets the starting state: both fields are empty, so commit begins disabled.
		updateCommitState();

		resendTimer = new ResendTimer();

		openId = getIntent().getStringExtra("open_id");
		oauthType = getIntent().getStringExtra("oauth_type");
	}

	@Override
	protected void onDestroy() {
		resendTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_back:
			case R.id.back: {
				onBackPressed();
				break;
			}
			case R.id.code_send: {
				if (validatePhone()) {
					// A code is requested only for a non-empty mobile number. The countdown starts
					// on the server reply, not here.
					userApi.sendBindOauthCode(phoneEdit.getText().toString());
				}
				break;
			}
			case R.id.bind_phone_commit: {
				boolean isOk = true;
				// The phone is checked first, and the code only if the phone passes, so at most
				// one field shakes per tap.
				if (validatePhone()) {
					if (TextUtils.isEmpty(codeEdit.getText().toString())) {
						isOk = false;

						ToastUtils.show(this,
								R.string.account_verifying_code_cannot_be_empty,
								Toast.LENGTH_SHORT);
						codeEdit.startAnimation(createShakeAnimation());
					}
					if (isOk) {
						String phone = phoneEdit.getText().toString();
						String code = codeEdit.getText().toString();
						userApi.bindOauthId(openId, phone, code, oauthType);
					}
				}
				break;
			}
		}
	}

	@Override
	public void finish() {
		// Runs on every finish, whether from back or after a successful bind, and hides the soft
		// keyboard.
		super.finish();
		// 收起软键盘
		phoneEdit.clearFocus();
		InputMethodManager imm =
			(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	@Override
	public final void onResponse(String action, JSONObject json, AjaxStatus status) throws JSONException {
		if ("User.sendBindOauthCode".equals(UserService.getAction(action))) {
			// The button stays disabled until ResendTimer.onFinish enables it again.
			resendTimer.start();
			setSendCodeEnabled(false);
		} else if ("User.bindOauthId".equals(UserService.getAction(action))) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void updateCommitState() {
		// Only the lengths are checked here; the phone format is checked on click by
		// validatePhone.
		boolean canCommit = phoneEdit.length() > 0
			&& codeEdit.length() > 0;
		commitButton.setEnabled(canCommit);
	}

	private void setCommitEnabled(boolean enable) {
		commitButton.setEnabled(enable);
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateCommitState();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Returns false, shows a toast and shakes the field when the phone is empty or not a mobile
	 * number. An empty field gets the user-name-empty message; a malformed one gets the
	 * mobile-phone message.
	 */
	private boolean validatePhone() {
		boolean isOk = true;
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			isOk = false;
			ToastUtils.show(this,
					R.string.account_user_name_cannot_be_empty,
					Toast.LENGTH_SHORT);
			phoneEdit.startAnimation(createShakeAnimation());
		} else if (!PhoneUtil.isMobile(phone)) {
			isOk = false;
			ToastUtils.show(this, R.string.account_input_mobile_phone, Toast.LENGTH_SHORT);
			phoneEdit.startAnimation(createShakeAnimation());
		}
		return isOk;
	}

	private boolean validateCode() {
		boolean isOk = true;
		String code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(code)) {
			isOk = false;
			ToastUtils.show(this,
					R.string.account_verifying_code_cannot_be_empty,
					Toast.LENGTH_SHORT);
			codeEdit.startAnimation(createShakeAnimation());
		}
		return isOk;
	}

	private static Animation createShakeAnimation() {
		// Moves the view 10 px to the right and back; CycleInterpolator(3) repeats the swing three
		// times within 500 ms.
		Animation animation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
		animation.setInterpolator(new CycleInterpolator(3.0f));
		animation.setDuration(500L);
		return animation;
	}

	private void setSendCodeEnabled(boolean enable) {
		sendCodeButton.setEnabled(enable);
	}

	private void hideKeyboard() {
		// 收起软键盘
		phoneEdit.clearFocus();
		InputMethodManager imm =
			(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
	}

	/**
	 * 重发验证码倒计时
	 */
	final class ResendTimer extends CountDownTimer {

		private BindPhoneActivity owner;

		public ResendTimer() {
			// 60 seconds in total, with one tick per second.
			super(60 * 1000, 1000);
			owner = BindPhoneActivity.this;
		}

		@Override
		public final void onFinish() {
			// Restores the resend label and lets the user request another code.
			owner.sendCodeButton.setText(R.string.account_register_do_resend);
			owner.setSendCodeEnabled(true);
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			owner.setSendCodeEnabled(false);
			// Whole seconds left, truncated; for example, 59999 ms shows 59.
			int left = (int) (millisUntilFinished / 1000);
			owner.sendCodeButton.setText(
				owner.getResources().getString(
					R.string.account_register_resend, left));
		}
	}
}
