/*
 * Collects text feedback, an optional contact phone and up to three pictures, and sends them
 * through the feedback library's default Conversation. onCreate creates the FeedbackAgent, takes
 * its default conversation and pre-fills the phone field from the stored user info. Tapping image
 * slot n opens the gallery with request code n. onActivityResult shows the picked picture, reveals
 * the next slot and uploads the image, adding the returned JSON to the conversation as an image
 * reply. Submitting adds a text reply, saves the phone into the agent's user info when it differs
 * from the stored one, pushes it on a background thread, and syncs the conversation. onDestroy
 * clears the conversation's reply list.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.ImageUploader;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each request code equals its slot number, so onActivityResult can tell which ImageView
     * receives the picture.
     */
    private static final int REQUEST_IMAGE1 = 1;
    private static final int REQUEST_IMAGE2 = 2;
    private static final int REQUEST_IMAGE3 = 3;
    private EditText telEdit, contentEdit;
    private TextView commitView;
    private ImageView img1, img2, img3;
    /**
     * Image replies, text replies and sync all go through this one conversation, so pending image
     * replies go out with the next text submission.
     */
    private Conversation conversation;

    FeedbackAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ((TextView) findViewById(R.id.top_view_text)).setText("吐槽&建议");
        findViewById(R.id.top_view_back).setOnClickListener(this);

        agent = new FeedbackAgent(this);
        conversation = agent.getDefaultConversation();

        telEdit = (EditText) findViewById(R.id.feedback_tel);
        commitView = (TextView) findViewById(R.id.feedback_commit);
        commitView.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.feedback_content);
        img1 = (ImageView) findViewById(R.id.feedback_img1);
        img1.setOnClickListener(this);
        img2 = (ImageView) findViewById(R.id.feedback_img2);
        img2.setOnClickListener(this);
        // Only the first slot is visible at start. Later slots appear one at a time as earlier
        // ones are filled.
        img2.setVisibility(View.GONE);
        img3 = (ImageView) findViewById(R.id.feedback_img3);
        img3.setOnClickListener(this);
        img3.setVisibility(View.GONE);

        fillPhone();
    }

    private void fillPhone() {
        String phone = getSavedPhone();
        if (!TextUtils.isEmpty(phone)) {
            telEdit.setText(phone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the conversation's reply list when the screen is destroyed.
        conversation.getReplyList().clear();
    }

    /**
     * Returns the "phone" entry of the agent's stored contact map. It returns null when there is
     * no user info, no contact map, or an empty phone.
     */
    private String getSavedPhone() {
        UserInfo user = agent.getUserInfo();
        if (user != null && user.getContact() != null) {
            String phone = user.getContact().get("phone");
            if (!TextUtils.isEmpty(phone))
                return phone;
        }
        return null;
    }

    private void addImageReply(String imgJson) {
        // Records the upload result as an "image_reply" entry. It stays local until the next sync.
        conversation.addUserReply("", imgJson, "image_reply", -1);
    }

    private void sendReply(String content) {
        String uid = "R" + UUID.randomUUID().toString();
        // The text reply carries a random id prefixed with "R", the "user_reply" type, the current
        // time in milliseconds and the "text_reply" kind.
        Reply reply = new Reply(content, uid, "user_reply",
                new Date().getTime(), "text_reply", -0.1f);

        conversation.addReply(reply);

        final String phone = telEdit.getText().toString();
        // Stored info is written only when the field is non-empty and differs from the saved
        // phone. For example, a saved "123" with "123" typed skips the update.
        if (!TextUtils.isEmpty(phone) && !phone.equals(getSavedPhone())) {
            UserInfo user = agent.getUserInfo();
            if (user == null) {
                user = new UserInfo();
            }
            // A missing user info object or contact map is created, so put never runs against
            // null.
            Map<String, String> contact = user.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("phone", phone);
            user.setContact(contact);
            agent.setUserInfo(user);
            // updateUserInfo runs on a new thread instead of the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.updateUserInfo();
                }
            }).start();
        }

        // Sends pending replies, including any image replies added earlier. Both callbacks are
        // empty, so no sync result reaches the UI.
        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
            }
        });
    }

    /**
     * Does the same phone save and conversation sync as sendReply, without adding a text reply.
     */
    private void savePhoneAndSync() {
        final String phone = telEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && !phone.equals(getSavedPhone())) {
            UserInfo user = agent.getUserInfo();
            if (user == null) {
                user = new UserInfo();
            }
            Map<String, String> contact = user.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("phone", phone);
            user.setContact(contact);
            agent.setUserInfo(user);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.updateUserInfo();
                }
            }).start();
        }

        conversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replyList) {
            }

            @Override
            public void onReceiveDevReply(List<Reply> replyList) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data is ignored.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String paths = ImagePathUtil.getPath(this, uri);
            // Every slot's bitmap is decoded at img1's current size, since all three slots share
            // it as the target dimensions.
            Bitmap bm = ImagePathUtil.getBitmapFromFile(new File(paths), img1.getWidth(), img1.getHeight());
            if (bm != null) {
                if (REQUEST_IMAGE1 == requestCode) {
                    img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img1.setImageBitmap(bm);
                    // A filled slot stops reacting to taps, and the next slot is shown, so
                    // pictures are added strictly in order.
                    img1.setClickable(false);
                    img2.setVisibility(View.VISIBLE);
                } else if (REQUEST_IMAGE2 == requestCode) {
                    img2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img2.setImageBitmap(bm);
                    img2.setClickable(false);
                    img3.setVisibility(View.VISIBLE);
                } else if (REQUEST_IMAGE3 == requestCode) {
                    img3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img3.setImageBitmap(bm);
                    img3.setClickable(false);
                }
                // Upload happens only when ImageUploader.canUpload allows it. Any Throwable from
                // it is printed instead of leaving onActivityResult.
                try {
                    if (ImageUploader.canUpload(this, uri)) {
                        String chk = "R" + UUID.randomUUID().toString();
                        ImageUploader.upload(this, uri, chk, new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The handler's message object is turned into a string and queued
                                // as an image reply.
                                String imgJson = String.valueOf(msg.obj);
                                addImageReply(imgJson);
                            }
                        });
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // A picture that cannot be decoded leaves the slots unchanged and asks the user to
                // pick again.
                ToastUtils.showToast(this, "图片无效，请重新选择");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                onBackPressed();
                break;
            case R.id.feedback_img1:
                pickImage(REQUEST_IMAGE1);
                break;
            case R.id.feedback_img2:
                pickImage(REQUEST_IMAGE2);
                break;
            case R.id.feedback_img3:
                pickImage(REQUEST_IMAGE3);
                break;
            case R.id.feedback_commit:
                String content = contentEdit.getText().toString();
                // The field is cleared before the check, so the text is gone even when it only
                // failed validation as empty.
                contentEdit.setText("");
                if (!TextUtils.isEmpty(content)) {
                    // The success toast appears before sendReply runs and is not tied to the sync
                    // result.
                    ToastUtils.showToast(this, R.string.feedback_success, Toast.LENGTH_SHORT);
                    // After a submit the slots reset: img1 shows its placeholder and accepts taps
                    // again, and the other two are hidden.
                    img1.setClickable(true);
                    img2.setClickable(true);
                    img3.setClickable(true);
                    img1.setImageResource(R.drawable.ic_address_new);
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);
                    sendReply(content);
                } else {
                    ToastUtils.showToast(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT);
                }
        }
    }

    private void pickImage(int requestCode) {
        // Opens a picker over images in external storage; the result arrives in onActivityResult
        // under the given request code.
        Intent pickIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, requestCode);
    }

    /**
     * Saves a changed phone into the agent's user info and pushes it, without touching the
     * conversation.
     */
    private void savePhone() {
        final String phone = telEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && !phone.equals(getSavedPhone())) {
            UserInfo user = agent.getUserInfo();
            if (user == null) {
                user = new UserInfo();
            }
            Map<String, String> contact = user.getContact();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("phone", phone);
            user.setContact(contact);
            agent.setUserInfo(user);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    agent.updateUserInfo();
                }
            }).start();
        }
    }
}
