/*
 * Shows and edits the current user's profile held in the shared USER_INFO instance: avatar, name,
 * sex, intro, inviter, address and a weixin binding. Row taps go through onClick. Name, intro,
 * inviter and address open other activities, while avatar and sex open dialogs here. onResume
 * redraws every field from USER_INFO each time the screen comes back to the foreground. Avatar
 * changes run capture or pick, then crop, then upload, through onActivityResult. A sex change is
 * applied locally first and then sent with modifySex, and onRequestError restores the old value.
 * Weixin binding starts with an auth request and completes when an EventBus event brings a token,
 * which is passed to bindOauthIdByToken.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.brirora.android.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingActivity extends BaseActivity implements
		OnClickListener {
	private View avatarLayout;
	private SimpleDraweeView avatarView;
	private TextView accountText;

	private View nameLayout;
	private TextView nameText;

	private View sexLayout;
	private TextView sexText;
	private ImageView sexImage;

	private View addressLayout;
	private View inviterLayout;
	private TextView inviterText;

	private View weixinLayout;
	private TextView weixinText;

	private View introLayout;
	private TextView introText;

	UserService userService;
	USER_INFO userInfo;
	/**
	 * Used only to post the intro alignment check after the text has had time to be laid out.
	 */
	private Handler handler = new Handler();

	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult; the camera
	 * and gallery results each lead to a crop, and the crop result triggers the upload.
	 */
	private static final int REQUEST_CAPTURE = 2;
	private static final int REQUEST_PICK = 3;
	private static final int REQUEST_CROP = 4;
	private static final int REQUEST_OTHER = 5;

	/**
	 * Set when an auth request is sent so repeated taps on the weixin row don't send another;
	 * onStop clears it, so it blocks repeat taps only until the screen is hidden.
	 */
	private boolean weixinBindPending;

	/** Sex held before a modify request that has not yet been answered, restored if it fails. */
	private String sexBeforeModify;
	/**
	 * True from the first local sex change until User.modifyInfo answers; while true, further
	 * changes keep the original sexBeforeModify, so an error rolls back to the value before the
	 * first of them.
	 */
	private boolean sexModifyPending;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, ProfileSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_setting);
		userInfo = USER_INFO.getInstance();

		userService = new UserService(this);
		userService.addListener((RequestListener)this);
		// Registered here and unregistered in onDestroy, so bind tokens arrive for as long as the
		// activity exists, even when it is not in front.
		EventBus.getDefault().register(this);
		initViews();
	}

	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		avatarView = (SimpleDraweeView) findViewById(R.id.profile_avatar);
		accountText = (TextView) findViewById(R.id.profile_account);
		nameText = (TextView) findViewById(R.id.profile_name);
		sexText = (TextView) findViewById(R.id.profile_sex);
		sexImage = (ImageView) findViewById(R.id.profile_sex_img);
		inviterText = (TextView) findViewById(R.id.profile_inviter);

		avatarLayout = findViewById(R.id.profile_avatar_layout);
		avatarLayout.setOnClickListener(this);

		nameLayout = findViewById(R.id.profile_name_layout);
		nameLayout.setOnClickListener(this);

		sexLayout = findViewById(R.id.profile_sex_layout);
		sexLayout.setOnClickListener(this);

		introLayout = findViewById(R.id.profile_intro_layout);
		introLayout.setOnClickListener(this);

		introText = (TextView)findViewById(R.id.profile_intro_content);

		addressLayout = findViewById(R.id.profile_address_layout);
		addressLayout.setOnClickListener(this);

		inviterLayout = findViewById(R.id.profile_inviter_layout);
		// The inviter row takes taps only if no inviter is set when the screen is built; onClick
		// checks again because userInfo can change afterwards.
		if (TextUtils.isEmpty(userInfo.inviter)) {
			inviterLayout.setOnClickListener(this);
		}

		weixinLayout = findViewById(R.id.profile_weixin_layout);
		weixinText = (TextView)findViewById(R.id.profile_weixin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Only an event of type 5 with status 2 and non-empty data starts a bind; the data is sent as
	 * the token with the "weixin" type, and the success handler then redraws the view.
	 */
	@Subscribe
	public void onEvent(BusEvent busEvent) {
		if (busEvent.getType() == 5) {
			if (busEvent.getStatus() == 2) {
				String token = busEvent.getData();
				if (!TextUtils.isEmpty(token)) {
					userService.bindOauthIdByToken(token, "weixin");
				}
			}
		}
	}

	private void updateViews() {
		// A null or empty avatar URL is turned into "" so Uri.parse always gets a non-null string.
		if (TextUtils.isEmpty(userInfo.avatarUrl)) {
			userInfo.avatarUrl = "";
		}
		avatarView.setImageURI(Uri.parse(userInfo.avatarUrl));
		if (userInfo.nameSet) {
			nameText.setText(userInfo.name);
		} else {
			nameText.setText(R.string.profile_setting_name_not_set);
		}
		accountText.setText(userInfo.account);
		updateSex();
		introText.setText(userInfo.intro);
		// The line count is known only after layout, so the check runs 100 ms later: a single line
		// aligns right, two or more align left.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(introText.getLineCount() <= 1) {
					introText.setGravity(Gravity.RIGHT);
				} else {
					introText.setGravity(Gravity.LEFT);
				}
			}
		}, 100);

		// A hidden inviter row is removed entirely; otherwise it shows the inviter or a
		// placeholder string.
		if (userInfo.inviterHidden) {
			inviterLayout.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(userInfo.inviter)) {
				inviterText.setText(R.string.profile_setting_inviter_empty);
			} else {
				inviterText.setText(userInfo.inviter);
			}
		}

		// While unbound, the weixin row is clickable and routed to onClick; once bound it stops
		// taking clicks and shows the bound label.
		if (!userInfo.weixinBound) {
			weixinText.setText("未绑定");
			weixinLayout.setClickable(true);
			weixinLayout.setOnClickListener(this);
		} else {
			weixinText.setText("已绑定");
			weixinLayout.setClickable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The camera wrote avatar.jpg; it is handed to the crop screen with avatar_crop.jpg as
			// the output, and that result comes back under REQUEST_CROP.
			case REQUEST_CAPTURE:
				Intent imageCropIntent = ImagePathUtil.cropImageIntent(
						ImagePathUtil.getPhotoFile("avatar.jpg"),
						ImagePathUtil.getPhotoFile("avatar_crop.jpg"), 1, 1);
				startActivityForResult(imageCropIntent, REQUEST_CROP);
				break;

				case REQUEST_PICK:
				// A pick with no data ends silently; one whose URI gives no file path shows a
				// toast asking the user to choose again.
				if(data == null) {
					return;
				}
				String file = ImagePathUtil.getPath(this, data.getData());
				if (TextUtils.isEmpty(file)) {
					ToastUtils.show(this, "选择失败，你重新选择");
					return;
				}

				Intent otherAppIntent = ImagePathUtil.cropImageIntent(new File(
						file), ImagePathUtil.getPhotoFile("avatar_crop.jpg"),
						1, 1);
				startActivityForResult(otherAppIntent, REQUEST_CROP);
				break;

				case REQUEST_CROP:
				// Both the camera and gallery paths crop into avatar_crop.jpg, so that file is
				// what gets uploaded; the new avatar is shown once User.modifyImage succeeds.
				File f = ImagePathUtil.getPhotoFile("avatar_crop.jpg");
				userService.uploadAvatar(f);
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		weixinBindPending = false;
	}

	/**
	 * Dispatches on the API name taken from the request URL. After an image upload, the avatar is
	 * shown again from userInfo.avatarUrl. After a profile edit or a bind, every field is redrawn.
	 */
	@Override
	public final void onRequestSuccess(String requestUrl, JSONObject json,
			AjaxStatus status) throws JSONException {
		if ("User.modifyImage".equals(UserService.getApiName(requestUrl))) {
			avatarView.setImageURI(Uri.parse(userInfo.avatarUrl));
		} else if ("User.modifyInfo".equals(UserService.getApiName(requestUrl)) || "User.bindOauthIdByToken".equals(UserService.getApiName(requestUrl))) {
			// Only modifyInfo ends a pending sex change; the bind branch instead shows a success
			// toast.
			if ("User.modifyInfo".equals(UserService.getApiName(requestUrl))) {
				sexModifyPending = false;
			}
			if ("User.bindOauthIdByToken".equals(UserService.getApiName(requestUrl))) {
				ToastUtils.show(this, "绑定成功");
			}
			updateViews();
		}
	}

	@Override
	public final void onRequestError(String requestUrl) {
		// A failed modifyInfo restores the sex held before the first unanswered change; any other
		// failure just redraws the current values.
		if ("User.modifyInfo".equals(UserService.getApiName(requestUrl)) && sexModifyPending) {
			userInfo.sex = sexBeforeModify;
			sexModifyPending = false;
		}
		updateViews();
	}

	/**
	 * Position 0, the first dialog entry (token_photo), starts the camera; any other position
	 * opens the gallery picker, whose launch failures are only logged.
	 */
	private final DialogUtils.ItemSelectListener avatarDialogListener = new DialogUtils.ItemSelectListener() {

		@Override
		public final void onItemSelected(int position) {
			switch (position) {
			case 0:
				try {
					Intent getImageByCamera = new Intent(
							"android.media.action.IMAGE_CAPTURE");
					// The capture is written to avatar.jpg, the file the REQUEST_CAPTURE branch
					// crops. A failure to launch is told to the user.
					getImageByCamera.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(ImagePathUtil
									.getPhotoFile("avatar.jpg")));
					startActivityForResult(getImageByCamera, REQUEST_CAPTURE);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.show(ProfileSettingActivity.this, "无法打开相机");
				}
				break;
			default:
				try {
					Intent getImage = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImage, REQUEST_PICK);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_avatar_layout:
			DialogUtils.showListDialog(
					ProfileSettingActivity.this,
					new int[] { R.string.token_photo, R.string.select_photo },
					avatarDialogListener);
			break;

		case R.id.profile_name_layout:
			EditNameActivity.start(this);
			break;

		case R.id.profile_sex_layout:
			showSexDialog(ProfileSettingActivity.this);
			break;

		case R.id.profile_intro_layout:
			EditIntroActivity.start(this, userInfo.intro);
			break;

		case R.id.profile_address_layout:
			AddressListActivity.start(this, 5, 0);
			break;

		case R.id.profile_inviter_layout:
			if (TextUtils.isEmpty(userInfo.inviter)) {
				EditInviterActivity.start(this);
			}
			break;

		case R.id.profile_weixin_layout:
			if (!weixinBindPending) {
				weixinBindPending = true;
				WXEntryActivity.sendAuthRequest(this);
			}
			break;
		}
	}

	/**
	 * Builds a two-choice dialog whose check boxes show the current sex. Choosing the sex already
	 * set only closes it. Choosing the other one saves the old value unless a change is already
	 * pending, updates USER_INFO and the row at once, then sends modifySex with 1 for male or 0
	 * for female.
	 */
	private void showSexDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View sexDialog = inflater.inflate(R.layout.dialog_sex, null);
		CheckBox manCheck = (CheckBox) sexDialog
				.findViewById(R.id.dialog_sex_male_check);
		CheckBox womenCheck = (CheckBox) sexDialog
				.findViewById(R.id.dialog_sex_female_check);
		manCheck.setChecked(userInfo.isMale());
		womenCheck.setChecked(userInfo.isFemale());
		sexDialog.findViewById(R.id.dialog_sex_male).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!userInfo.isMale()) {
							if (!sexModifyPending) {
								sexBeforeModify = userInfo.sex;
								sexModifyPending = true;
							}
							userInfo.sex = "male";
							updateSex();
							userService.modifySex(1);
						}
						dialog.dismiss();
					}
				});
		sexDialog.findViewById(R.id.dialog_sex_female).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!userInfo.isFemale()) {
							if (!sexModifyPending) {
								sexBeforeModify = userInfo.sex;
								sexModifyPending = true;
							}
							userInfo.sex = "female";
							updateSex();
							userService.modifySex(0);
						}
						dialog.dismiss();
					}
				});

		dialog.setContentView(sexDialog);
		// The dialog closes on an outside touch and is sized to four fifths of the screen width,
		// e.g. 1080 px gives 864 px.
		dialog.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		int screenWidth = ToastUtils.getScreenWidth(this);
		params.width = screenWidth * 4 / 5;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * An empty sex shows the unset label; "male" shows the male string and any other non-empty
	 * value shows the female one.
	 */
	final void updateSex() {
		String sexString = TextUtils.isEmpty(userInfo.sex) ? "未设置"
				: userInfo.sex.equals("male") ? getResources().getString(
						R.string.profile_sex_male) : getResources().getString(
						R.string.profile_sex_female);
		sexText.setText(sexString);
		sexImage.setImageResource(R.drawable.ic_sex_female);

		// The icon comes from USER_INFO.getSexDrawable and is hidden when that returns null.
		Drawable drawable = userInfo
				.getSexDrawable(ProfileSettingActivity.this);
		if (drawable != null) {
			sexImage.setImageDrawable(drawable);
			sexImage.setVisibility(View.VISIBLE);
		} else {
			sexImage.setVisibility(View.GONE);
		}
	}
}
