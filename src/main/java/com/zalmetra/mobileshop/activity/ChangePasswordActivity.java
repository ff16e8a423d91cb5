/*
 * Lets the user change their password. The screen has two password fields, each with an eye button
 * that switches between masked and plain display, and a done button that checks the new password
 * and passes both values to UserService.changePassword. Every edit in either field re-runs
 * updateDoneButton, so the button is clickable and colored only while both fields hold text. The
 * activity is the UserService request listener, so its onResponse closes the screen and shows a
 * success toast.
 */
package com.zalmetra.mobileshop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener, RequestListener {

	private EditText passwordEdit; // 原密码
	private EditText newPasswordEdit; // 新密码
	private ImageButton showPasswordButton; // 可视原密码
	private ImageButton showNewPasswordButton; // 可视新密码
	private Button doneButton; // 完成
	/**
	 * Both flags start false, matching masked display. Each eye click flips one flag and picks the
	 * transformation and icon from its new value.
	 */
	private boolean passwordVisible; // 原密码可视
	private boolean newPasswordVisible; // 新密码可视
	private UserService passwordRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		
		passwordEdit = (EditText) findViewById(R.id.register_password);
		newPasswordEdit = (EditText) findViewById(R.id.new_password);
		showPasswordButton = (ImageButton) findViewById(R.id.login_show_password);
		showNewPasswordButton = (ImageButton) findViewById(R.id.show_new_password);
		doneButton = (Button) findViewById(R.id.done);
		
		findViewById(R.id.back).setOnClickListener(this);
		showPasswordButton.setOnClickListener(this);
		showNewPasswordButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		
		// The activity is the TextWatcher for both fields, so afterTextChanged cannot tell which
		// field changed and simply re-checks both.
		passwordEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		
		passwordRequest = new UserService(this);
		passwordRequest.setRequestListener(this);

		// Runs once so the button state matches the fields before any typing. Without it the
		// button keeps its layout default until the first edit.
		this.updateDoneButton();
	}

	

	@Override
	public void afterTextChanged(Editable s) {
		this.updateDoneButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_show_password:
			// 查看原密码
			this.passwordVisible = !this.passwordVisible;
			// HideReturnsTransformationMethod shows the characters as typed, and
			// PasswordTransformationMethod masks them.
			if (passwordVisible) {
				this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showPasswordButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eye_black));
			} else {
				this.passwordEdit.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showPasswordButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eye_gray));
			}
			this.passwordEdit.postInvalidate();
			// The cursor is moved to the end of the text, for example to index 8 for an
			// 8-character entry, so it sits after the last character once the display is switched.
			Editable text = this.passwordEdit.getText();
			if (text instanceof Spannable) {
				Selection.setSelection((Spannable) text, text.length());
			}
			break;
		case R.id.done:
			String newPassword = this.newPasswordEdit.getText().toString();
			// Only the new password is validated, in this order: empty, shorter than 6, longer
			// than 20. Each failure shows its own toast and sends nothing. A 5-character entry
			// stops at the second check, and lengths 6 through 20 pass.
			if (TextUtils.isEmpty(newPassword)) {
				showToast(R.string.account_password_cannot_be_empty);
				return;
			}
			if (newPassword.length() < 6) {
				showToast(R.string.account_check_password_too_short);
				return;
			}
			if (newPassword.length() > 20) {
				showToast(R.string.account_check_password_too_long);
				return;
			}
			String password = this.passwordEdit.getText().toString();
			this.passwordRequest.changePassword(password, newPassword);
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.show_new_password:
			// 查看新密码
			this.newPasswordVisible = !this.newPasswordVisible;
			if (newPasswordVisible) {
				this.newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				showNewPasswordButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eye_black));
			} else {
				this.newPasswordEdit.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				showNewPasswordButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_eye_gray));
			}
			this.newPasswordEdit.postInvalidate();
			Editable editabletext = this.newPasswordEdit.getText();
			if (editabletext instanceof Spannable) {
				Selection.setSelection((Spannable) editabletext, editabletext.length());
			}
			break;

		}
	}

	private void showToast(int resId) {
		ToastUtils.show(this, resId, Toast.LENGTH_SHORT);
	}

	/**
	 * The button is enabled only when both fields hold at least one character. EditText.length()
	 * counts every character, so spaces count too.
	 */
	private void updateDoneButton() {
		boolean enabled = this.passwordEdit.length() > 0
				&& this.newPasswordEdit.length() > 0;
		this.setDoneButtonEnabled(enabled);
	}

	private void setDoneButtonEnabled(boolean enabled) {
		// The button is made clickable or not rather than disabled, and the background color is
		// what shows its state.
		doneButton.setClickable(enabled);
		if (enabled) {
			doneButton.setBackgroundColor(Color.parseColor("#ff2a4c"));
		} else {
			doneButton.setBackgroundColor(Color.parseColor("#d4d4d4"));
		}
	}


	@Override
	public void onResponse(String url, JSONObject json, AjaxStatus status)
			throws JSONException {
		// Any response to the UserService request ends the screen. The toast is shown with this
		// activity as its context after finish() has been called.
		this.finish();
		ToastUtils.show(this, R.string.account_change_password_success, Toast.LENGTH_LONG);
	}

}
