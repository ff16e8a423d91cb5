/*
 * Lets the user edit the profile introduction. start passes the current text as the "intro" extra,
 * which prefills the field. On complete, the text is sent through UserService.modifyIntro unless
 * it matches the stored USER_INFO intro, and a successful "User.modifyPerProfile" response closes
 * the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.service.InviterService;
import com.zalmetra.mobileshop.service.UserService;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;

import org.json.JSONException;
import org.json.JSONObject;

public class EditIntroActivity extends BaseActivity implements View.OnClickListener {

    private InviterService inviterService;
    private EditText introEdit;
    private UserService profileService;
    private USER_INFO userInfo;

    public static void start(Activity activity, String intro) {
        Intent intent = new Intent(activity, EditIntroActivity.class);
        intent.putExtra("intro", intro);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_intro);

        // Snapshot of the current user; complete compares against it so an unchanged intro sends
        // no request.
        userInfo = USER_INFO.getCurrent();
        profileService = new UserService(this);
        profileService.setListener((RequestListener) this);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);

        introEdit = (EditText) findViewById(R.id.edit_intro);
        String intro = getIntent().getStringExtra("intro");
        // A null or empty extra leaves the field blank.
        if (!TextUtils.isEmpty(intro)) {
            introEdit.setText(intro);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        introEdit.requestFocus();
    }

    @Override
    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
        String method = UserService.parseMethod(url);
        // Only the profile-modify response closes the screen. onFail is empty, so after a failure
        // the user stays here with the edited text.
        if ("User.modifyPerProfile".equals(method)) {
            finish();
        }
    }

    @Override
    public void onFail(String error) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.complete: {
                String intro = introEdit.getText().toString();
                // An unchanged intro finishes without a request. If the stored intro is null,
                // equals returns false and the text is sent, even when it is empty.
                if (intro.equals(userInfo.intro)) {
                    finish();
                } else {
                    profileService.modifyIntro(introEdit.getText().toString());
                }
                break;
            }
        }
    }

}
