/*
 * Presents a full-screen, bottom-sliding login sheet that offers phone, WeChat and Weibo sign-in
 * and runs a two-step phone flow: enter a number, request an SMS code, then submit the code. The
 * constructor wires every button to onClick, which either broadcasts a Notification for the chosen
 * login path or advances between the three panels. The phone step validates the number and posts
 * it to "/auth/request-sms", and success reveals the code panel and starts a 60-second resend
 * countdown. showDialog and hideDialog animate the whole layout and keep mIsShowing, which
 * isShowing reports, while hideDialog resets the panels once its slide finishes.
 */
package com.brirora.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.brirora.android.R;
import com.brirora.android.datasource.Notification;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.FontUtils;
import com.brirora.android.utils.MessageCenter;
import com.brirora.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UserAuthDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * Host activity, used for strings, display metrics, notifications and posting timer ticks to
	 * the UI thread.
	 */
	private Activity mActivity;
	/**
	 * Supplied by the caller and may be null, in which case the progress helpers do nothing.
	 */
	private ProgressDialog mProgressDialog;
	private RelativeLayout mDialogLayout;
	/**
	 * Tracks the logical open state and turns false as soon as the hide animation starts, before
	 * dismiss() runs.
	 */
	private boolean mIsShowing;
	/**
	 * Distance in pixels the layout travels when sliding in or out.
	 */
	private int mWindowHeight;

	private RelativeLayout mPhoneNumberLayout;
	private EditText mPhoneNumberEdit;
	private TextView mPhoneNumberNext;

	private RelativeLayout mSmsCodeLayout;
	private EditText mSmsCodeEdit;
	private TextView mSmsCodeResend;
	private TextView mSmsCodeConfirm;

	private LinearLayout mAuthLayout;
	private Button mPhoneButton;
	private Button mWechatButton;
	private Button mWeiboButton;
	private TextView mCloseButton;

	/**
	 * Number the last successful SMS request was sent for, reused by resend and confirm.
	 */
	private String mPhoneNumber = "";

	private Timer mTimer;
	/**
	 * Countdown value shown on the resend button, decremented once per second on the UI thread.
	 */
	private int mLeftSeconds;

	public UserAuthDialog(Activity activity, ProgressDialog progressDialog) {
		super(activity, R.style.Theme_NoActionBar);

		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.dialog_user_auth);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		mActivity = activity;
		mProgressDialog = progressDialog;

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key-down half of a back press is handled, so one press acts once.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back from the phone or code panel returns to the login choices and clears
					// both inputs instead of closing the sheet.
					if (mIsShowing && mAuthLayout.getVisibility() == View.GONE) {
						cancelTimer();

						mPhoneNumberLayout.setVisibility(View.GONE);
						mSmsCodeLayout.setVisibility(View.GONE);
						mAuthLayout.setVisibility(View.VISIBLE);

						mPhoneNumberEdit.setText("");
						mSmsCodeEdit.setText("");
					} else {
						hideDialog();
					}

					// Consuming the event keeps the dialog's default back handling from running.
					return true;
				}
				return false;
			}
		});

		mTimer = null;

		// Falls back to the full screen height if the visible-frame lookup below throws.
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		mWindowHeight = dm.heightPixels;
		mDialogLayout = (RelativeLayout) findViewById(R.id.dialog_layout);
		try {
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Subtracting the top of the visible frame (for example 1920 - 72 = 1848) gives the
			// height below the status bar.
			mWindowHeight = dm.heightPixels - frame.top;

			ImageView bgView = (ImageView) mDialogLayout
					.findViewById(R.id.dialog_bg);
			bgView.getLayoutParams().width = dm.widthPixels;
			bgView.getLayoutParams().height = frame.bottom - frame.top;
		} catch (Exception e) {
		}

		mPhoneNumberLayout = (RelativeLayout) findViewById(R.id.phone_number_layout);
		((TextView) mPhoneNumberLayout.findViewById(R.id.title))
				.setTypeface(FontUtils.getRegularFont());
		((TextView) mPhoneNumberLayout.findViewById(R.id.sub_title))
				.setTypeface(FontUtils.getRegularFont());
		mPhoneNumberEdit = ((EditText) mPhoneNumberLayout
				.findViewById(R.id.phone_number));
		mPhoneNumberEdit.setTypeface(FontUtils.getRegularFont());
		mPhoneNumberNext = ((TextView) mPhoneNumberLayout
				.findViewById(R.id.phone_number_next));
		mPhoneNumberNext.setTypeface(FontUtils.getBoldFont());

		mSmsCodeLayout = (RelativeLayout) findViewById(R.id.sms_code_layout);
		mSmsCodeEdit = (EditText) mSmsCodeLayout.findViewById(R.id.sms_code);
		mSmsCodeEdit.setTypeface(FontUtils.getRegularFont());
		mSmsCodeResend = (TextView) findViewById(R.id.resend);
		mSmsCodeConfirm = (TextView) findViewById(R.id.confirm);
		mSmsCodeResend.setTypeface(FontUtils.getBoldFont());
		mSmsCodeConfirm.setTypeface(FontUtils.getBoldFont());

		mAuthLayout = (LinearLayout) findViewById(R.id.auth_layout);
		mPhoneButton = (Button) findViewById(R.id.auth_phone);
		mWechatButton = (Button) findViewById(R.id.auth_wechat);
		mWeiboButton = (Button) findViewById(R.id.auth_weibo);
		mCloseButton = (TextView) findViewById(R.id.close);
		mCloseButton.setTypeface(FontUtils.getIconFont());
		mCloseButton.setText(StringUtils.getFontString(mActivity
				.getString(R.string.close_button_char)));

		mPhoneButton.setOnClickListener(this);
		mWechatButton.setOnClickListener(this);
		mWeiboButton.setOnClickListener(this);
		mCloseButton.setOnClickListener(this);

		mPhoneNumberNext.setOnClickListener(this);

		mSmsCodeResend.setOnClickListener(this);
		mSmsCodeConfirm.setOnClickListener(this);

		// Starts hidden, and disabling cancel means closing always goes through hideDialog and its
		// animation.
		dismiss();
		setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseButton) {
			hideDialog();
		} else if (v == mPhoneButton) {
			// Clears any countdown left from an earlier code request before the phone step is
			// shown again.
			cancelTimer();

			mAuthLayout.setVisibility(View.GONE);
			mPhoneNumberLayout.setVisibility(View.VISIBLE);
			mPhoneNumberEdit.requestFocus();

			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Service.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mPhoneNumberEdit, InputMethodManager.SHOW_IMPLICIT);
		} else if (v == mWechatButton) {
			Notification.sendNotification(mActivity, "wechat_login");
		} else if (v == mWeiboButton) {
			Notification.sendNotification(mActivity, "weibo_login");
		} else if (v == mPhoneNumberNext) {
			final String phoneNumber = ((EditText) mPhoneNumberLayout
					.findViewById(R.id.phone_number)).getText().toString();

			checkPhoneNumber(phoneNumber);
		} else if (v == mSmsCodeResend) {
			Log.i("BRIRORA", "resend verify code...");
			// Resending reruns the same validation and request with the stored number, which
			// restarts the countdown on success.
			checkPhoneNumber(mPhoneNumber);
		} else if (v == mSmsCodeConfirm) {
			// The code is sent as typed, with no local check, alongside the stored number to
			// whatever handles "phone_login".
			HashMap<String, String> info = new HashMap<String, String>();
			info.put("phone_number", mPhoneNumber);
			info.put("sms_code",
					((EditText) mSmsCodeLayout.findViewById(R.id.sms_code))
							.getText().toString());
			Notification.sendNotification(mActivity, "phone_login", info);
		}
	}

	public void showDialog() {
		// Repeat calls while open are ignored, so the entry animation never restarts.
		if (!mIsShowing) {
			mDialogLayout.setVisibility(View.VISIBLE);
			show();

			mIsShowing = true;

			// Starts one window height below its place and slides up to rest over 300 ms, with
			// fill-after keeping the final position.
			TranslateAnimation ta = new TranslateAnimation(0, 0, mWindowHeight,
					0);
			ta.setDuration(300);
			ta.setFillAfter(true);
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			mDialogLayout.startAnimation(ta);
		}
	}

	public void hideDialog() {
		if (mIsShowing) {
			// Cleared first so a second hideDialog during the slide-out does nothing.
			mIsShowing = false;
			cancelTimer();

			TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
					mWindowHeight);
			ta.setDuration(300);
			ta.setFillAfter(true);
			ta.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The panels reset to the login choices only after the slide-out, so the user
					// never sees them switch mid-animation.
					mDialogLayout.setVisibility(View.GONE);
					mPhoneNumberLayout.setVisibility(View.GONE);
					mSmsCodeLayout.setVisibility(View.GONE);
					mPhoneNumberEdit.setText("");
					mSmsCodeEdit.setText("");
					mAuthLayout.setVisibility(View.VISIBLE);
					dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mDialogLayout.startAnimation(ta);
		}
	}

	/**
	 * Safe to call repeatedly, since the field is nulled after cancelling.
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void startTimer() {
		// The countdown runs from 60 and the resend button stays disabled until it reaches zero.
		mLeftSeconds = 60;

		mSmsCodeResend.setEnabled(false);
		mSmsCodeResend.setText(calcResendText());

		// First tick after one second, then every second, on a non-daemon timer thread that only
		// hands work to the UI thread.
		mTimer = new Timer(false);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Trace: after 59 ticks the label shows 1, and on the 60th tick the value
						// hits 0, the button is re-enabled and the timer cancelled.
						mLeftSeconds--;
						if (mLeftSeconds > 0) {
							mSmsCodeResend.setText(calcResendText());
						} else {
							mSmsCodeResend.setEnabled(true);
							mSmsCodeResend.setText(getContext().getString(
									R.string.sms_code_resend));
							cancelTimer();
						}
					}
				});
			}
		}, 1000, 1000);
	}

	/**
	 * Builds a label such as the resend text followed by "(59)".
	 */
	private String calcResendText() {
		return String.format("%s(%d)",
				getContext().getString(R.string.sms_code_resend), mLeftSeconds);
	}

	@Override
	public boolean isShowing() {
		return mIsShowing;
	}

	private void checkPhoneNumber(String phoneNumber) {
		// Accepts exactly eleven digits beginning with 1, for example "13800000000", and rejects
		// "2380000000" or a ten-digit entry.
		String telRegex = "[1]\\d{10}";
		// Empty input and a wrong format show the same error message.
		if (TextUtils.isEmpty(phoneNumber)) {
			MessageCenter.showMessage(Toast.LENGTH_SHORT,
					R.string.phone_number_format_err);
		} else if (!phoneNumber.matches(telRegex)) {
			MessageCenter.showMessage(Toast.LENGTH_SHORT,
					R.string.phone_number_format_err);
		} else {
			// Final copy so the response callback can store the number that was actually
			// requested.
			final String phone = phoneNumber;

			RequestParams params = new RequestParams();
			params.put("number", phoneNumber);

			showProgressDialog(mActivity
					.getString(R.string.request_sms_sending));
			APIClient.post(APIClient.getUrlFromPath("/auth/request-sms"),
					params, new APIClientResponseHandler() {
						@Override
						public void onSuccess(int statusCode, String content) {
							hideProgressDialog();

							// The number is saved only on success, so resend and confirm never use
							// a number whose request failed.
							mPhoneNumber = phone;
							mPhoneNumberLayout.setVisibility(View.GONE);
							mSmsCodeLayout.setVisibility(View.VISIBLE);
							mSmsCodeEdit.requestFocus();

							// The countdown starts only once the server has accepted the request,
							// so a failed request leaves the resend button untouched.
							startTimer();

							InputMethodManager imm = (InputMethodManager) getContext()
									.getSystemService(
											Service.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mSmsCodeEdit,
									InputMethodManager.SHOW_IMPLICIT);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// On failure the user stays on the phone panel with the entered number
							// intact and can retry.
							hideProgressDialog();
							MessageCenter.showMessage(Toast.LENGTH_SHORT,
									R.string.request_sms_failed);
						}
					});
		}
	}

	private void showProgressDialog(String title) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(title);
			mProgressDialog.show();
		}
	}

	private void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// The message is cleared after dismissal so stale text does not appear the next time
			// the shared progress dialog is shown.
			mProgressDialog.setMessage("");
		}
	}
}
