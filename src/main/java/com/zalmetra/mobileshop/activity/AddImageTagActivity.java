/*
 * Lets the user tag one diary photo with anchors before publishing it. onCreate reads the photo,
 * goods and mode flags from the intent, shows the photo, and seeds the DiaryImageView with a goods
 * anchor and any saved anchors. A remote photo is downloaded; a local one is decoded from its
 * file. Taps on the image or the goods button open GenTagActivity or SearchGoodsTagActivity for a
 * result, and onActivityResult adds or updates anchors from what comes back. The photo editor
 * writes its output to the file behind image.photo.path, and the Next button hands that path and
 * the current anchors on in one of three ways, chosen by the is_add_pic and is_edit flags.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.shared.bus.event.BusEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.protocol.entity.DIARY_TAG;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.DiaryImageView;
import com.zalmetra.mobileshop.view.TopView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;

import org.lasque.tusdk.TuSdkGeeV1;
import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.TuEditMultipleComponent;
import org.lasque.tusdk.impl.components.TuEditMultipleComponentOption;
import org.lasque.tusdk.modules.components.TuSdkComponent;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

public class AddImageTagActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the photo and its anchors. Package-private so the anonymous listener and the nested
     * listener classes can reach it through an activity reference.
     */
    DiaryImageView diaryImageView;
    private Bitmap bitmap;
    /**
     * Set by is_add_pic. When true, Next returns the photo and anchors to the caller as a result
     * instead of starting the publish screen.
     */
    private boolean isAddPic;
    /**
     * Set by is_edit. It skips the automatic editor for local photos, and Next returns the updated
     * image with its position as a result.
     */
    private boolean isEdit;
    private String topicId;
    private DIARY_IMAGE image;
    private SIMPLEGOODS goods;
    /**
     * Index passed back unchanged with an edited image, so the caller can tell which image came
     * back.
     */
    private int position;
    private DiaryImageView.OnAnchorClickListener anchorListener;

    {
        final AddImageTagActivity activity = this;
        anchorListener = new DiaryImageView.OnAnchorClickListener() {
            @Override
            public final void onAnchorClick(DIARY_ANCHOR anchor) {
                Intent intent = new Intent(activity, GenTagActivity.class);
                intent.putExtra("anchor", anchor);
                activity.startActivityForResult(intent, 1);
            }

            @Override
            public final void onPositionClick(int x, int y) {
                // New tags are offered only while fewer than five anchors exist. Anchors added in
                // onCreate or from the goods search result are not counted against this check.
                if(activity.diaryImageView.getAnchorCount() < 5) {
                    Intent intent = new Intent(activity, GenTagActivity.class);
                    intent.putExtra("x", x);
                    intent.putExtra("y", y);
                    activity.startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showToast(activity, R.string.community_tag_num_limit, Toast.LENGTH_SHORT);
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image_tag);
        // Called before the extras are read, so the views exist and the EventBus registration is
        // done even when the activity finishes at once for a missing image.
        initViews();

        goods = getIntent().getParcelableExtra("goods");
        topicId = getIntent().getStringExtra("topic_id");
        isAddPic = getIntent().getBooleanExtra("is_add_pic", false);
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        position = getIntent().getIntExtra("position", 0);
        image = getIntent().getParcelableExtra("image");

        // A published photo (edited diary) is tagged from its url, a picked one from its file.
        if (image != null && image.photo.path == null) {
            image.photo.path = image.photo.url;
        }
        // Without an image there is nothing to tag, and the else branch finishes the activity.
        if (image != null && image.photo.path != null) {
            final int size = ToastUtils.getScreenWidth(this);
            // An http path is fetched asynchronously. The anchors below are added right away,
            // before the bitmap arrives, and the editor is not opened automatically for it.
            if (image.photo.path.startsWith("http")) {
                if (image.photo.path.contains("watermark")) {
                    // Only the part before the first occurrence of "watermark" is kept as the URL
                    // to load.
                    String[] urls = image.photo.path.split("watermark");
                    image.photo.path = urls[0];
                }
                final AddImageTagActivity activity = this;
                ImageLoader.getInstance().loadImage(image.photo.path, new ImageLoadingListener() {
                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        diaryImageView.setImageBitmap(bitmap);
                        activity.bitmap = bitmap;
                        // Saving the downloaded bitmap to the publish file turns the path into a
                        // local one. If the save fails, the path stays remote and showImageEditor
                        // takes its http branch later.
                        File imageFile = ImagePathUtil.getPhotoFileRaw("wd_photo_publish");
                        if (ImagePathUtil.saveBitmapToFile(bitmap, imageFile)) {
                            image.photo.path = imageFile.getAbsolutePath();
                        }
                    }

                    @Override
                    public final void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // Decoded within screen-width bounds on both sides. On a 1080-pixel-wide screen
                // that is 1080 by 1080.
                bitmap = ImagePathUtil.getBitmapFromFile(new File(image.photo.path), size, size);
                diaryImageView.setImageBitmap(bitmap);
                if (!isEdit) {
                    showImageEditor(bitmap);
                }
            }
            // The goods anchor is added before the saved anchors. With null goods, addGoodsAnchor
            // adds nothing.
            addGoodsAnchor(goods);
            if (image.anchors != null && image.anchors.size() > 0) {
                for (DIARY_ANCHOR anchor : image.anchors) {
                    diaryImageView.addAnchor(anchor);
                }
            }
        } else {
            this.finish();
        }
    }

    private void initViews() {
        diaryImageView = (DiaryImageView) findViewById(R.id.diaryImageView);
        // Dragging mode lets anchors be moved on the image. Taps still reach anchorListener.
        diaryImageView.setIsDraggingMode(true);
        diaryImageView.setOnClickListener(this);
        diaryImageView.setOnAnchorClickListener(anchorListener);

        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setTitle(R.string.community_edit_image_title);
        topView.setRightText(R.string.common_next_step);
        topView.setRightTextClickListener(this);

        // Paired with the unregister in onDestroy. It lets onEvent finish this screen on a bus
        // event.
        EventBus.getDefault().register(this);

        findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageEditor(diaryImageView.getImageBitmap());
            }
        });
        findViewById(R.id.edit_image_relate_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(diaryImageView.getAnchorCount() < 5) {
                    Intent intent = new Intent(AddImageTagActivity.this, SearchGoodsTagActivity.class);
                    AddImageTagActivity.this.startActivityForResult(intent, 100);
                } else {
                    ToastUtils.showToast(AddImageTagActivity.this, R.string.community_tag_num_limit, Toast.LENGTH_SHORT);
                }
            }
        });

        View tutorial = findViewById(R.id.tutorial_new_tag);
        // The tutorial overlay appears only the first time. Marking it as shown at once means a
        // later visit hides it, even if the user never dismissed it.
        boolean showTutor = AppPrefs.isFirstShow("tutorial_diary_add_tag");
        if(showTutor) AppPrefs.markShown("tutorial_diary_add_tag");
        if (showTutor) {
            tutorial.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tutorial_new_tag).setOnClickListener(this);
    }

    /**
     * A bus event of type 8 closes this screen; other types are ignored.
     */
    @Subscribe
    public void onEvent(BusEvent busEvent) {
        if (busEvent.getType() == 8) {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Next button. image.photo.path is read at the moment of the tap, so it reflects any
            // download or edit already saved to a file.
            case R.id.top_right_text:
                Intent intent = new Intent(this, DiaryPublishActivity.class);
                intent.putExtra("photo", image.photo.path);
                intent.putExtra("anchors", diaryImageView.getAnchors());
                intent.putExtra("topic_id", topicId);
                if(isAddPic) {
                    setResult(RESULT_OK, intent);
                    this.finish();
                } else if(isEdit) {
                    intent.putExtra("position", position);
                    // The current anchors are copied into the image so the caller receives both
                    // the photo and its tags in one object.
                    image.anchors = diaryImageView.getAnchors();
                    intent.putExtra("image", image);
                    setResult(RESULT_OK, intent);
                    this.finish();
                } else {
                    // Finishing first does not stop the next line. finish only schedules the end
                    // of this activity, so the publish screen still starts.
                    this.finish();
                    this.startActivity(intent);
                }
                break;
            case R.id.tutorial_new_tag:
                this.findViewById(R.id.tutorial_new_tag).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the multi-edit photo editor on the given bitmap, with the cutter, sticker and
     * holy-light modules off and no saving to the album or temp storage. The edited result reaches
     * the delegate, which saves it.
     */
    void showImageEditor(Bitmap bitmap) {
        final AddImageTagActivity activity = this;
        TuSdkComponent.TuSdkComponentDelegate delegate = new TuSdkComponent.TuSdkComponentDelegate() {
            @Override
            public final void onComponentFinished(TuSdkResult tuSdkResult, Error error, TuFragment tuFragment) {
                TLog.d("onEditMultipleComponentReaded: %s | %s", tuSdkResult, error);
                // On error, the view and the photo path are left as they were.
                if (error == null) {
                    diaryImageView.setImageBitmap(tuSdkResult.image);
                    // While the URL is still remote, the edit is written to the publish file, which
                    // becomes the photo's path. A local path is overwritten in place, so the path
                    // passed on later carries the edit.
                    if (image.photo.path.startsWith("http")) {
                        File edited = ImagePathUtil.getPhotoFileRaw("wd_photo_publish");
                        if (ImagePathUtil.saveBitmapToFile(tuSdkResult.image, edited)) {
                            image.photo.path = edited.getAbsolutePath();
                        }
                    } else {
                        ImagePathUtil.saveBitmapToFile(tuSdkResult.image, new File(image.photo.path));
                    }
                }
            }
        };
        TuEditMultipleComponent component = TuSdkGeeV1.editMultipleCommponent(this, delegate);
        TuEditMultipleComponentOption option = component.componentOption();

        option.editMultipleOption().disableModule(TuEditActionType.TypeCuter);
        option.editMultipleOption().disableModule(TuEditActionType.TypeSticker);
        option.editMultipleOption().disableModule(TuEditActionType.TypeHolyLight);
        option.editMultipleOption().setSaveToAlbum(false);
        option.editMultipleOption().setSaveToTemp(false);

        component.setImage(bitmap)
                .setAutoDismissWhenCompleted(true)
                .showComponent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored. Request code 100 comes from the
        // goods search, and every other code from GenTagActivity.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 100) {
                SIMPLEGOODS newGoods = data.getParcelableExtra("goods");
                if (newGoods != null) {
                    addGoodsAnchor(newGoods);
                }
            } else {
                DIARY_ANCHOR anchor = data.getParcelableExtra("anchor");
                // GenTagActivity marks whether the anchor is new. A missing flag counts as false,
                // so the anchor is treated as an update of an existing one.
                boolean isNew = data.getBooleanExtra("is_new", false);
                if (isNew) {
                    diaryImageView.addAnchor(anchor);
                } else {
                    diaryImageView.updateAnchor(anchor);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds a goods anchor at the fixed position 50,50. Tags come in brand (1), country (4), name
     * (2) order, types as GenTagActivity reads them, and empty fields are skipped: goods with a
     * brand and a name but no country yield tags of types 1 and 2. Null goods are ignored.
     */
    private void addGoodsAnchor(SIMPLEGOODS newGoods) {
        if (newGoods != null) {
            DIARY_ANCHOR newAnchor = new DIARY_ANCHOR();
            newAnchor.x = 50;
            newAnchor.y = 50;
            newAnchor.goods = newGoods;
            ArrayList<DIARY_TAG> tags = new ArrayList<DIARY_TAG>();
            if (!TextUtils.isEmpty(newGoods.brandName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = newGoods.brandName;
                tag.type = 1;
                tags.add(tag);
            }
            if (!TextUtils.isEmpty(newGoods.countryName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = newGoods.countryName;
                tag.type = 4;
                tags.add(tag);
            }
            if (!TextUtils.isEmpty(newGoods.goodsName)) {
                DIARY_TAG tag = new DIARY_TAG();
                tag.text = newGoods.goodsName;
                tag.type = 2;
                tags.add(tag);
            }
            newAnchor.tags = tags;
            diaryImageView.addAnchor(newAnchor);
        }
    }

    /**
     * Opens the photo editor on the bitmap currently shown, as the photo listener in initViews
     * does.
     */
    static final class EditPhotoClickListener implements View.OnClickListener {
        private AddImageTagActivity activity;

        EditPhotoClickListener(AddImageTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.showImageEditor(activity.diaryImageView.getImageBitmap());
        }
    }

    /**
     * Opens the goods search under the same five-anchor check as the goods button listener in
     * initViews.
     */
    static final class RelateGoodsClickListener implements View.OnClickListener {
        private AddImageTagActivity activity;

        RelateGoodsClickListener(AddImageTagActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            if (activity.diaryImageView.getAnchorCount() < 5) {
                Intent intent = new Intent(activity, SearchGoodsTagActivity.class);
                activity.startActivityForResult(intent, 100);
            } else {
                ToastUtils.showToast(activity, R.string.community_tag_num_limit, Toast.LENGTH_SHORT);
            }
        }
    }
}
