package com.zalmetra.mobileshop;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zalmetra.mobileshop.activity.SettingActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.activity.WebViewActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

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
 * N26: the settings screen, help topics, feedback, developer settings, tutorial gallery, log out.
 */
public class SettingsTest extends ServerTestCase {

    @Test
    public void settingsCheckForUpdatesAndOpenHelpTopics() {
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_update_check).performClick();
        assertEquals(settings.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_help).performClick();
        HelpActivity help = startNext(settings, HelpActivity.class);
        ListView topics = (ListView) help.findViewById(R.id.help_list);
        waitUntil("the help topics", () -> topics.getAdapter().getCount() == 4);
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
        List<Reply> replies = new FeedbackAgent(feedback).getDefaultConversation().getReplyList();
        assertEquals("希望多上新品", replies.get(replies.size() - 1).content);
        assertEquals("13800000009", new FeedbackAgent(feedback).getUserInfo().getContact().get("phone"));
    }

    @Test
    public void developerSettingsShowTheServerInUse() {
        DevelopSettingActivity develop = start(DevelopSettingActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) develop.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("127.0.0.1:" + server.port(), fragment.findPreference("preference_host").getTitle().toString());
        assertEquals("http", fragment.findPreference("preference_http").getTitle().toString());

        // the time machine set ten days on, after the sale's end: the home's sale shows shop prices
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("preference_time_machine"));
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 10);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdapterView<?> sale = (AdapterView<?>) start(MainActivity.class).findViewById(R.id.module_time_limit_list);
        waitUntil("the sale", () -> sale.getAdapter() != null && sale.getAdapter().getCount() == 2);
        assertEquals("89.00", ((SIMPLEGOODS) sale.getAdapter().getItem(0)).shopPrice);
    }

    @Test
    public void tutorialGalleryEndsInTheWebTutorial() {
        GalleryImageActivity gallery = start(GalleryImageActivity.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.image_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idleMainLooper();
        lastPageButton(pager).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("main.action.XTJ_TUTORIAL", intent.getAction());
        assertTrue(gallery.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent web = nextStarted(main, ShoppingWebActivity.class);
        assertEquals(AppConfig.getXtjTutorialUrl(), web.getStringExtra("url"));
    }

    /** The start button, which only the last page shows. */
    private static View lastPageButton(ViewPager pager) {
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
        logIn("1");
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.setting_exitLogin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
