package com.zalmetra.mobileshop;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stub shop server. Every test gets a new server
 * on a free loopback port, started by the test's application before the app's own start-up, with
 * the app's host settings pointed at it: AppConfig's hosts and protocol, the same saved under
 * DevelopSettingActivity's keys, and the web shell's saved base URL. So no request of the app
 * leaves this machine, not even the ones it makes while starting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestCase.TestApp.class)
public abstract class ServerTestCase {

    /** How long {@link #waitUntil} waits for the server's answers. */
    private static final long WAIT_MS = 10000;

    /** The stub server of the running test. */
    protected static ShopServer server;

    /**
     * The app (ZalmetraApp), started after the stub server and the host settings.
     */
    public static class TestApp extends ZalmetraApp {
        @Override
        public void onCreate() {
            try {
                server = ShopServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            String host = "127.0.0.1:" + server.port();
            AppConfig.API_HOST = host;
            AppConfig.WEB_HOST = host;
            AppConfig.API_SITE_HOME = host;
            AppConfig.PROTOCOL_HTTP = "http";
            // DevelopSettingActivity's keys, which AppConfig.init reads at start
            AppPrefs.init(this);
            AppPrefs.putString("develop_network_host", host);
            AppPrefs.putString("develop_network_web_host", host);
            AppPrefs.putString("develop_network_api_host", host);
            AppPrefs.putString("develop_http_protocol", "http");
            // the web shell's base URL (APIClient)
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("BRIRORA_BASE_URL", server.baseUrl()).commit();
            super.onCreate();
        }
    }

    @After
    public void stopServer() {
        // WeChat counts as not installed again (LoginRegisterTest and ShareTest install it)
        WXAPIFactory.setWXAppInstalled(false);
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs what is due on the main thread (AQuery hands its answers over to it). */
    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's tasks until the condition holds; fails after {@value #WAIT_MS} ms.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }
}
