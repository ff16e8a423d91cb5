package com.brirora.android;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.android.activity.ChatActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.dialog.TouchGalleryDialog;
import com.zalmetra.mobileshop.AppConfig2;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** W14 support chat, W15 full-screen gallery, W16 clock change. */
public class ChatGalleryClockTest extends WebShellTestCase {

    @Test
    public void chatSendsTextShowsProductRowsAndOpensHelp() {
        Intent intent = new Intent().setClassName(app(), ChatActivity.class.getName())
                .putExtra("auto-msg", "products/1");
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        ChatActivity chat = start(ChatActivity.class, intent);
        withText(chat.getWindow().getDecorView(), "在线客服");
        ViewGroup container = chat.findViewById(R.id.container);
        ListView messages = (ListView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        int count = messages.getAdapter().getCount();
        View product = messages.getAdapter().getView(count - 1, null, messages);
        waitUntil("the product row", () -> "玫瑰保湿面膜 10片装".equals(text(product, R.id.title)));
        assertEquals("¥ 59.00", text(product, R.id.price));

        EditText field = chat.findViewById(R.id.et_sendmessage);
        field.setText("有现货吗？");
        withText(container, "发送").performClick();
        assertEquals(count + 1, messages.getAdapter().getCount());
        assertEquals("有现货吗？", ((TextView) messages.getAdapter().getView(count, null, messages)).getText().toString());

        withText(container, "+").performClick();
        later(50);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.extend_menu).getVisibility());
        withText(container, "常见问题").performClick();
        assertEquals("help", nextStartedByApp(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void galleryShowsThePicturesFullScreen() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        follow(home, link(page(home), "brirora://product/"));
        ProductActivity product = start(ProductActivity.class, nextStartedByApp(ProductActivity.class));
        List<String> photos = List.of(server.baseUrl() + "/img/goods_1_1.png",
                server.baseUrl() + "/img/goods_1_2.png", server.baseUrl() + "/img/goods_1_3.png");
        TouchGalleryDialog gallery = new TouchGalleryDialog(product);
        gallery.showTouchGallery("1", photos);
        assertTrue(gallery.isShowing());
        assertEquals("2/3", text(gallery.findViewById(R.id.photo_browser), R.id.page_number));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.photo_viewer)).getCurrentItem());
        ((ViewPager) gallery.findViewById(R.id.photo_viewer)).setCurrentItem(2);
        assertEquals("3/3", text(gallery.findViewById(R.id.photo_browser), R.id.page_number));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(gallery.isShowing());
    }

    @Test
    public void clockChangeReloadsTheTimedConfig() {
        server.store().object("startup").addProperty("single_goods_max_num", 3);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitUntil("the config again", () -> AppConfig2.getInstance().singleGoodsMaxNum == 3);
    }
}
