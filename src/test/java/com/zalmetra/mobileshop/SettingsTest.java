package com.zalmetra.mobileshop;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
