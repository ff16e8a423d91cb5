/*
 * Collects a nickname, a gender and an optional cropped avatar, and sends them with
 * UserService.modifyInfo; alternatively it binds a weixin or Weibo account with
 * UserService.bindOauthIdByToken. Choosing an avatar is a chain of activity results: the photo
 * dialog starts a camera capture or a gallery pick, either result starts a crop, and the crop
 * result is shown in avatarView and kept in avatarFile for upload. Weixin codes arrive as EventBus
 * events and Weibo tokens arrive through WeiboAuthCallback. Both routes end in onRequestDone,
 * which finishes the screen once either request has succeeded.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.bus.event.BusEvent;
import com.androidquery.callback.AjaxStatus;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.RoundedImageView;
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

/**
 * 完善个人信息
 */
public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; each value is distinct so capture, pick and
     * crop results take separate branches.
     */
    private static final int REQUEST_CAPTURE = 2;
    private static final int REQUEST_PICK = 3;
    private static final int REQUEST_CROP = 4;
    /**
     * Sends the profile and binding requests; its replies reach onRequestDone because this
     * activity is set as its request listener in onCreate.
     */
    private UserService userInfoRequester;
    private RoundedImageView avatarView;
    private EditText nameEdit;
    private TextView genderView;
    private View avatarPrompt;
    /**
     * Cropped avatar passed to modifyInfo; it stays null until a crop result arrives, so
     * completing without choosing a photo sends a null file.
     */
    private File avatarFile;

    private ImageView loginWxView;
    /**
     * Created lazily on the first Weibo tap and reused after that; onActivityResult forwards
     * results to it only once it exists.
     */
    private SsoHandler ssoHandler;
    private AuthInfo authInfo;

    public CompleteUserInfoActivity() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_user_info);
        userInfoRequester = new UserService(this);
        userInfoRequester.setRequestListener((RequestListener) this);
        // Registration lets onBusEvent receive the weixin login result; onDestroy unregisters to
        // match.
        EventBus.getDefault().register(this);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.skip).setOnClickListener(this);

        avatarPrompt = findViewById(R.id.avatar_prompt);
        avatarPrompt.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.avatar);
        nameEdit = (EditText) findViewById(R.id.name);
        genderView = (TextView) findViewById(R.id.gender);
        genderView.setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);

        loginWxView = (ImageView) findViewById(R.id.login_wx);
        loginWxView.setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }

    /**
     * Handles the two-item photo dialog: index 0 takes a picture with the camera, and any other
     * index opens the gallery picker.
     */
    private DialogUtils.ItemSelectListener photoDialogListener = new DialogUtils.ItemSelectListener() {
        @Override
        public void onItemSelected(int index) {
            if (index == 0) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full image to avatar.jpg; the REQUEST_CAPTURE branch
                    // later reads that same file instead of the returned Intent, so both places
                    // must use the same name.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImagePathUtil.getPhotoFile("avatar.jpg")));
                    startActivityForResult(intent, REQUEST_CAPTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(CompleteUserInfoActivity.this, "无法打开相机");
                }
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, REQUEST_PICK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, which also skips the Weibo forwarding at the end
        // of the method.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK:
                if (data != null) {
                    // Resolves the picked content Uri to a file path; an empty path means the
                    // image could not be located, so a toast is shown and no crop is started.
                    String path = ImagePathUtil.getPath(this, data.getData());
                    if (TextUtils.isEmpty(path)) {
                        ToastUtils.showToast(this, "选择失败，你重新选择");
                        return;
                    }
                    // Both the pick and capture branches crop into avatar_crop.jpg, and the crop's
                    // result comes back as REQUEST_CROP.
                    startActivityForResult(ImagePathUtil.cropImageIntent(new File(path), ImagePathUtil.getPhotoFile("avatar_crop.jpg"), 1, 1), REQUEST_CROP);
                }
                break;
            case REQUEST_CAPTURE:
                startActivityForResult(ImagePathUtil.cropImageIntent(ImagePathUtil.getPhotoFile("avatar.jpg"), ImagePathUtil.getPhotoFile("avatar_crop.jpg"), 1, 1), REQUEST_CROP);
                break;
            case REQUEST_CROP:
                // The crop output is read from the fixed file path, not from the result Intent,
                // and that same file becomes the upload sent by modifyInfo.
                avatarFile = ImagePathUtil.getPhotoFile("avatar_crop.jpg");
                assert avatarFile != null;
                Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                // Swaps the tap prompt for the chosen image.
                avatarView.setVisibility(View.VISIBLE);
                avatarPrompt.setVisibility(View.GONE);
                avatarView.setImageBitmap(bitmap);
                break;
        }

        // Every OK result is also handed to the SSO handler when it exists, so the Weibo
        // authorization can complete from it.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestDone(String api, JSONObject jsonData, AjaxStatus status) throws JSONException {
        // A saved profile and a successful account binding both close the screen with RESULT_OK;
        // replies from any other API method are ignored.
        if ("User.modifyInfo".equals(UserService.getApiMethod(api)) || "User.bindOauthIdByToken".equals(UserService.getApiMethod(api))) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onBusEvent(BusEvent busEvent) {
        // Only events of type 5 with status 1 are acted on; their data is a code that is bound to
        // the current account under the weixin provider.
        if (busEvent.getType() == 5) {
            if (busEvent.getStatus() == 1) {
                String code = busEvent.getData();
                userInfoRequester.bindOauthIdByToken(code,"weixin");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing and skipping also return RESULT_OK, without saving anything.
            case R.id.close:
            case R.id.skip:
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.login_wx:
                // Starts the weixin login; its outcome comes back later as a BusEvent in
                // onBusEvent, not through onActivityResult.
                WXEntryActivity.login(this);
                break;
            case R.id.login_weibo:
                // AuthInfo and SsoHandler are built on the first tap and reused on later taps, so
                // repeated taps share one handler for onActivityResult.
                if (authInfo == null) {
                    authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com.cn", SCOPE);
                }
                if (ssoHandler == null) {
                    ssoHandler = new SsoHandler(this, authInfo);
                }
                ssoHandler.authorize(new WeiboAuthCallback());
                break;
            case R.id.avatar_prompt:
                DialogUtils.showListDialog(this, new int[]{R.string.token_photo, R.string.select_photo}, photoDialogListener);
                break;
            case R.id.gender:
                // Builds a gender picker whose check boxes are hidden; tapping a row writes the
                // localized male or female label into genderView, which the complete button later
                // maps to a gender code.
                final Dialog dialog = new Dialog(this, R.style.dialog);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
                final CheckBox maleCheck = (CheckBox) view.findViewById(R.id.dialog_sex_male_check);
                final CheckBox femaleCheck = (CheckBox) view.findViewById(R.id.dialog_sex_female_check);
                maleCheck.setVisibility(View.GONE);
                femaleCheck.setVisibility(View.GONE);

                view.findViewById(R.id.dialog_sex_male).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genderView.setText(getString(R.string.profile_sex_male));
                        dialog.dismiss();
                    }
                });

                view.findViewById(R.id.dialog_sex_female).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        genderView.setText(getString(R.string.profile_sex_female));
                        dialog.dismiss();
                    }
                });

                dialog.setContentView(view);
                dialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
                // The dialog is four fifths of the screen width; for example, a 1080 px screen
                // gives 864 px.
                wl.width = ToastUtils.getScreenWidth(this) * 4 / 5;
                dialog.getWindow().setAttributes(wl);
                dialog.show();
                break;
            case R.id.complete:
                String name = nameEdit.getText().toString();
                // An empty nickname blocks the request, while gender and avatar may be left
                // unchosen.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "昵称不能为空");
                    return;
                }
                String sex = genderView.getText().toString();
                USER_INFO.getInstance();
                // Maps the displayed gender label back to the code that modifyInfo sends; with no
                // choice made, it maps whatever text the layout shows at first.
                String gender = USER_INFO.getGenderCode(this, sex);
                userInfoRequester.modifyInfo(avatarFile, name, gender);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every finish, including those from close, skip and a successful request, reports RESULT_OK
     * to the caller.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * Runs the same steps as the complete button: it rejects an empty nickname, converts the
     * gender label and sends modifyInfo with the current avatarFile.
     */
    private void saveUserInfo() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "昵称不能为空");
            return;
        }
        String sex = genderView.getText().toString();
        USER_INFO.getInstance();
        String gender = USER_INFO.getGenderCode(this, sex);
        userInfoRequester.modifyInfo(avatarFile, name, gender);
    }

    /**
     * Shows the same four-fifths-width gender picker as the gender click handler and writes the
     * chosen label into genderView.
     */
    private void showSexDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sex, null);
        final CheckBox maleCheck = (CheckBox) view.findViewById(R.id.dialog_sex_male_check);
        final CheckBox femaleCheck = (CheckBox) view.findViewById(R.id.dialog_sex_female_check);
        maleCheck.setVisibility(View.GONE);
        femaleCheck.setVisibility(View.GONE);

        view.findViewById(R.id.dialog_sex_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.profile_sex_male));
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.dialog_sex_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText(getString(R.string.profile_sex_female));
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = ToastUtils.getScreenWidth(this) * 4 / 5;
        dialog.getWindow().setAttributes(wl);
        dialog.show();
    }

    /**
     * Weibo permission scopes given to AuthInfo, joined into one comma-separated string.
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    /**
     * Builds AuthInfo and SsoHandler on first use and starts Weibo authorization, which reports to
     * a new WeiboAuthCallback.
     */
    private void authorizeWeibo(Activity context) {
        if (authInfo == null) {
            authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "http://www.sina.com.cn", SCOPE);
        }
        if (ssoHandler == null) {
            ssoHandler = new SsoHandler(context, authInfo);
        }
        ssoHandler.authorize(new WeiboAuthCallback());
    }

    /**
     * Receives the Weibo SSO outcome: a valid token is packed into JSON and bound under the weibo
     * provider, and any other outcome only shows a toast.
     */
    final class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken
                    .parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                // Uid, access token, refresh token, expiry time and phone number are packed into
                // one JSON string, which becomes the token argument for the weibo binding.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("weibo_uid", accessToken.getUid());
                    jsonObject.put("weibo_access_token", accessToken.getToken());
                    jsonObject.put("weibo_refresh_token", accessToken.getRefreshToken());
                    jsonObject.put("expire_time", accessToken.getExpiresTime());
                    jsonObject.put("phone_num", accessToken.getPhoneNum());
                    userInfoRequester.bindOauthIdByToken(jsonObject.toString(), "weibo");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(CompleteUserInfoActivity.this, "授权失败");
                }
            } else {
                // An invalid session may carry an error code in the bundle; when present, the code
                // is appended to the failure message.
                String code = values.getString("code");
                String message = "微博授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + ",失败码: " + code;
                }
                ToastUtils.showToast(CompleteUserInfoActivity.this, message);
            }
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast(CompleteUserInfoActivity.this, "取消登录");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            ToastUtils.showToast(CompleteUserInfoActivity.this, "微博登录失败，请重试");
        }
    }
}
