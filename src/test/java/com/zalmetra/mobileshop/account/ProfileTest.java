/*
 * Tests the logged-in user 1's own page and profile settings against the stub server. Every test
 * reaches the settings through the me tab and the own page's edit button, then checks its edits in
 * the store. It also checks what the settings screen shows after a pause and resume.
 */
package com.zalmetra.mobileshop.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.android.wxapi.WXEntryActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.EditIntroActivity;
import com.zalmetra.mobileshop.activity.EditInviterActivity;
import com.zalmetra.mobileshop.activity.EditNameActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.activity.ProfileSettingActivity;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.ImagePathUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 小美's own page from the me tab, then her profile settings: nickname, intro, sex, avatar,
 * inviter and WeChat binding.
 */
public class ProfileTest extends ServerTestCase {

    /**
     * Kept so the tests can pause and resume the settings screen and then check the values it
     * shows.
     */
    private ActivityController<ProfileSettingActivity> settings;

    /** me tab -> own page -> "edit profile" -> profile settings. */
    private ProfileSettingActivity profileSettings() {
        logIn("1");
        MainActivity main = meTab();
        tap(main, R.id.me_header);
        PersonDetailActivity person = startNext(main, PersonDetailActivity.class);
        TextView edit = (TextView) person.findViewById(R.id.person_follow_btn);
        // On the own page the follow button carries the edit-profile label, and it is clicked only
        // once that label appears.
        waitUntil("the own page", () -> "编辑个人资料".contentEquals(edit.getText()));
        edit.performClick();
        Intent intent = nextStarted(person, ProfileSettingActivity.class);
        // Built with Robolectric.buildActivity rather than start so the controller is kept in
        // settings for the later pause and resume.
        settings = Robolectric.buildActivity(ProfileSettingActivity.class, intent).setup();
        ProfileSettingActivity profile = settings.get();
        assertEquals("小美", text(profile, R.id.profile_name));
        assertEquals("13800000001", text(profile, R.id.profile_account));
        return profile;
    }

    @Test
    public void editNameIntroAndSex() {
        ProfileSettingActivity profile = profileSettings();

        tap(profile, R.id.profile_name_layout);
        EditNameActivity name = startNext(profile, EditNameActivity.class);
        type(name, R.id.edit_name, "小美美2");
        tap(name, R.id.complete);
        waitUntil("the new nickname", name::isFinishing);

        tap(profile, R.id.profile_intro_layout);
        EditIntroActivity intro = startNext(profile, EditIntroActivity.class);
        assertEquals("爱美妆也爱美食", text(intro, R.id.edit_intro));
        type(intro, R.id.edit_intro, "周末逛街");
        tap(intro, R.id.complete);
        waitUntil("the new intro", intro::isFinishing);

        tap(profile, R.id.profile_sex_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_male).performClick();
        // The store records male as sex 1.
        waitUntil("the new sex", () -> Store.intOf(server.store().user(1), "sex", 0) == 1);
        idleMainLooper();

        // Pausing and resuming the screen before checking shows whether the new name, intro and
        // sex appear in it.
        settings.pause().resume();
        assertEquals("小美美2", text(profile, R.id.profile_name));
        assertEquals("周末逛街", text(profile, R.id.profile_intro_content));
        assertEquals(profile.getString(R.string.profile_sex_male), text(profile, R.id.profile_sex));
        assertEquals("小美美2", Store.str(server.store().user(1), "nickname"));
        assertEquals("周末逛街", Store.str(server.store().user(1), "intro"));
        // Checks that the last toast is not the WeChat binding's success message.
        assertNotEquals("绑定成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAvatarFromTheCamera() throws IOException {
        ProfileSettingActivity profile = profileSettings();
        tap(profile, R.id.profile_avatar_layout);
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The first item of the avatar dialog starts the camera capture.
        shadowOf(items).performItemClick(0);
        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data; the screen then asks the system crop screen for a
        // square.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

        // the system crop screen writes the square picture
        Intent crop = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No crop app runs here, so the test writes a 64 by 64 JPEG to the file the crop result
        // points at before reporting success.
        try (FileOutputStream out = new FileOutputStream(ImagePathUtil.getPhotoFile("avatar_crop.jpg"))) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload is done when the store's avatar path starts with /uploads/ and the kept
        // USER_INFO avatar URL contains it.
        waitUntil("the avatar uploaded", () -> Store.str(server.store().user(1), "avatar").startsWith("/uploads/"));
        waitUntil("the avatar kept", () -> USER_INFO.getInstance().avatarUrl.contains("/uploads/"));
    }

    @Test
    public void enterTheInviterCode() {
        ProfileSettingActivity profile = profileSettings();
        // Before any inviter is set, the screen shows the empty-inviter text.
        assertEquals(profile.getString(R.string.profile_setting_inviter_empty), text(profile, R.id.profile_inviter));
        tap(profile, R.id.profile_inviter_layout);
        EditInviterActivity inviter = startNext(profile, EditInviterActivity.class);
        type(inviter, R.id.edit_inviter, "ZM1002");
        tap(inviter, R.id.complete);

        // the inviter's page opens
        Intent page = nextStarted(inviter, PersonDetailActivity.class);
        assertEquals("2", page.getStringExtra("dst_user_id"));
        assertTrue(inviter.isFinishing());
        // The store links user 1 to inviter 2, and after a resume the settings screen shows that
        // user's nickname.
        assertEquals(2, Store.intOf(server.store().user(1), "inviter_id", 0));
        settings.pause().resume();
        assertEquals("阿杰", text(profile, R.id.profile_inviter));
    }

    @Test
    public void bindWeixin() {
        ProfileSettingActivity profile = profileSettings();
        // The WeChat row reads 未绑定 before binding and must turn to 已绑定 with a success toast.
        assertEquals("未绑定", text(profile, R.id.profile_weixin));
        WXAPIFactory.setWXAppInstalled(true);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wx-xiaomei";
        WXAPIFactory.setNextResp(answer);
        tap(profile, R.id.profile_weixin_layout);
        // WeChat answers the app's WXEntryActivity, which hands the code on to this screen
        start(WXEntryActivity.class, nextStarted(profile, WXEntryActivity.class));
        waitUntil("the binding", () -> "已绑定".equals(text(profile, R.id.profile_weixin)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The binding is stored for user 1 under the open_id prefixed with "weixin:".
        assertEquals("1", Store.str(server.store().find("oauth_bindings", "open_id", "weixin:wx-xiaomei"), "user_id"));
    }
}
