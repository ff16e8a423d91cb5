/*
 * Drives the settings, help, feedback, developer-settings, tutorial-gallery and log-out screens
 * against the stub server. Each test starts a screen, acts on its views and follows the intents it
 * launches with nextStarted or startNext. The developer test sets the time machine through the
 * real date and time pickers (setTimeMachine). After each setting it starts a new home screen
 * (homeSale) and reads the first sale goods' price (salePrice), so every step sees the clock the
 * app was just given.
 */
package com.zalmetra.mobileshop;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.zalmetra.framework.activity.DevelopSettingActivity;
import com.zalmetra.mobileshop.activity.FeedbackActivity;
import com.zalmetra.mobileshop.activity.GalleryImageActivity;
import com.zalmetra.mobileshop.activity.HelpActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.SeckillDetailActivity;
import com.zalmetra.mobileshop.activity.SettingActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.activity.SubjectActivity;
import com.zalmetra.mobileshop.activity.WebViewActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.SeckillTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, help topics, feedback, developer settings, tutorial gallery, log out.
 */
public class SettingsTest extends ServerTestCase {

    @Test
    public void settingsCheckForUpdatesAndOpenHelpTopics() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_update_check).performClick();
        // The toast is read right after the click with no wait, so the update check has to answer
        // immediately.
        assertEquals(settings.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_help).performClick();
        HelpActivity help = startNext(settings, HelpActivity.class);
        ListView topics = (ListView) help.findViewById(R.id.help_list);
        // Topics load asynchronously, so the test waits until all four have arrived.
        waitUntil("the help topics", () -> topics.getAdapter().getCount() == 4);
        // Position 1 is the second topic, and its page URL carries id=2. The URL is built on the
        // stub server's base URL because the host settings point there.
        shadowOf(topics).performItemClick(1);
        Intent page = nextStarted(help, WebViewActivity.class);
        assertEquals(server.baseUrl() + "/m/help?id=2", page.getStringExtra("weburl"));
    }

    @Test
    public void feedbackGoesIntoTheConversation() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.feedback_tel, "13800000009");
        type(feedback, R.id.feedback_content, "希望多上新品");
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // A new agent is asked, so the check reads what the screen stored rather than the screen's
        // own object. The newest reply is the last one in the list.
        List<Reply> replies = new FeedbackAgent(feedback).getDefaultConversation().getReplyList();
        assertEquals("希望多上新品", replies.get(replies.size() - 1).content);
        assertEquals("13800000009", new FeedbackAgent(feedback).getUserInfo().getContact().get("phone"));
    }

    @Test
    public void developerSettingsShowTheServerInUse() {
        DevelopSettingActivity develop = start(DevelopSettingActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) develop.getFragmentManager().findFragmentById(android.R.id.content);
        // The host shown is the stub's base URL without its scheme, as useServer stored it.
        assertEquals("127.0.0.1:" + server.port(), fragment.findPreference("preference_host").getTitle().toString());
        assertEquals("http", fragment.findPreference("preference_http").getTitle().toString());

        // a day back, before the sale's start: shop prices; the flash and themed sales are asked for then too
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -1);
        // The time machine now stands at 24 hours before the real clock.
        setTimeMachine(fragment, at);
        // 89.00 is the shop price; while the sale runs the masks cost 59.00.
        assertEquals("89.00", salePrice(homeSale()));
        UrlRouter.open(develop, "zalmetra://seckill", false);
        startNext(develop, SeckillDetailActivity.class);
        UrlRouter.open(develop, "zalmetra://subjects", false);
        startNext(develop, SubjectActivity.class);

        // 36.5 hours on, after the perfume's end (24 h) and before the masks' (48 h): the masks' countdown
        at.add(Calendar.HOUR_OF_DAY, 24 + 36);
        // Net offset from the real clock: −24 h + 60 h + 30 min = +36 h 30 min.
        at.add(Calendar.MINUTE, 30);
        setTimeMachine(fragment, at);
        MainActivity home = homeSale();
        assertEquals("59.00", salePrice(home));
        // With the masks ending 48 h out: 48 − 36.5 = 11.5 hours left, so the hour field reads 11.
        assertEquals("11", text(home, R.id.module_time_limit_hour));

        // ten days on at 21:51, after the sale's end: shop prices, and the row shows the hour of the day
        at.add(Calendar.DAY_OF_MONTH, 9);
        // About ten days from now (+36.5 h + 9 days), with the time of day then set to 21:51; the
        // row title must end with it.
        at.set(Calendar.HOUR_OF_DAY, 21);
        at.set(Calendar.MINUTE, 51);
        setTimeMachine(fragment, at);
        assertTrue(fragment.findPreference("preference_time_machine").getTitle().toString().endsWith(" 21:51"));
        assertEquals("89.00", salePrice(homeSale()));

        // switched off: the flash and themed sales run by the clock again
        CheckBoxPreference on = (CheckBoxPreference) fragment.findPreference("preference_time_machine_switch");
        on.setChecked(false);
        // setChecked alone does not run the fragment's click handling, so the click is delivered
        // as if the row were tapped.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), on);
        UrlRouter.open(develop, "zalmetra://seckill", false);
        SeckillTabView tabs = startNext(develop, SeckillDetailActivity.class).findViewById(R.id.seckill_tab);
        waitUntil("the sessions", () -> tabs.getCurrentGroup() != null);
        // The selected session now follows the real clock, not the time machine.
        assertEquals("14:00", tabs.getCurrentGroup().title);
        UrlRouter.open(develop, "zalmetra://subjects", false);
        ListView subjects = list(startNext(develop, SubjectActivity.class));
        // Wait until both themed sales are in before laying out a row.
        waitUntil("the themed sales", () -> adapter(subjects).getCount() == 2);
        // the 72-hour sale: 剩余3天 within the second the stub first anchored it in, 剩余2天 after it
        String left = text(row(subjects, 0), R.id.subject_time);
        assertTrue(left, left.matches("剩余[23]天"));
    }

    /** Sets the developer row's time through its date and time pickers. */
    private static void setTimeMachine(PreferenceFragment fragment, Calendar at) {
        // Tapping the row opens the date picker first. Confirming it brings up the time picker.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("preference_time_machine"));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle so the time picker, shown after the date is confirmed, is the latest dialog when it
        // is fetched.
        idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A new home, once its time-limited sale has both goods. */
    private static MainActivity homeSale() {
        // A new screen each time, so the sale is requested again under the clock just set.
        MainActivity home = start(MainActivity.class);
        AdapterView<?> sale = (AdapterView<?>) home.findViewById(R.id.module_time_limit_list);
        // Both goods must be in, because salePrice reads item 0.
        waitUntil("the sale", () -> sale.getAdapter() != null && sale.getAdapter().getCount() == 2);
        return home;
    }

    /** The price of the sale's first goods, the masks. */
    private static String salePrice(MainActivity home) {
        AdapterView<?> sale = (AdapterView<?>) home.findViewById(R.id.module_time_limit_list);
        return ((SIMPLEGOODS) sale.getAdapter().getItem(0)).shopPrice;
    }

    @Test
    public void tutorialGalleryEndsInTheWebTutorial() {
        GalleryImageActivity gallery = start(GalleryImageActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_pager);
        // Jump straight to the last page without animating, then idle so its views are laid out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idleMainLooper();
        lastPageButton(pager).performClick();
        // The start button hands over with the tutorial action and finishes the gallery.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("main.action.XTJ_TUTORIAL", intent.getAction());
        assertTrue(gallery.isFinishing());

        // Built straight from the gallery's intent, so main handles that action when it starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent web = nextStarted(main, ShoppingWebActivity.class);
        assertEquals(AppConfig.getXtjTutorialUrl(), web.getStringExtra("url"));
    }

    /** The start button, which only the last page shows. */
    private static View lastPageButton(ViewPager pager) {
        // The pager's children are only the pages it keeps, so the button is found by its
        // visibility, not by page index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.gallery_page_start);
            if (button.getVisibility() == View.VISIBLE) {
                return button;
            }
        }
        throw new AssertionError("no page with the start button");
    }

    @Test
    public void logOutAfterConfirming() {
        // Log in first, so there is a session for log-out to end.
        logIn("1");
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_exitLogin).performClick();
        // Log-out waits for the confirm dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
