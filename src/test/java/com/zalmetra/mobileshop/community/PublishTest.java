/*
 * Drives diary publishing end to end with a fake photo gallery and the stub server. `Gallery` is a
 * `ContentProvider` registered under MediaStore's authority, so each query the photo picker makes
 * gets one row naming whatever file `Gallery.photo` points at that moment. The test swaps that
 * field before the second pick to get a different picture. Screens started for a result are
 * chained by hand: each start is captured with `nextStarted`, the target is started, and its
 * result is handed back with `receiveResult` in the order the screens would close. At the end the
 * stored diary is read back to check its text, topic, uploaded images and tag anchors.
 */
package com.zalmetra.mobileshop.community;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.AddImageTagActivity;
import com.zalmetra.mobileshop.activity.DiaryPublishActivity;
import com.zalmetra.mobileshop.activity.GenTagActivity;
import com.zalmetra.mobileshop.activity.SearchGoodsTagActivity;
import com.zalmetra.mobileshop.activity.SearchTagActivity;
import com.zalmetra.mobileshop.activity.SelectPhotoActivity;
import com.zalmetra.mobileshop.activity.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From a topic's page, pick a photo of the gallery, tag it (a brand from the suggestions
 * and a price; a goods found by name), add a second photo and publish the diary; the photos are
 * uploaded and the diary kept with its tags.
 */
public class PublishTest extends ServerTestCase {

    /** The phone's gallery: the pictures the test put there. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before the provider is queried; the provider reads it on
         * every query.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // `MatrixCursor` takes the caller's projection, and `addRow` fills those columns in
            // order, throwing unless exactly three are asked for; the third value, "Camera", is
            // what the picker shows as its title.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getAbsolutePath(), "101", "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Matches the PNG files `galleryPhoto` writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The gallery takes no writes: insert returns no uri, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickTagAndPublishAPhoto() throws IOException {
        // User 2 publishes; the new diary is looked up among user 2's diaries below.
        logIn("2");
        Gallery.photo = galleryPhoto(0xE04060);
        // Routes media content queries to `Gallery` for the rest of the test.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        Intent topicIntent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class);
        topicIntent.putExtra("topic_id", "1");
        TopicDetailActivity topic = start(TopicDetailActivity.class, topicIntent);
        View newDiary = topic.findViewById(R.id.topic_detail_new_diary);
        // The new-diary button shows only once the topic has loaded.
        waitUntil("the topic", () -> newDiary.getVisibility() == View.VISIBLE);
        newDiary.performClick();

        Intent pickIntent = nextStarted(topic, SelectPhotoActivity.class);
        // The topic id travels to the picker and ends up on the stored diary.
        assertEquals("1", pickIntent.getStringExtra("topic_id"));
        SelectPhotoActivity pick = start(SelectPhotoActivity.class, pickIntent);
        TextView album = pick.findViewById(R.id.top_view_text);
        // The title turning to the gallery row's "Camera" shows the picker has read the provider.
        waitUntil("the gallery", () -> "Camera".contentEquals(album.getText()));
        // Confirming the picked photo starts the tagging screen.
        pick.findViewById(R.id.top_right_text).performClick();

        AddImageTagActivity tagging = startNext(pick, AddImageTagActivity.class);
        View image = tagging.findViewById(R.id.diaryImageView);
        // A tap at one third of the image's width and height should open the tag editor.
        tap(image, image.getWidth() / 3f, image.getHeight() / 3f);
        Intent tagIntent = nextStarted(tagging, GenTagActivity.class);
        GenTagActivity tag = start(GenTagActivity.class, tagIntent);
        // the brand from the brand suggestions, the price typed
        tag.findViewById(R.id.gen_tag_brand).performClick();
        Intent brandIntent = nextStarted(tag, SearchTagActivity.class);
        // Type 1 asks for brand suggestions, the same code the stored brand tag carries.
        assertEquals(1, brandIntent.getIntExtra("type", 0));
        SearchTagActivity brands = start(SearchTagActivity.class, brandIntent);
        type(brands, R.id.search_input, "绯");
        ListView suggestions = brands.findViewById(R.id.listview);
        // Typing "绯" brings suggestions from the server.
        waitUntil("the brand suggestions", () -> suggestions.getCount() > 0);
        // Picking suggestion 0 needs no row view, so null is passed.
        suggestions.performItemClick(null, 0, 0);
        // The brand screen's result goes back to the tag editor by hand, under the intent that
        // started it.
        shadowOf(tag).receiveResult(brandIntent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        // The editor shows the brand from the picked suggestion, "绯色".
        assertEquals("绯色", text(tag, R.id.gen_tag_tv_brand));
        ((TextView) tag.findViewById(R.id.gen_tag_tv_price)).setText("¥159");
        // OK sets the tag editor's result, which goes back to the tagging screen next.
        tag.findViewById(R.id.ok).performClick();
        shadowOf(tagging).receiveResult(tagIntent, Activity.RESULT_OK, shadowOf(tag).getResultIntent());

        // a second tag: a goods found by name
        tagging.findViewById(R.id.edit_image_relate_goods).performClick();
        // The related-goods button starts a goods search for the second anchor.
        Intent goodsIntent = nextStarted(tagging, SearchGoodsTagActivity.class);
        SearchGoodsTagActivity goodsSearch = start(SearchGoodsTagActivity.class, goodsIntent);
        type(goodsSearch, R.id.search_input, "口红");
        ListView found = list(goodsSearch);
        // Typing "口红" must return at least one goods; the first found is picked.
        waitUntil("the goods found", () -> rows(found) > 0);
        row(found, 0).performClick();
        shadowOf(tagging).receiveResult(goodsIntent, Activity.RESULT_OK, shadowOf(goodsSearch).getResultIntent());
        // Confirming the tags moves on to the publish screen.
        tagging.findViewById(R.id.top_right_text).performClick();

        DiaryPublishActivity publish = startNext(tagging, DiaryPublishActivity.class);
        // a second photo, another picture of the gallery, added through the empty slot
        Gallery.photo = galleryPhoto(0x3060E0);
        ((ViewGroup) publish.findViewById(R.id.diary_publish_images)).getChildAt(1).performClick();
        // Child 1 of the images strip is the empty slot after the first photo; its click starts
        // the picker again, which now reads the blue-left picture.
        Intent addIntent = nextStarted(publish, SelectPhotoActivity.class);
        SelectPhotoActivity add = start(SelectPhotoActivity.class, addIntent);
        waitUntil("the gallery again", () -> "Camera".contentEquals(((TextView) add.findViewById(R.id.top_view_text)).getText()));
        add.findViewById(R.id.top_right_text).performClick();
        Intent addTagIntent = nextStarted(add, AddImageTagActivity.class);
        AddImageTagActivity addTag = start(AddImageTagActivity.class, addTagIntent);
        // The second photo gets no tags and is confirmed straight away.
        addTag.findViewById(R.id.top_right_text).performClick();
        // Results go back in reverse order: the tagging screen's to the picker, then the picker's
        // to the publish screen.
        shadowOf(add).receiveResult(addTagIntent, Activity.RESULT_OK, shadowOf(addTag).getResultIntent());
        shadowOf(publish).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        type(publish, R.id.edit_diary_content, "周末试了新色号");
        publish.findViewById(R.id.top_right_text).performClick();
        // The publish screen finishing is taken as the sign the uploads and the save are done.
        waitUntil("the diary", publish::isFinishing);

        List<JsonObject> diaries = server.store().where("diaries", "user_id", "2");
        // The last of user 2's stored diaries is taken as the one just published.
        JsonObject diary = diaries.get(diaries.size() - 1);
        assertEquals("周末试了新色号", diary.get("content").getAsString());
        assertEquals("1", diary.get("topic_id").getAsString());
        JsonObject photo = diary.getAsJsonArray("images").get(0).getAsJsonObject();
        String url = photo.get("url").getAsString();
        // The image url must point into the stub server's uploads path.
        assertTrue(url, url.startsWith(server.baseUrl() + "/uploads/"));
        // The part after the last '/' is the key the store keeps the upload under; the stored
        // bytes must not be empty.
        assertTrue(server.store().upload(url.substring(url.lastIndexOf('/') + 1)).length > 0);
        String second = diary.getAsJsonArray("images").get(1).getAsJsonObject().get("url").getAsString();
        // The two photos have different left halves, so different stored bytes show that each
        // image got its own upload.
        assertFalse(Arrays.equals(server.store().upload(url.substring(url.lastIndexOf('/') + 1)),
                server.store().upload(second.substring(second.lastIndexOf('/') + 1))));
        JsonArray anchors = photo.getAsJsonArray("anchors");
        // The first photo holds two anchors: the one placed by the tap and the goods anchor.
        assertEquals(2, anchors.size());
        // The first anchor's tags: type 1 for the brand "绯色" and type 3 for the price typed.
        assertEquals("[{\"type\":1,\"text\":\"绯色\"},{\"type\":3,\"text\":\"¥159\"}]",
                anchors.get(0).getAsJsonObject().getAsJsonArray("tags").toString());
        // the goods' tags in the codes the tag editor reads: 1 brand, 2 goods name
        JsonObject goodsAnchor = anchors.get(1).getAsJsonObject();
        // The goods picked in the search has id 3.
        assertEquals(3, goodsAnchor.get("goods_id").getAsInt());
        String goodsTags = goodsAnchor.getAsJsonArray("tags").toString();
        // The goods tags are checked with `contains`, so their order in the array does not matter.
        assertTrue(goodsTags, goodsTags.contains("{\"type\":1,\"text\":\"绯色\"}"));
        assertTrue(goodsTags, goodsTags.contains("{\"type\":2,\"text\":\"丝绒哑光口红\"}"));
    }

    /** A picture in the camera folder of the phone's storage, its left half of the colour. */
    private static File galleryPhoto(int colour) throws IOException {
        // The folder is DCIM/Camera in the phone's public storage; `mkdirs` leaves an existing
        // folder as it is.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        // The file name comes from the colour, so 0xE04060 gives IMG_e04060.png and each colour
        // writes its own file.
        File file = new File(dir, "IMG_" + Integer.toHexString(colour) + ".png");
        BufferedImage picture = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // A 400 by 400 picture: columns 0 to 199 take the given colour and the rest
                // 0xF0C0A0, so two photos differ only in their left half.
                picture.setRGB(x, y, x < 200 ? colour : 0xF0C0A0);
            }
        }
        ImageIO.write(picture, "png", file);
        return file;
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time; the up event comes 50 ms after the down, at the
        // same point, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
