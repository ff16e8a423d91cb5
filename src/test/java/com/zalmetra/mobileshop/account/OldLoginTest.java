/*
 * Tests the older login and register screens against the stub server. Login is checked by the
 * session and the result code. The register path goes from the login screen's register button,
 * reads the SMS code from the store, and hands the register screen's result back to the login
 * screen.
 */
package com.zalmetra.mobileshop.account;

import android.app.Activity;
import android.content.Intent;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.LoginActivity;
import com.zalmetra.mobileshop.activity.RegisterActivity;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Test;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old login and register screens.
 */
public class OldLoginTest extends ServerTestCase {

    @Test
    public void oldLoginLogsIn() {
        // Started directly, not from the me tab.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_name, "13800000001");
        type(login, R.id.login_password, PASSWORD);
        tap(login, R.id.login_login);
        waitUntil("the login", login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void oldRegisterWithSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_register);
        // The register screen is started from the intent the login screen recorded, so its result
        // can be delivered back under the same intent.
        Intent intent = nextStarted(login, RegisterActivity.class);
        RegisterActivity register = start(RegisterActivity.class, intent);
        type(register, R.id.register_name, "13912345670");
        tap(register, R.id.code_send);
        waitUntil("an SMS code", () -> !server.store().where("sms_codes", "phone", "13912345670").isEmpty());
        // The first stored code is used, since this test requests only one for the phone.
        type(register, R.id.register_code, Store.str(server.store().where("sms_codes", "phone", "13912345670").get(0), "code"));
        type(register, R.id.register_password1, "abc12345");
        // The protocol checkbox is ticked before next.
        tap(register, R.id.register_check_protocol);
        tap(register, R.id.register_next);
        waitUntil("the sign-up", register::isFinishing);
        assertNotNull(server.store().userByPhone("13912345670"));
        assertTrue(UserSession.isLoggedIn());

        // The login screen finishes once the register result reaches it.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertTrue(login.isFinishing());
    }
}
