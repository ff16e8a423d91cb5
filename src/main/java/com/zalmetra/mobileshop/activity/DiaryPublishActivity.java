/*
 * A screen for composing a diary post, or editing an existing one, from one or more tagged photos,
 * body text and at most one expression sticker. Photos come from the launching intent or from
 * photo and tag screens started for a result. Each change to the shared `images` list refreshes
 * the linked goods list. Publishing uploads every image that has no URL yet and shows a percentage
 * dialog. When every image has a URL, the pairs are sorted back into list order and passed with
 * the text and emoji code to `DiaryCommentRequester`. On success a `BusEvent` is posted and the
 * screen closes.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melink.baseframe.utils.DensityUtils;
import com.melink.bqmmsdk.bean.Emoji;
import com.melink.bqmmsdk.sdk.BQMM;
import com.melink.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.melink.bqmmsdk.widget.BQMMEditView;
import com.melink.bqmmsdk.widget.BQMMSendButton;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.callback.UploadCallback;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.presenter.ImageUploader;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ExpressionLoader;
import com.zalmetra.mobileshop.view.DiaryPublishImageContainer;
import com.zalmetra.mobileshop.view.ExpandableGoodsListView;
import com.zalmetra.mobileshop.view.TopView;

import de.greenrobot.event.EventBus;

import com.shared.bus.event.BusEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as the click listener for the top bar, emoji buttons, explanation link and publish button,
 * and dispatches on view id in `onClick`.
 */
public class DiaryPublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the photo picker and the tag editor; `onActivityResult` matches them by
     * the literal values 1 and 2, so changing these also means changing those cases.
     */
    private static int photoRequest = 1;
    private static int tagRequest = 2;

    /**
     * True when the intent carries an existing diary to edit; it is passed on to the publisher so
     * it can choose between edit and create.
     */
    boolean isEdit;
    private TopView topView;
    /**
     * Images in display and upload order. In edit mode this is the diary's own list object, so
     * changes here also change `diary.images`.
     */
    ArrayList<DIARY_IMAGE> images = new ArrayList<>();
    private DiaryPublishImageContainer imageContainer;
    private DiaryCommentRequester publisher;
    private ImageUploader uploader;
    private DIARY diary;
    private ExpandableGoodsListView goodsListView;

    private String topicId;
    EditText contentEdit;
    TextView typeCount;

    private com.zalmetra.framework.view.LoadingDialog progressDialog;
    /**
     * Set to true by the progress dialog's dismiss listener and reset by `showProgress`. Upload
     * callbacks check it so that closing the dialog stops progress updates and the final submit.
     */
    boolean uploadAborted;
    private String diaryId;
    private BQMMEditView emojiEditView;
    private View deleteEmojiButton;
    private View addEmojiButton;
    private SimpleDraweeView bmqqImage;
    private BQMMKeyboard keyboard;//表情盘
    private BQMM bqmm;
    private String pendingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The requester and uploader are created before any view exists because they only need
        // this activity as context.
        super.onCreate(savedInstanceState);
        publisher = new DiaryCommentRequester(this);
        uploader = new ImageUploader(this);
        setContentView(R.layout.activity_diary_publish);
        // Edit mode needs a parcelable diary and new mode needs a non-empty photo path; without
        // them the activity finishes at once, before any view is bound.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if (isEdit) {
            diary = getIntent().getParcelableExtra("diary");
            if (diary == null) {
                finish();
                return;
            }
            topicId = diary.topicId;
            images = diary.images;
            diaryId = diary.id;
        } else {
            // New mode starts with exactly one image, built from the photo path and anchor tags
            // the previous screen supplied.
            String photo = getIntent().getStringExtra("photo");
            if (TextUtils.isEmpty(photo)) {
                finish();
                return;
            }
            ArrayList<DIARY_ANCHOR> tags = getIntent().getParcelableArrayListExtra("anchors");
            DIARY_IMAGE image = new DIARY_IMAGE();
            image.anchors = tags;
            image.photo.path = photo;
            images.add(image);
            topicId = getIntent().getStringExtra("topic_id");
        }
        contentEdit = (EditText) findViewById(R.id.edit_diary_content);
        // Touching the text field hides the emoji keyboard; returning false lets the EditText
        // still handle the touch itself and open the soft keyboard.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyboard.hideKeyboard();
                return false;
            }
        });
        typeCount = (TextView) findViewById(R.id.type_count);
        topView = (TopView) findViewById(R.id.top_view);
        topView.setTitle("发布公主说");
        topView.setBackClickListener(this);
        topView.setRightText(R.string.common_publish);
        topView.setRightTextColor(ContextCompat.getColor(this, R.color.TextColorRed));
        topView.setRightTextClickListener(this);
        findViewById(R.id.diary_publish_explain).setOnClickListener(this);
        imageContainer = (DiaryPublishImageContainer) findViewById(R.id.diary_publish_images);
        imageContainer.setOnImageChangeListener(new DiaryPublishImageContainer.OnImageChangeListener() {
            @Override
            public void onImageDelete(DIARY_IMAGE image) {
                // When the last image is removed, the publish button is disabled and greyed out;
                // the photo result handler enables it again when an image is added.
                images.remove(image);
                if (images.size() == 0) {
                    topView.getRightView().setEnabled(false);
                    topView.setRightTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorGrayMiddle));
                }
                refreshGoodsList();
            }

            @Override
            public void onAddClick() {
                // The photo picker result returns under request code 1 and is handled as a new
                // image.
                Intent intent = new Intent(DiaryPublishActivity.this, SelectPhotoActivity.class);
                intent.putExtra("is_add_pic", true);
                startActivityForResult(intent, photoRequest);
            }

            @Override
            public void onImageClick(DIARY_IMAGE image, int position) {
                // Opens the tag editor on a copy of the image; its position comes back in the
                // result so case 2 can replace the right entry.
                Intent intent = new Intent(DiaryPublishActivity.this, AddImageTagActivity.class);
                intent.putExtra("image", image);
                intent.putExtra("is_edit", true);
                intent.putExtra("topic_id", topicId);
                intent.putExtra("position", position);
                startActivityForResult(intent, tagRequest);
            }
        });
        imageContainer.setImages(images);
        goodsListView = (ExpandableGoodsListView) findViewById(R.id.expandGoodsListView);
        goodsListView.setExpandable(false);
        // Builds the goods list once from the images' initial anchors; later changes call this
        // again.
        refreshGoodsList();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter turns red and shakes only when the length is exactly 1000; any other
                // length, above or below, uses the grey colour.
                int len = contentEdit.getText().length();
                if (len == 1000) {
                    typeCount.setTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorRed));
                    Animation shake = AnimationUtils.loadAnimation(DiaryPublishActivity.this, R.anim.shake);
                    typeCount.startAnimation(shake);
                } else {
                    typeCount.setTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorGrayLight));
                }
                typeCount.setText(getString(R.string.type_count, len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        bmqqImage = (SimpleDraweeView) findViewById(R.id.bmqq_imageview);
        bmqqImage.setOnClickListener(this);
        addEmojiButton = findViewById(R.id.publish_bqmm_add);
        deleteEmojiButton = findViewById(R.id.publish_bqmm_delete);
        addEmojiButton.setOnClickListener(this);
        deleteEmojiButton.setOnClickListener(this);
        emojiEditView = (BQMMEditView) findViewById(R.id.bqmm_editView);
        // Sets the emoji size in the edit view and attaches the watcher that keeps the preview and
        // the add/delete buttons in step with its content.
        emojiEditView.setBQMMEditViewFaceSize(1, 45.f);
        emojiEditView.addTextChangedListener(new EmojiTextWatcher());
        keyboard = (BQMMKeyboard) findViewById(R.id.keyboard);
        // `BQMM` is a process-wide singleton, so it is pointed at this screen's views here and
        // detached again in `onDestroy`.
        bqmm = BQMM.getInstance();
        bqmm.setEditView(emojiEditView);
        bqmm.setKeyboard(keyboard);
        bqmm.setSendButton((BQMMSendButton) findViewById(R.id.bmqq_send));
        bqmm.setBQMMSDKMode(false);
        bqmm.load();
        // The emoji keyboard height is the saved "last_keyboard_height" preference, or 250dp
        // converted to pixels when none is stored.
        int defaultHeight = DensityUtils.dip2px(this, 250);
        int height = getPreferences(MODE_PRIVATE).getInt("last_keyboard_height", defaultHeight);
        ViewGroup.LayoutParams pl = keyboard.getLayoutParams();
        if (pl != null) {
            pl.height = height;
            keyboard.setLayoutParams(pl);
        }
        // In edit mode the diary's text and sticker are restored; a stored emoji code also swaps
        // the add button for the delete button.
        if (isEdit) {
            if (!TextUtils.isEmpty(diary.content)) {
                contentEdit.setText(diary.content);
            }
            //如果有表情显示表情
            if (!TextUtils.isEmpty(diary.emojiCode)) {
                ExpressionLoader.load(this, emojiEditView, diary.emojiCode);
                deleteEmojiButton.setVisibility(View.VISIBLE);
                addEmojiButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the singleton's view references keeps it from holding this destroyed activity's
        // views; the null check covers an activity that finished in `onCreate` before `bqmm` was
        // set.
        if (bqmm != null) {
            bqmm.setEditView(null);
            bqmm.setKeyboard(null);
            bqmm.setSendButton(null);
        }
    }

    /**
     * Repeats the emoji view binding and keyboard setup done in `onCreate`, including the saved
     * keyboard height.
     */
    private void initEmojiKeyboard() {
        bmqqImage = (SimpleDraweeView) findViewById(R.id.bmqq_imageview);
        bmqqImage.setOnClickListener(this);
        addEmojiButton = findViewById(R.id.publish_bqmm_add);
        deleteEmojiButton = findViewById(R.id.publish_bqmm_delete);
        addEmojiButton.setOnClickListener(this);
        deleteEmojiButton.setOnClickListener(this);
        emojiEditView = (BQMMEditView) findViewById(R.id.bqmm_editView);
        emojiEditView.setBQMMEditViewFaceSize(1, 45.f);
        emojiEditView.addTextChangedListener(new EmojiTextWatcher());
        keyboard = (BQMMKeyboard) findViewById(R.id.keyboard);
        bqmm = BQMM.getInstance();
        bqmm.setEditView(emojiEditView);
        bqmm.setKeyboard(keyboard);
        bqmm.setSendButton((BQMMSendButton) findViewById(R.id.bmqq_send));
        bqmm.setBQMMSDKMode(false);
        bqmm.load();
        int defaultHeight = DensityUtils.dip2px(this, 250);
        int height = getPreferences(MODE_PRIVATE).getInt("last_keyboard_height", defaultHeight);
        ViewGroup.LayoutParams pl = keyboard.getLayoutParams();
        if (pl != null) {
            pl.height = height;
            keyboard.setLayoutParams(pl);
        }
    }

    /**
     * Connects the singleton to already-bound views and applies the saved keyboard height, without
     * looking up the views again.
     */
    private void initKeyboard() {
        bqmm = BQMM.getInstance();
        bqmm.setEditView(emojiEditView);
        bqmm.setKeyboard(keyboard);
        bqmm.setSendButton((BQMMSendButton) findViewById(R.id.bmqq_send));
        bqmm.setBQMMSDKMode(false);
        bqmm.load();
        int defaultHeight = DensityUtils.dip2px(this, 250);
        int height = getPreferences(MODE_PRIVATE).getInt("last_keyboard_height", defaultHeight);
        ViewGroup.LayoutParams pl = keyboard.getLayoutParams();
        if (pl != null) {
            pl.height = height;
            keyboard.setLayoutParams(pl);
        }
    }

    /**
     * Gathers the goods linked by all anchors of all images. The set removes duplicates by
     * `SIMPLEGOODS` equality, and each image's `anchors` list must not be null.
     */
    private void refreshGoodsList() {
        HashSet<SIMPLEGOODS> linkedHashSet = new HashSet<>();
        for (DIARY_IMAGE image : images) {
            for (DIARY_ANCHOR tag : image.anchors) {
                // Anchors with no goods, an empty goods id or the id "0" are left out of the list.
                if (tag.goods != null && !TextUtils.isEmpty(tag.goods.goodsId) && !tag.goods.goodsId.equals("0")) {
                    linkedHashSet.add(tag.goods);
                }
            }
        }
        goodsListView.setData(linkedHashSet);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                String photo = data.getStringExtra("photo");
                ArrayList<DIARY_ANCHOR> tags = data.getParcelableArrayListExtra("anchors");
                DIARY_IMAGE image = new DIARY_IMAGE();
                image.anchors = tags;
                image.photo.path = photo;
                images.add(image);
                // Adding an image enables the publish button again, undoing the disable done when
                // the last image was deleted.
                if (images.size() > 0) {
                    topView.getRightView().setEnabled(true);
                    topView.setRightTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorRed));
                }
                imageContainer.addImage(image);
                refreshGoodsList();
                break;
            case 2:
                int position = data.getIntExtra("position", -1);
                // A position outside the current list is ignored, for example -1 when the tag
                // editor sent no position.
                if (position < 0 || position >= images.size()) {
                    return;
                }
                DIARY_IMAGE oldImage = data.getParcelableExtra("image");
                // Replaces the image in place: for [A,B,C] and position 1, inserting B' gives
                // [A,B',B,C], and removing index 2 leaves [A,B',C].
                images.add(position, oldImage);
                images.remove(position + 1);
                imageContainer.setImages(images);
                refreshGoodsList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                onBackPressed();
                break;
            case R.id.publish_bqmm_add:
                showEmojiKeyboard();
                break;
            case R.id.publish_bqmm_delete:
            // Both the delete button and a tap on the sticker preview remove the emoji and show
            // the add button again.
            case R.id.bmqq_imageview:
                emojiEditView.deleteEmoji();
                deleteEmojiButton.setVisibility(View.GONE);
                addEmojiButton.setVisibility(View.VISIBLE);
                break;
            case R.id.diary_publish_explain:
                CardListActivity.start(this, "786");
                break;
            // Publishing repeats `publish()` inline: it shows 0%, splits images into already
            // uploaded and not yet uploaded, then uploads or submits.
            case R.id.top_right_text:
                showProgress("正在发布" + 0 + "%");
                // The denominator has one slot more than the image count, so upload progress never
                // reaches 100% before the submit; with 3 images it tops out at 3*100/4 = 75%.
                int total = images.size() + 1;
                final List<Pair<String, DIARY_IMAGE>> list = new ArrayList<>();
                uploadAborted = false;
                List<DIARY_IMAGE> unuploaded = new ArrayList<>();
                // Images that already have a URL, such as those of an edited diary, go straight
                // into the result list; the others are uploaded.
                for(DIARY_IMAGE image : images) {
                    if (image.url != null) {
                        list.add(new Pair<>(image.url, image));
                    } else {
                        unuploaded.add(image);
                    }
                }
                if (unuploaded.size() > 0) {
                    for(final DIARY_IMAGE image : unuploaded) {
                        // Uploads start together and may finish in any order; each success adds
                        // its URL pair to the shared `list`.
                        uploader.upload(new UploadCallback<String>() {
                            @Override
                            public void onUploadSuccess(String... strings) {
                                // Results that arrive after the activity began finishing are
                                // dropped.
                                if (isFinishing()) {
                                    return;
                                }
                                String url = strings[0];
                                list.add(new Pair<>(url, image));
                                if (!uploadAborted) {
                                    showProgress("正在发布" + list.size() * 100 / total + "%");
                                }
                                // The submit runs only once the number of URL pairs equals the
                                // number of images, so only the callback that completes the set
                                // sends the diary.
                                if (list.size() == images.size()) {
                                    if (!uploadAborted) {
                                        // Sorting by each image's index in `images` restores
                                        // display order. For example, if the second image finishes
                                        // first, its pair moves back after the first.
                                        Collections.sort(list, new Comparator<Pair<String, DIARY_IMAGE>>() {
                                            @Override
                                            public int compare(Pair<String, DIARY_IMAGE> lhs, Pair<String, DIARY_IMAGE> rhs) {
                                                return images.indexOf(lhs.second) - images.indexOf(rhs.second);
                                            }
                                        });
                                        submitDiary(list, isEdit);
                                    }
                                }
                            }

                            @Override
                            public void onUploadFailed() {
                                hideProgress();
                            }
                        }, new File(image.photo.path));
                    }
                } else {
                    // When every image already has a URL, the diary is submitted at once after one
                    // progress update.
                    if (!uploadAborted) {
                        showProgress("正在发布" + list.size()  * 100 / total + "%");
                    }
                    submitDiary(list, isEdit);
                }
                break;
        }
    }

    /**
     * The first back press only closes an open emoji keyboard; otherwise the user must confirm
     * leaving in a dialog.
     */
    @Override
    public void onBackPressed() {
        if (isEmojiKeyboardVisible()) {
            hideEmojiKeyboard();
        } else {
            DialogUtils.showDialog(DiaryPublishActivity.this, "", "亲，真的要放弃分享如此精美的图片吗?", "确定", "取消", new DialogUtils.OkCancelListener() {

                @Override
                public void onOk() {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Adds a second length watcher with the same 1000-character red/shake rule as the one in
     * `onCreate`.
     */
    private void addContentWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = contentEdit.getText().length();
                if (len == 1000) {
                    typeCount.setTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorRed));
                    Animation shake = AnimationUtils.loadAnimation(DiaryPublishActivity.this, R.anim.shake);
                    typeCount.startAnimation(shake);
                } else {
                    typeCount.setTextColor(ContextCompat.getColor(DiaryPublishActivity.this, R.color.TextColorGrayLight));
                }
                typeCount.setText(getString(R.string.type_count, len));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs the same upload-then-submit sequence as the publish button in `onClick`.
     */
    private void publish() {
        showProgress("正在发布" + 0 + "%");
        int total = images.size() + 1;
        final List<Pair<String, DIARY_IMAGE>> list = new ArrayList<>();
        uploadAborted = false;
        List<DIARY_IMAGE> unuploaded = new ArrayList<>();
        for(DIARY_IMAGE image : images) {
            if (image.url != null) {
                list.add(new Pair<>(image.url, image));
            } else {
                unuploaded.add(image);
            }
        }
        if (unuploaded.size() > 0) {
            for(final DIARY_IMAGE image : unuploaded) {
                uploader.upload(new UploadCallback<String>() {
                    @Override
                    public void onUploadSuccess(String... strings) {
                        if (isFinishing()) {
                            return;
                        }
                        String url = strings[0];
                        list.add(new Pair<>(url, image));
                        if (!uploadAborted) {
                            showProgress("正在发布" + list.size() * 100 / total + "%");
                        }
                        if (list.size() == images.size()) {
                            if (!uploadAborted) {
                                Collections.sort(list, new Comparator<Pair<String, DIARY_IMAGE>>() {
                                    @Override
                                    public int compare(Pair<String, DIARY_IMAGE> lhs, Pair<String, DIARY_IMAGE> rhs) {
                                        return images.indexOf(lhs.second) - images.indexOf(rhs.second);
                                    }
                                });
                                submitDiary(list, isEdit);
                            }
                        }
                    }

                    @Override
                    public void onUploadFailed() {
                        hideProgress();
                    }
                }, new File(image.photo.path));
            }
        } else {
            if (!uploadAborted) {
                showProgress("正在发布" + list.size()  * 100 / total + "%");
            }
            submitDiary(list, isEdit);
        }
    }

    /**
     * Sends the sorted URL/image pairs with the text, the topic and diary ids and the emoji code
     * to the requester, which creates or edits based on `isEdit`.
     */
    final void submitDiary(List<Pair<String, DIARY_IMAGE>> list_, boolean isEdit) {
        final List<Pair<String, DIARY_IMAGE>> list = list_;
        String  emo_code = "";
        //get emoji
        List<Emoji> arr = emojiEditView.getmEmojilist();
        if(arr.size() > 0) {
            final Emoji emoji = arr.get(arr.size() - 1);
            String url = emoji.getThumbail();
            bmqqImage.setImageURI(Uri.parse(url));
            deleteEmojiButton.setVisibility(View.VISIBLE);
            addEmojiButton.setVisibility(View.GONE);
            emo_code = emoji.getEmoCode();
        }
        final DiaryPublishActivity activity = this;
        // `diaryId` is null for a new diary and the existing id when editing; the same id and
        // `topicId` go into the posted `BusEvent`.
        publisher.publish(isEdit, topicId, diaryId, list, contentEdit.getText().toString(), emo_code, new DataCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean... data) {
                if (!activity.isFinishing()) {
                    activity.hideProgress();
                    BusEvent event = new BusEvent(activity.diaryId, activity.topicId);
                    EventBus.getDefault().post(event);
                    activity.finish();
                }
            }

            @Override
            public void onFailure() {
                activity.hideProgress();
            }

        });    }

    /**
     * The dialog is created on the first call only; later calls reuse it and just update its text,
     * for example "…50%".
     */
    public final void showProgress(String text) {
        if (progressDialog == null) {
            progressDialog = new com.zalmetra.framework.view.LoadingDialog(this, "正在上传,请稍等");
            final DiaryPublishActivity activity = this;
            // Any dismissal, whether by the user or by `hideProgress`, marks the upload as
            // aborted.
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.uploadAborted = true;
                }
            });
        }
        // Each call clears the abort flag, so a new publish starts fresh even after an earlier
        // dismissal.
        uploadAborted = false;
        progressDialog.setProgressText(text);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void hideSoftInput(View editText) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * `isActive()` with no arguments reports whether the input method is active for any view, not
     * just the content field.
     */
    private boolean isInputActive() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            return true;
        }
        return false;
    }

    /**
     * The soft keyboard is hidden first so that it does not overlap the emoji keyboard.
     */
    private void showEmojiKeyboard() {
        if (isInputActive()) {
            hideSoftInput(contentEdit);
        }
        keyboard.showKeyboard();
    }

    private void hideEmojiKeyboard() {
        keyboard.hideKeyboard();
    }

    private boolean isEmojiKeyboardVisible() {
        return keyboard.isKeyboardVisible();
    }

    /**
     * Keeps the sticker preview and the add/delete buttons in step with the emoji edit view after
     * each text change.
     */
    final class EmojiTextWatcher implements TextWatcher {

        private EmojiTextWatcher() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Only the last emoji in the edit view is shown; an empty list brings back the add button.
         */
        @Override
        public void afterTextChanged(Editable s) {
            List<Emoji> arr = emojiEditView.getmEmojilist();
            if(arr.size() > 0) {
                Emoji emoji = arr.get(arr.size() - 1);
                String mainImage = emoji.getMainImage();
                if (!TextUtils.isEmpty(mainImage)) {
                    String path;
                    // A main image ending in "gif" uses the full image path so the animation
                    // plays; other images use the thumbnail path.
                    if (mainImage.endsWith("gif")) {
                        path = emoji.getPathofImage();
                    } else {
                        path = emoji.getPathofThumb();
                    }
                    // A local path is loaded as a file URI; when there is none, the remote main
                    // image URL is loaded instead, with animations auto-playing in both cases.
                    if (!TextUtils.isEmpty(path)) {
                        Uri local = Uri.fromFile(new File(path));
                        AbstractDraweeController draweeController =
                                Fresco.newDraweeControllerBuilder()
                                        .setUri(local)
                                        .setAutoPlayAnimations(true)
                                        .build();
                        bmqqImage.setController(draweeController);
                    } else {
                        Uri online = Uri.parse(mainImage);
                        AbstractDraweeController draweeController =
                                Fresco.newDraweeControllerBuilder()
                                        .setUri(online)
                                        .setAutoPlayAnimations(true)
                                        .build();
                        bmqqImage.setController(draweeController);
                    }
                    deleteEmojiButton.setVisibility(View.VISIBLE);
                    addEmojiButton.setVisibility(View.GONE);
                }
            }else {
                addEmojiButton.setVisibility(View.VISIBLE);
                deleteEmojiButton.setVisibility(View.GONE);
            }
        }
    }
}
