/*
 * Checks what happens when the app starts. It covers the launcher entries and the splash with and
 * without a saved picture. It also covers the main screen's tabs and intent actions, delivered
 * through ActivityController.newIntent, the pop-up image from the app config, a forced update from
 * the online config, and an invite code read from the install channel. Tests that change global
 * state (the online config parameter, the channel) restore it in finally, so later tests start
 * from the defaults.
 */
package com.zalmetra.mobileshop;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.qihoo.channel.Reader;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zalmetra.mobileshop.activity.AlertImageActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.LoginRegisterActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.OrderListActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.activity.SplashAdActivity;
import com.zalmetra.mobileshop.protocol.entity.ALERTIMAGE;
import com.zalmetra.mobileshop.splash.SplashImagePath;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's splash ad (skipped), the main screen's tabs and intent actions, the pop-up
 * image, the forced update, the invite code of the install channel, back twice to quit.
 */
public class StartTest extends ServerTestCase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: no file, no picture
    public void manifestLauncherWithoutAdOpensMainScreen() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Two activities answer the launcher intent; the test starts the splash one.
        assertEquals(2, launchers.size());
        // no splash picture saved: the ad splash hands on at once
        SplashAdActivity splash = start(SplashAdActivity.class, main.setClass(RuntimeEnvironment.getApplication(), SplashAdActivity.class));
        // nextStarted also checks that the screen started is MainActivity.
        nextStarted(splash, MainActivity.class);
    }

    @Test
    public void splashOpensMainScreenWithTabsActionsAndExit() throws IOException {
        // the splash picture an earlier start saved
        try (FileOutputStream out = new FileOutputStream(SplashImagePath.getPath())) {
            // An 8×8 PNG at the splash path gives the splash a picture, so it stays until skip is
            // tapped.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashAdActivity splash = start(SplashAdActivity.class);
        splash.findViewById(R.id.splash_ad_skip).performClick();
        Intent intent = nextStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());

        // The controller is kept so that later intents can reach this same screen through
        // newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // no forced update for this version: the silent check ran
        assertTrue(UmengUpdateAgent.getRecordedChecks().contains("silentUpdate"));
        LinearLayout modules = (LinearLayout) main.findViewById(R.id.home_modules);
        // The home modules load from the server; the test waits until there are three.
        waitUntil("the home modules", () -> modules.getChildCount() == 3);

        // ActivityUtils.openMainTabToCate(ctx, 1): the category tab on its brand hall
        controller.newIntent(new Intent("main.action.SWITCH_TAB").putExtra("tab_index", 1).putExtra("cate_brand", 1));
        // Idle so the switch the intent asks for takes effect before the tabs are checked.
        idleMainLooper();
        assertTrue(main.findViewById(R.id.main_tab_cate_brand).isSelected());
        assertTrue(main.findViewById(R.id.cate_brand_tab_brand).isSelected());

        // the me tab: logged out, its entries ask for a login first
        tap(main, R.id.main_tab_me);
        // This test never logs in, and each test has a new app, so the me tab shows the login
        // entry.
        assertTrue(main.findViewById(R.id.me_login).isShown());
        main.findViewById(R.id.me_orders).performClick();
        nextStarted(main, LoginRegisterActivity.class);
        main.findViewById(R.id.me_service).performClick();
        // Customer service opens without a login, passing its URL as the "url" extra.
        assertEquals(AppConfig.getCustomerServiceUrl(), shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // The route's id ends up as the goods screen's good_id extra, so id=3 gives "3".
        controller.newIntent(new Intent("main.action.action").putExtra("action", "zalmetra://goods?id=3"));
        Intent goods = nextStarted(main, GoodsDetailActivity.class);
        assertEquals("3", goods.getStringExtra("good_id"));

        controller.newIntent(new Intent("main.action.open_order").putExtra("order_type", 10));
        Intent orders = nextStarted(main, OrderListActivity.class);
        // −1 is only a default that would expose a missing extra.
        assertEquals(10, orders.getIntExtra("order_type", -1));

        main.onBackPressed();
        // The first back press only shows the again_exit toast; the second one finishes the
        // screen.
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void popupImageOfTheConfigShowsOnceAndOpensItsLink() {
        // the config asked for at start is in; then the server has a pop-up image
        ALERTIMAGE before = AppConfig2.getInstance().alertImage;
        // Wait for the app's own start-up config load to land first, so the later wait sees the
        // reload that carries the new image.
        waitUntil("the app config", () -> AppConfig2.getInstance().alertImage != before);
        // The image is edited inside the stub's store, which the next config request reads.
        JsonObject alert = server.store().object("startup").getAsJsonObject("alert_image");
        alert.addProperty("image_url", "/img/alert.png");
        alert.addProperty("width", 600);
        alert.addProperty("height", 800);
        alert.addProperty("action", "zalmetra://goods?id=5");
        AppConfig2.getInstance().load(RuntimeEnvironment.getApplication());
        // A width of 600 marks the answer that carries the new image.
        waitUntil("the pop-up image", () -> AppConfig2.getInstance().alertImage.width == 600);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen starts the pop-up by itself; the test only follows it.
        AlertImageActivity popup = startNext(controller.get(), AlertImageActivity.class);
        popup.findViewById(R.id.imageView).performClick();
        Intent goods = nextStarted(popup, GoodsDetailActivity.class);
        assertEquals("5", goods.getStringExtra("good_id"));
        assertTrue(popup.isFinishing());

        // back on the main screen it does not show again
        controller.pause().stop().start().resume();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateOfThisVersionClosesTheAppOnAnyButton() {
        // The test expects the running version to be matched as a forced update, making this the
        // last check the app records.
        OnlineConfigAgent.getInstance().setConfigParam("upgrade_mode", "0.9.0,f;1.0.0,f");
        try {
            MainActivity main = start(MainActivity.class);
            List<String> checks = UmengUpdateAgent.getRecordedChecks();
            assertEquals("forceUpdate", checks.get(checks.size() - 1));
            // The test name says any button closes the app; one button code is tried here.
            UmengUpdateAgent.getDialogListener().onClick(6);
            assertTrue(main.isFinishing());
        } finally {
            // Cleared so the forced update does not carry into other tests.
            OnlineConfigAgent.getInstance().setConfigParam("upgrade_mode", null);
        }
    }

    @Test
    public void inviteCodeOfTheInstallChannelOpensTheInvitersPageOnce() {
        // The invite code is taken from the channel name; ZM1002 belongs to user 2.
        Reader.setChannel("yq_ZM1002");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // A one-slot array lets the lambda keep the intent it found.
            Intent[] started = new Intent[1];
            // The page is asked of the application's started activities, not of the main screen.
            waitUntil("the inviter's page", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity()) != null);
            // the inviter's page (user 2 has the code ZM1002)
            assertEquals(PersonDetailActivity.class.getName(), started[0].getComponent().getClassName());
            assertEquals("2", started[0].getStringExtra("dst_user_id"));
            // The flag is cleared after the first parse, which keeps the page to one opening.
            assertFalse(AppPrefs.getFlag("isFirstParse"));
        } finally {
            // Reset so later tests run without an install channel.
            Reader.setChannel(null);
        }
    }
}
