package com.zalmetra.mobileshop.loader;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zalmetra.mobileshop.ZalmetraApp;
import com.zalmetra.mobileshop.protocol.entity.AlbumPhoto;
import com.zalmetra.mobileshop.protocol.entity.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the pictures of the phone's gallery (MediaStore), newest first, and its albums ("topics":
 * the folders the pictures are in). The gallery is read on a worker thread; the callbacks run on
 * the main thread.
 */
public class PhotoLoader {

    private static final String[] COLUMNS = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The albums that hold pictures, the one with the newest picture first. */
    public void loadTopics(final DataCallback<List<Topic>> callback) {
        load(callback, new Query<List<Topic>>() {
            @Override
            public List<Topic> run() {
                Map<String, Topic> topics = new LinkedHashMap<>();
                for (AlbumPhoto photo : queryPhotos(null)) {
                    if (!topics.containsKey(photo.topicId)) {
                        topics.put(photo.topicId, new Topic(photo.topicId, photo.topicName));
                    }
                }
                return new ArrayList<>(topics.values());
            }
        });
    }

    /** The pictures of all the given albums, newest first. */
    public void loadAllPhotos(final List<Topic> topics, DataCallback<List<AlbumPhoto>> callback) {
        load(callback, new Query<List<AlbumPhoto>>() {
            @Override
            public List<AlbumPhoto> run() {
                List<String> ids = new ArrayList<>();
                for (Topic topic : topics) {
                    ids.add(topic.id);
                }
                List<AlbumPhoto> photos = new ArrayList<>();
                for (AlbumPhoto photo : queryPhotos(null)) {
                    if (ids.contains(photo.topicId)) {
                        photos.add(photo);
                    }
                }
                return photos;
            }
        });
    }

    /** The pictures of one album, newest first. */
    public void loadPhotos(DataCallback<List<AlbumPhoto>> callback, final String topicId) {
        load(callback, new Query<List<AlbumPhoto>>() {
            @Override
            public List<AlbumPhoto> run() {
                return queryPhotos(topicId);
            }
        });
    }

    /** The gallery's pictures whose file is there (of one album, or of all when topicId is null). */
    private static List<AlbumPhoto> queryPhotos(String topicId) {
        List<AlbumPhoto> photos = new ArrayList<>();
        String selection = topicId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = topicId == null ? null : new String[]{topicId};
        Cursor cursor = ZalmetraApp.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS, selection, args,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    photos.add(new AlbumPhoto(path, cursor.getString(1), cursor.getString(2)));
                }
            }
        } finally {
            cursor.close();
        }
        return photos;
    }

    private interface Query<T> {
        T run();
    }

    private <T> void load(final DataCallback<T> callback, final Query<T> query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = query.run();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                        callback.onComplete();
                    }
                });
            }
        }, "PhotoLoader").start();
    }
}
