/*
 * Drives the app's sharing screens against the test server and checks what each path hands to the
 * QQ, WeChat and Weibo SDK classes, the clipboard, the toasts and the event bus. The first test
 * registers the test instance on the default EventBus, so the share-success event the dialog posts
 * lands in the events list. The same dialog intent is started twice: once for QQ and Qzone, and
 * once more for WeChat after the first dialog has finished. The invite test needs a logged-in user
 * and waits for the page to load before it reads the invite code.
 */
package com.zalmetra.mobileshop.messages;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.shared.bus.event.BusEvent;
import com.social.weibo.share.api.WeiboShareHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.InviteShareActivity;
import com.zalmetra.mobileshop.activity.ShareActivity;
import com.zalmetra.mobileshop.activity.ShareCopyActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.activity.SinaShareActivity;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share dialog (QQ, Qzone, WeChat stand-ins), copying a share text, the Weibo share
 * answer, inviting friends.
 */
public class ShareTest extends ServerTestCase {

    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test and only
     * fills while the instance is registered on the bus.
     */
    private final List<BusEvent> events = new ArrayList<>();

    /**
     * Called by EventBus for each BusEvent posted on the default bus while this instance is
     * registered.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        events.add(event);
    }

    /**
     * The default EventBus lives for the whole test process, so a registered instance would keep
     * getting events in later tests. The check is needed because only some tests register.
     */
    @After
    public void resetStandIns() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void shareDialogSharesToQqQzoneAndWechat() throws Exception {
        // Registers before any share, so the success event posted by the QQ share is captured.
        EventBus.getDefault().register(this);
        SHARE share = new SHARE();
        // The URL already has a query, so the dialog appends the channel as "&ch_from=…" (asserted
        // below).
        share.url = server.baseUrl() + "/h5/share/order?order_id=1";
        share.title = "我在商城买到了好东西，送你一个红包";
        share.description = "好友点开即可领取红包，下单立减。";
        share.imageUrl = server.baseUrl() + "/img/share_order_cash.png";
        share.activitySrc = "order_share";
        Activity host = launcher();
        DialogUtils.showShareDialog(host, share);
        // showShareDialog only starts ShareActivity, so the test takes that intent and builds the
        // dialog itself.
        Intent intent = nextStarted(host, ShareActivity.class);
        ShareActivity dialog = start(ShareActivity.class, intent);

        // Qzone answers cancelled: the dialog stays for another choice
        dialog.findViewById(R.id.dialog_share_qq_zone).performClick();
        // No next result was set on Tencent, so this share comes back cancelled and shows the
        // cancel toast.
        assertTrue(ShadowToast.showedToast("取消分享"));
        assertEquals(share.url + "&ch_from=qzone", Tencent.getLastParams().getString("targetUrl"));
        assertFalse(dialog.isFinishing());

        // An empty JSONObject as the next result makes the following QQ share succeed.
        Tencent.setNextResult(new JSONObject());
        dialog.findViewById(R.id.dialog_share_qq).performClick();
        assertTrue(ShadowToast.showedToast("分享成功"));
        assertEquals(share.description, Tencent.getLastParams().getString("summary"));
        assertEquals(share.url + "&ch_from=qq", Tencent.getLastParams().getString("targetUrl"));
        // One success gives exactly one bus event. Its type is 4 and its data is the share's
        // activitySrc, the same shape WebTest posts to get the share counted.
        assertEquals(1, events.size());
        assertEquals(4, events.get(0).getType());
        assertEquals("order_share", events.get(0).getData());
        assertTrue(dialog.isFinishing());

        WXAPIFactory.setWXAppInstalled(true);
        // The first dialog is already finishing, so a new one is built from the same intent to
        // test WeChat.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        controller.get().findViewById(R.id.dialog_share_friend_circle).performClick();
        // The Moments button sends a timeline-scene request whose link carries
        // "&ch_from=wechat_timeline" and whose message has the share title and some thumbnail
        // bytes.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(share.url + "&ch_from=wechat_timeline", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(share.title, req.message.title);
        assertTrue(req.message.thumbData.length > 0);
        // WeChat answers the app's entry screen; the dialog closes when WeChat comes up
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.brirora.android.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // Pausing the activity acts as leaving for WeChat. The dialog is expected to finish on
        // pause.
        controller.pause();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void copyTheShareText() {
        // The copy dialog gets its text only from the "share_content" extra, and shows that text
        // unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCopyActivity.class);
        intent.putExtra("share_content", "好友点开即可领取红包 http://127.0.0.1/h5/share/order?order_id=1");
        ShareCopyActivity copy = start(ShareCopyActivity.class, intent);
        assertEquals(intent.getStringExtra("share_content"), text(copy, R.id.dialog_share_content));
        copy.findViewById(R.id.dialog_share_go).performClick();
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        // The exact text goes to the primary clip, and the dialog then closes itself.
        assertEquals(intent.getStringExtra("share_content"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(copy.isFinishing());
    }

    @Test
    public void weiboShareAnswerIsShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinaShareActivity.class);
        // Error code 2 and its message go in as extras. The toast is a fixed failure prefix
        // followed by that message.
        intent.putExtra(WeiboShareHelper.EXTRA_ERR_CODE, 2);
        intent.putExtra(WeiboShareHelper.EXTRA_ERR_MSG, "网络错误");
        SinaShareActivity answer = start(SinaShareActivity.class, intent);
        assertEquals("分享失败：网络错误", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
    }

    @Test
    public void inviteFriendsWithMyCode() throws Exception {
        // The invite code belongs to user "1" on the test server, so a login comes first.
        logIn("1");
        Activity host = launcher();
        UrlRouter.open(host, "zalmetra://invite", false);
        InviteShareActivity invite = startNext(host, InviteShareActivity.class);
        View content = invite.findViewById(R.id.content);
        // The content view only becomes visible once the invite data has loaded, so the test waits
        // instead of reading the code at once.
        waitUntil("the invite page", () -> content.getVisibility() == View.VISIBLE);
        assertEquals("ZM1001", text(invite, R.id.invite_code));

        invite.findViewById(R.id.invite_detail).performClick();
        assertEquals(server.baseUrl() + "/m/invite/rules",
                nextStarted(invite, ShoppingWebActivity.class).getStringExtra("url"));

        // An empty JSONObject makes the QQ share succeed, and the activity then finishes.
        Tencent.setNextResult(new JSONObject());
        invite.findViewById(R.id.share_qq).performClick();
        assertEquals("注册时填写我的邀请码 ZM1001", Tencent.getLastParams().getString("summary"));
        // The link is the rules page with the user's code and the channel as its query, e.g.
        // ".../m/invite/rules" becomes ".../m/invite/rules?code=ZM1001&ch_from=qq".
        assertEquals(server.baseUrl() + "/m/invite/rules?code=ZM1001&ch_from=qq",
                Tencent.getLastParams().getString("targetUrl"));
        assertTrue(invite.isFinishing());
    }
}
