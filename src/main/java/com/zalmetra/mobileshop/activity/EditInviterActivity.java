/*
 * Takes an invite code from the user and resolves it through the server. Tapping complete with a
 * non-empty code hides the keyboard and calls InviterService.parseCode. When the "Share.parseCode"
 * response succeeds, the service's inviteUrl is opened through UrlRouter and the screen closes. A
 * clear button appears only while the field has text.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.service.InviterService;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInviterActivity extends BaseActivity implements View.OnClickListener {

    private EditText inviterEdit;
    private View clearButton;
    private InviterService inviterService;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EditInviterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_inviter);

        inviterService = new InviterService(this);
        inviterService.setListener((RequestListener) this);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);

        clearButton = findViewById(R.id.edit_clear);
        clearButton.setOnClickListener(this);
        inviterEdit = (EditText) findViewById(R.id.edit_inviter);
        // Shows the clear button only while the field is non-empty; emptying the field with that
        // button fires this again and hides it.
        inviterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Focus is requested on every resume, so the cursor is in the field both when the screen
        // first shows and when the user returns to it.
        inviterEdit.requestFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
        String method = InviterService.parseMethod(url);
        // The URL is read from the service once the parse response succeeds. finish follows, so
        // going back from the routed screen skips this entry screen.
        if ("Share.parseCode".equals(method)) {
            UrlRouter.open(EditInviterActivity.this, inviterService.inviteUrl, false);
            finish();
        }
    }

    /**
     * Failures are ignored here, which leaves the code in the field for another try.
     */
    @Override
    public void onFail(String error) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                // Focus is cleared and the keyboard hidden before finishing, so the keyboard does
                // not stay up over the previous screen.
                inviterEdit.clearFocus();
                KeyboardUtils.hideKeyboard(inviterEdit);
                finish();
                break;
            }
            case R.id.edit_clear: {
                inviterEdit.setText("");
                break;
            }
            case R.id.complete: {
                String code = inviterEdit.getText().toString();
                // An empty code only shows a prompt toast and nothing is sent. A whitespace-only
                // code is not empty for TextUtils.isEmpty, so it is sent as is.
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(EditInviterActivity.this, "请输入邀请码");
                } else {
                    KeyboardUtils.hideKeyboard(inviterEdit);
                    inviterService.parseCode(code);
                }
                break;
            }
        }
    }

}
