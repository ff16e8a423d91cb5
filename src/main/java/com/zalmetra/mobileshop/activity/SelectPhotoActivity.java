/*
 * Lets the user choose a photo from image files grouped by topic, or take one with the camera,
 * show it in a zoomable preview, and pass it on as a DIARY_IMAGE to AddImageTagActivity. onCreate
 * wires the views. loadTopics then fetches the topic list, builds the dropdown and loads every
 * topic's photos into photosCallback. That callback fills the list behind a leading camera entry
 * and previews the first photo. Picking a topic in the dropdown reloads that topic's photos
 * through the same callback. The Next button saves what the preview shows from its drawing cache,
 * while the camera path runs capture, crop and add-tag through onActivityResult, with photoFile
 * carrying the file between steps.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.LocalPhotoAdapter;
import com.zalmetra.mobileshop.loader.DataCallback;
import com.zalmetra.mobileshop.loader.PhotoLoader;
import com.zalmetra.mobileshop.popup.CategoryDropdown;
import com.zalmetra.mobileshop.protocol.entity.AlbumPhoto;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.protocol.entity.PHOTO;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.Topic;
import com.zalmetra.mobileshop.util.AnimationUtil;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These request codes tell onActivityResult which step of the capture, crop and add-tag chain
     * a result belongs to.
     */
    private static final int REQUEST_ADD_TAG = 3;
    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_CROP = 2;
    private static final String TAG = "SelectPhotoActivity";
    private LocalPhotoAdapter adapter;
    /**
     * Read from the "is_add_pic" extra. When true, the add-tag screen is started for a result that
     * this screen passes back to its caller; otherwise this screen starts it and closes.
     */
    private boolean isAddPic = false;
    private ListView listView;
    private LoadingView loadingView;
    private SIMPLEGOODS mGoodsInfo;
    /**
     * Holds the camera's output file after launchCamera, then the crop output after the capture
     * result. It is set to null on any result that is not RESULT_OK.
     */
    private File photoFile;
    PhotoLoader photoLoader;
    private ImageView photoPreview;
    PhotoViewAttacher photoViewAttacher;
    /**
     * The topic whose photos are listed. It is set from the first loaded photo or from a dropdown
     * pick, and it is compared there so that picking the same topic again does not reload.
     */
    String selectedTopicId = null;
    /**
     * The topic id from the launching intent. It is only forwarded to AddImageTagActivity and is
     * not used to choose which photos load.
     */
    private String topicId;
    List<Topic> topics;
    TextView titleView;
    ImageView expandIcon;
    CategoryDropdown dropdownPanel;

    /**
     * Both the all-topics load and the single-topic load deliver here, so each result replaces the
     * whole list.
     */
    DataCallback<List<AlbumPhoto>> photosCallback = new DataCallback<List<AlbumPhoto>>() {
        public final void onSuccess(List<AlbumPhoto> data) {
            onPhotosLoaded(data);
        }

        public final void onComplete() {
        }

        private  void onPhotosLoaded(List<AlbumPhoto> data) {
            loadingView.setVisibility(View.GONE);
            // The expand icon, and with it the dropdown toggle in onClick, appears only when there
            // are at least two topics. Nothing here hides it again.
            if (topics != null && topics.size() > 1) {
                expandIcon.setVisibility(View.VISIBLE);
            }
            // Index 0 holds an empty AlbumPhoto used as the camera entry, so real photos start at
            // index 1. For example, 3 loaded photos give a list of 4 with index 1 selected, which
            // matches the preview of data.get(0).
            List<AlbumPhoto> photos = new ArrayList();
            photos.add(new AlbumPhoto());
            if (data != null && data.size() > 0) {
                AlbumPhoto firstPhoto = data.get(0);
                showPhotoPreview(firstPhoto);
                photos.addAll(data);
                selectedTopicId = firstPhoto.topicId;
                titleView.setText(firstPhoto.topicName);
                photoPreview.setVisibility(View.VISIBLE);
            } else {
                // With no photos, the list holds only the camera entry and the preview is hidden,
                // so the Next button then asks the user to choose a photo.
                photoPreview.setVisibility(View.GONE);
            }
            adapter.setData(photos);
            adapter.setSelectedIndex(1);
        }
    };

    /**
     * Any bus event of type 8 closes this screen. Registration happens at the end of onCreate and
     * is removed in onDestroy.
     */
    @Subscribe
    public void onEvent(BusEvent event) {
        if (event.getType() == 8) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        topicId = getIntent().getStringExtra("topic_id");
        mGoodsInfo = (SIMPLEGOODS) getIntent().getParcelableExtra("goods");
        isAddPic = getIntent().getBooleanExtra("is_add_pic", false);
        photoLoader = new PhotoLoader();
        View topLayout = findViewById(R.id.top_view_back);
        topLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setOnClickListener(this);
        expandIcon = (ImageView) findViewById(R.id.top_view_icon_expand);
        expandIcon.setOnClickListener(this);
        // topLayout is reused for three different views: the back button, then the Next text
        // button, then the list header that holds the preview.
        topLayout = findViewById(R.id.top_right_text);
        ((TextView) topLayout).setText("下一步");
        topLayout.setVisibility(View.VISIBLE);
        topLayout.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.showLoading();
        listView = (ListView) findViewById(R.id.listview);
        topLayout = getLayoutInflater().inflate(R.layout.local_photo_header, listView, false);
        photoPreview = (ImageView) topLayout.findViewById(R.id.imageView);

        // PhotoViewAttacher makes the preview zoomable and pannable. Parent interception at the
        // edges is turned off, so a drag that reaches the image edge is not handed to the list.
        photoViewAttacher = new PhotoViewAttacher(photoPreview);
        photoViewAttacher.setAllowParentInterceptOnEdge(false);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The preview is a list header, so it scrolls away with the photos; selecting a photo
        // scrolls the list back to the top to bring it into view.
        listView.addHeaderView(topLayout);
        adapter = new LocalPhotoAdapter();
        adapter.setOnItemClickListener(new GoodsClickListener() {
            public final void onItemClick(int position, int id) {
                // Entry 0 is the camera, the rest are photos
                if (id == 0) {
                    launchCamera();
                } else {
                    AlbumPhoto photo = adapter.getPhoto(id);
                    showPhotoPreview(photo);
                    adapter.setSelectedIndex(id);
                    if (listView.getFirstVisiblePosition() > 0) {
                        listView.setSelection(0);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        // With a null id, loadPhotos only shows the loading view and requests nothing, so the
        // first photos arrive after loadTopics finishes.
        loadPhotos(null);
        loadTopics();
        EventBus.getDefault().register(this);
    }

    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void showPhotoPreview(AlbumPhoto photo) {
        int screenWidth = ToastUtils.getScreenWidth(this);
        // The screen width is passed for both size arguments. If no bitmap comes back, the preview
        // keeps its previous image and the list is not scrolled.
        Bitmap bitmap = ImagePathUtil.getBitmapFromFile(new File(photo.path), screenWidth, screenWidth);
        if (bitmap != null) {
            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            // The scale makes the shorter side match the screen width. On a 1080 screen, a 540x720
            // portrait bitmap gives 1080/540 = 2.0, and an 800x600 landscape one gives 1080/600 =
            // 1.8.
            final float scale = imageWidth < imageHeight ? ((float) screenWidth) / ((float) imageWidth) : ((float) screenWidth) / ((float) imageHeight);
            LogUtil.debug(TAG, "set image screen width=" + screenWidth + "  w=" + imageWidth + "  h=" + imageHeight + "  scale=" + scale);
            photoPreview.setImageBitmap(bitmap);

            // setScale is queued on the view instead of being called directly, so it runs after
            // the new bitmap has been set.
            photoPreview.post(new Runnable() {
                public final void run() {
                    photoViewAttacher.setScale(scale);
                }
            });
            new Matrix().setRectToRect(new RectF(0.0f, 0.0f, (float) imageWidth, (float) imageHeight), new RectF(0.0f, 0.0f, (float) screenWidth, (float) screenWidth), Matrix.ScaleToFit.CENTER);
            if (listView.getFirstVisiblePosition() > 0) {
                listView.setSelection(0);
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // The Next button reads the preview through its drawing cache. onClick turns caching off
        // before leaving, so it is turned on again each time the screen resumes.
        photoPreview.setDrawingCacheEnabled(true);
    }

    private void launchCamera() {
        try {
            Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The file is kept in photoFile before the camera starts because onActivityResult
            // takes the capture path from that field.
            photoFile = ImagePathUtil.getPhotoFileRaw("communityPhoto");
            // The camera app writes the full image into photoFile.
            captureIntent.putExtra("output", Uri.fromFile(photoFile));
            startActivityForResult(captureIntent, REQUEST_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastText(this, "无法打开相机");
        }
    }

    private void loadTopicPhotos(List<Topic> topics) {
        photoLoader.loadAllPhotos(topics, photosCallback);
    }

    final void loadPhotos(String topicId) {
        // Requests one topic's photos into photosCallback. An empty or null id shows the loading
        // view without making a request.
        loadingView.showLoading();
        if (!TextUtils.isEmpty(topicId)) {
            photoLoader.loadPhotos(photosCallback, topicId);
        }
    }

    private void loadTopics() {
        photoLoader.loadTopics(new DataCallback<List<Topic>>() {
            public final void onSuccess(List<Topic> data) {
                setTopicsAndLoad(data);
            }

            public final void onComplete() {
            }

            private void setTopicsAndLoad(List<Topic> topics) {
                // topics must be set before setupDropdown, because TopicAdapter reads the
                // activity's topics list for its count and rows.
                SelectPhotoActivity.this.topics = topics;
                setupDropdown();
                loadTopicPhotos(SelectPhotoActivity.this.topics);
            }
        });
    }

    /**
     * On any result but RESULT_OK photoFile is cleared, so a later result never reuses a stale
     * file. The chain runs capture, then crop, then the add-tag screen.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            photoFile = null;
            return;
        }
        File src;
        switch (requestCode) {
            case REQUEST_CAPTURE:
                // If photoFile is null there is no capture to crop, and the result is dropped
                // without a message.
                if (photoFile != null) {
                    src = photoFile;
                    // photoFile now points at the crop output, while src keeps the raw capture.
                    // The REQUEST_CROP case reads this new file.
                    photoFile = ImagePathUtil.getPhotoFileRaw("wd_photo_publish");
                    startActivityForResult(ImagePathUtil.cropImageIntent(src, photoFile, 1, 1), REQUEST_CROP);
                    return;
                }
                return;
            case REQUEST_CROP:
                // The cropped file's path is forwarded, not the raw capture. Unlike the Next
                // button, this path adds no goods extra.
                if (photoFile != null) {
                    Intent intent = new Intent(this, AddImageTagActivity.class);
                    intent.putExtra("topic_id", topicId);
                    DIARY_IMAGE image = new DIARY_IMAGE();
                    PHOTO photo = new PHOTO();
                    photo.path = photoFile.getAbsolutePath();
                    image.photo = photo;
                    intent.putExtra("image", image);
                    // With is_add_pic, the add-tag result is awaited under REQUEST_ADD_TAG.
                    // Otherwise this screen hands over and closes.
                    if (isAddPic) {
                        intent.putExtra("is_add_pic", true);
                        startActivityForResult(intent, REQUEST_ADD_TAG);
                        return;
                    }
                    startActivity(intent);
                    finish();
                    return;
                }
                // A successful crop result with no photoFile ends here with an error toast instead
                // of opening the add-tag screen.
                ToastUtils.showToast(this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
                return;
            case REQUEST_ADD_TAG:
                // The add-tag screen's result data is passed unchanged to this screen's caller.
                setResult(RESULT_OK, data);
                finish();
                return;
            default:
                return;
        }
    }

    public void onBackPressed() {
        // Back first closes an open dropdown. Only a dropdown that is closed or was never built
        // lets back leave the screen.
        if (dropdownPanel == null || !dropdownPanel.isShowing()) {
            super.onBackPressed();
        } else {
            hideDropdown();
        }
    }

    public void onClick(View view) {
        File file;
        switch (view.getId()) {
            case R.id.top_right_text:
                // Next works only while the preview is visible, which onPhotosLoaded allows only
                // after at least one photo has loaded.
                if (photoPreview.isShown()) {
                    // The drawing cache captures the preview as it is displayed, including the
                    // user's zoom and pan, so the saved file holds that framing rather than a copy
                    // of the source file. A null cache does nothing.
                    Bitmap bitmap = photoPreview.getDrawingCache();
                    if (bitmap != null) {
                        file = ImagePathUtil.getPhotoFileRaw("wd_photo_publish");
                        if (ImagePathUtil.saveBitmapToFile(bitmap, file)) {
                            Intent intent = new Intent(this, AddImageTagActivity.class);
                            DIARY_IMAGE image = new DIARY_IMAGE();
                            PHOTO photo = new PHOTO();
                            photo.path = file.getAbsolutePath();
                            image.photo = photo;
                            intent.putExtra("image", image);
                            intent.putExtra("topic_id", topicId);
                            if (mGoodsInfo != null) {
                                intent.putExtra("goods", mGoodsInfo);
                            }
                            photoPreview.setDrawingCacheEnabled(false);
                            if (isAddPic) {
                                intent.putExtra("is_add_pic", true);
                                startActivityForResult(intent, REQUEST_ADD_TAG);
                                return;
                            }
                            startActivity(intent);
                            finish();
                            return;
                        }
                        ToastUtils.showToastText(this, "照片不存在,请选择其他照片");
                        return;
                    }
                    return;
                }
                ToastUtils.showToastText(this, "请选择照片");
                return;
            case R.id.top_view_back:
                finish();
                return;
            case R.id.top_view_icon_expand:
            case R.id.top_view_text:
                // The title and the icon toggle the dropdown only while the icon is visible, which
                // needs more than one topic.
                if (expandIcon.isShown()) {
                    if (dropdownPanel == null) {
                        // This creates a bare dropdown, without adapter or listeners, only if
                        // setupDropdown has not run yet.
                        dropdownPanel = new CategoryDropdown(this);
                    }
                    if (dropdownPanel.isShowing()) {
                        hideDropdown();
                        return;
                    }
                    dropdownPanel.show(findViewById(R.id.top_view));
                    expandIcon.clearAnimation();
                    expandIcon.startAnimation(AnimationUtil.createRotateUpAnimation(true));
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void setupDropdown() {
        // Replaces any earlier dropdown. A pick reloads only when its topic id differs from
        // selectedTopicId, and a dismissal rotates the icon back down.
        dropdownPanel = new CategoryDropdown(this);
        dropdownPanel.setAdapter(new TopicAdapter((byte) 0));
        dropdownPanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideDropdown();
                Topic topic = topics.get(position);
                if (TextUtils.isEmpty(selectedTopicId) || !selectedTopicId.equals(topic.id)) {
                    loadPhotos(topic.id);
                    selectedTopicId = topic.id;
                    titleView.setText(topic.name);
                }
            }
        });
        dropdownPanel.setDropdownPanelListener(new CategoryDropdown.DropdownPanelListener() {
            public final void onDismiss() {
                expandIcon.clearAnimation();
                expandIcon.startAnimation(AnimationUtil.createRotateDownAnimation(true));
            }
        });
    }

    private void showDropdown() {
        dropdownPanel.show(findViewById(R.id.top_view));
        expandIcon.clearAnimation();
        expandIcon.startAnimation(AnimationUtil.createRotateUpAnimation(true));
    }

    final void hideDropdown() {
        // Starts the icon's down rotation before dismissing the panel.
        expandIcon.clearAnimation();
        expandIcon.startAnimation(AnimationUtil.createRotateDownAnimation(true));
        dropdownPanel.dismiss();
    }

    /**
     * Lists topic names for the dropdown. It reads the outer activity's topics on every call, so
     * it shows whatever list setTopicsAndLoad last stored.
     */
    final class TopicAdapter extends BaseAdapter {
        private SelectPhotoActivity activity;

        private TopicAdapter() {
            activity = SelectPhotoActivity.this;
        }

        /**
         * The byte argument is ignored; this only calls the private constructor.
         */
        TopicAdapter(byte b) {
            this();
        }

        public final int getCount() {
            return activity.topics.size();
        }

        public final Object getItem(int position) {
            return activity.topics.get(position);
        }

        public final long getItemId(int position) {
            // Every row returns id 0, so the dropdown listener indexes topics by position instead.
            return 0;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView v;
            // A new TextView is built only when there is no view to recycle. A reused view just
            // gets its text replaced.
            if (convertView == null) {
                v = new TextView(activity);
                v.setTextColor(ContextCompat.getColor(activity, R.color.TextColorGrayDark));
                v.setMinHeight(ToastUtils.dipToPx(activity, 40));
                v.setGravity(Gravity.CENTER);
                v.setClickable(false);
                convertView = v;
            }
            Topic topic = activity.topics.get(position);
            v = (TextView) convertView;
            v.setText(topic.name);
            return v;
        }
    }
}
