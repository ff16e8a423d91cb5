/*
 * Covers the account entry screens against the stub server. Most tests start from the me tab's
 * login button and type into the real login, register, bind and password screens. Codes are never
 * sent by SMS; the tests read the code the server stored for the phone. Results of child screens
 * are fed back to their parent with receiveResult. Success is checked on three sides: the screen
 * finishing, UserSession or USER_INFO, and the rows in the server's store.
 */
package com.zalmetra.mobileshop.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.brirora.android.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.BindPhoneActivity;
import com.zalmetra.mobileshop.activity.ChangePasswordActivity;
import com.zalmetra.mobileshop.activity.CompleteUserInfoActivity;
import com.zalmetra.mobileshop.activity.ForgetPasswordActivity;
import com.zalmetra.mobileshop.activity.LoginRegisterActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.SettingActivity;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in and register from the me tab, WeChat login with a phone to bind, a Weibo account
 * bound while completing the profile, a forgotten and a changed password; the rules: a wrong password and a wrong SMS code are refused.
 */
public class LoginRegisterTest extends ServerTestCase {

    /** The me tab's login button opens the login page; a login closes it as logged in. */
    private LoginRegisterActivity loginScreen() {
        MainActivity main = meTab();
        tap(main, R.id.me_login);
        Intent intent = nextStarted(main, LoginRegisterActivity.class);
        // The tap must start the login screen with the login_tab extra set to 1.
        assertEquals(1, intent.getIntExtra("login_tab", -1));
        return start(LoginRegisterActivity.class, intent);
    }

    /** The SMS code the server issued last for the phone (it keeps them instead of sending them). */
    private static String smsCode(String phone) {
        // Waits until the server has stored at least one code for the phone, then takes the last
        // one, because a phone can hold several.
        waitUntil("an SMS code for " + phone, () -> !server.store().where("sms_codes", "phone", phone).isEmpty());
        List<JsonObject> codes = server.store().where("sms_codes", "phone", phone);
        return Store.str(codes.get(codes.size() - 1), "code");
    }

    @Test
    public void logInFromTheMeTab() {
        LoginRegisterActivity login = loginScreen();
        type(login, R.id.login_name, "13800000001");
        type(login, R.id.login_password, PASSWORD);
        tap(login, R.id.login_login);
        waitUntil("the login", login::isFinishing);

        // A finished login reports RESULT_OK with the boolean "login" extra set.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login", false));
        assertEquals("1", UserSession.getInstance().getUserId());
        assertEquals("小美", USER_INFO.getInstance().nickname);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginRegisterActivity login = loginScreen();
        type(login, R.id.login_name, "13800000001");
        type(login, R.id.login_password, "654321");
        tap(login, R.id.login_login);
        // The refusal arrives as a toast with this exact text, and the screen stays open.
        waitUntil("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void registerWithTheSmsCodeThenCompleteTheProfile() {
        LoginRegisterActivity login = loginScreen();
        tap(login, R.id.login_register_register);
        type(login, R.id.register_name, "13912345678");
        tap(login, R.id.code_send);
        // The code is typed only after the send tap, because smsCode waits for the server to store
        // one.
        type(login, R.id.register_code, smsCode("13912345678"));
        type(login, R.id.register_password1, "abc12345");
        tap(login, R.id.register_next);

        // Registering logs the new user in at once and opens the profile completion screen.
        CompleteUserInfoActivity complete = startNext(login, CompleteUserInfoActivity.class);
        assertTrue(UserSession.isLoggedIn());
        type(complete, R.id.name, "新朋友");
        tap(complete, R.id.gender);
        // The sex choice is made in a dialog, here its female button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female).performClick();
        tap(complete, R.id.complete);
        waitUntil("the profile saved", complete::isFinishing);

        // The completion screen's result is given to the login screen under the intent it was
        // started with, and only then does the login screen finish as logged in.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("login", false));
        assertEquals("新朋友", USER_INFO.getInstance().nickname);
        assertEquals("female", USER_INFO.getInstance().sex);
        String userId = UserSession.getInstance().getUserId();
        assertEquals("13912345678", Store.str(server.store().user(userId), "phone"));
        // the new user's coupon (seed signup.bonus_type_id)
        assertEquals(1, server.store().where("bonuses", "user_id", userId).size());
    }

    @Test
    public void aWrongSmsCodeIsRefused() {
        LoginRegisterActivity login = loginScreen();
        tap(login, R.id.login_register_register);
        type(login, R.id.register_name, "13912345679");
        tap(login, R.id.code_send);
        String code = smsCode("13912345679");
        // Types a six-digit code certain to differ from the issued one: 000000, or 111111 when
        // 000000 was the code issued.
        type(login, R.id.register_code, code.equals("000000") ? "111111" : "000000");
        type(login, R.id.register_password1, "abc12345");
        tap(login, R.id.register_next);
        waitUntil("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        // A refused code must leave no session and no user for that phone.
        assertNull(server.store().userByPhone("13912345679"));
    }

    @Test
    public void weixinLoginBindsAPhone() {
        LoginRegisterActivity login = loginScreen();
        // The WeChat stub is set up before the tap: the app counts as installed, and the next auth
        // request gets this answer with code wx-tangtang.
        WXAPIFactory.setWXAppInstalled(true);
        SendAuth.Resp answer = new SendAuth.Resp();
        answer.errCode = 0;
        answer.code = "wx-tangtang";
        WXAPIFactory.setNextResp(answer);
        tap(login, R.id.login_weixin);

        // WeChat answers the app's wxapi.WXEntryActivity with the code and the asking screen
        start(WXEntryActivity.class, nextStarted(login, WXEntryActivity.class));
        // The request sent to WeChat must carry transaction "0".
        assertEquals("0", ((SendAuth.Req) WXAPIFactory.getLastReq()).transaction);

        // The bind screen gets the WeChat code as open_id and "weixin" as oauth_type, and nobody
        // is logged in until a phone is bound.
        Intent bindIntent = nextStarted(login, BindPhoneActivity.class);
        assertEquals("wx-tangtang", bindIntent.getStringExtra("open_id"));
        assertEquals("weixin", bindIntent.getStringExtra("oauth_type"));
        assertFalse(UserSession.isLoggedIn());
        BindPhoneActivity bind = start(BindPhoneActivity.class, bindIntent);
        type(bind, R.id.edit_phone, "13800000003");
        tap(bind, R.id.code_send);
        type(bind, R.id.verify_code, smsCode("13800000003"));
        tap(bind, R.id.bind_phone_commit);
        waitUntil("the phone bound", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding 13800000003 logs in user 3, and the store keeps the binding with the open_id
        // prefixed by its type.
        assertEquals("3", UserSession.getInstance().getUserId());
        assertNotNull(server.store().find("oauth_bindings", "open_id", "weixin:wx-tangtang"));

        // The login screen finishes once the bind screen's OK result reaches it.
        shadowOf(login).receiveResult(bindIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void bindWeiboWhileCompletingTheProfile() {
        // Starts the completion screen directly for logged-in user 2, without a sign-up.
        logIn("2");
        // as RegisterFragment starts it after a sign-up
        CompleteUserInfoActivity complete = start(CompleteUserInfoActivity.class);
        Bundle weibo = new Bundle();
        weibo.putString("uid", "5566");
        weibo.putString("access_token", "weibo-token");
        weibo.putString("expires_in", "3600");
        // The Weibo stub returns this bundle on the next authorisation; its uid becomes the
        // binding's open_id after the "weibo:" prefix.
        SsoHandler.setNextResult(weibo);
        tap(complete, R.id.login_weibo);
        waitUntil("the Weibo account bound", complete::isFinishing);
        assertEquals("2", Store.str(server.store().find("oauth_bindings", "open_id", "weibo:5566"), "user_id"));
    }

    @Test
    public void resetAForgottenPassword() {
        LoginRegisterActivity login = loginScreen();
        tap(login, R.id.login_forget_password);
        ForgetPasswordActivity forget = startNext(login, ForgetPasswordActivity.class);
        type(forget, R.id.register_name, "13800000002");
        tap(forget, R.id.code_send);
        type(forget, R.id.code, smsCode("13800000002"));
        type(forget, R.id.password, "newpass88");
        tap(forget, R.id.done);
        waitUntil("the reset", forget::isFinishing);
        // The reset holds if the store accepts the new password for that phone.
        assertNotNull(server.store().login("13800000002", "newpass88"));
    }

    @Test
    public void changeThePassword() {
        logIn("1");
        SettingActivity settings = start(SettingActivity.class);
        tap(settings, R.id.setting_change_password);
        ChangePasswordActivity change = startNext(settings, ChangePasswordActivity.class);
        // The current password goes in register_password, and the replacement goes in
        // new_password.
        type(change, R.id.register_password, PASSWORD);
        type(change, R.id.new_password, "newpass66");
        tap(change, R.id.done);
        waitUntil("the change", change::isFinishing);
        assertEquals(change.getString(R.string.account_change_password_success), ShadowToast.getTextOfLatestToast());
        // The store must accept the new password for user 1's phone.
        assertNotNull(server.store().login("13800000001", "newpass66"));
    }
}
