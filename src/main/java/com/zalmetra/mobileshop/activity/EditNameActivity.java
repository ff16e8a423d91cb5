/*
 * Lets the user change their nickname. onCreate prefills the field with the current nickname when
 * USER_INFO marks one as set, and puts the cursor at the end. On complete, validateName weighs
 * each character with charWeight, and only a new, valid name is sent through
 * UserService.modifyName, whose success closes the screen. An unchanged name closes the screen
 * without a request.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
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
import com.zalmetra.mobileshop.service.UserService;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private View clearButton;
    private UserService profileService;
    private USER_INFO userInfo;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EditNameActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name);

        userInfo = USER_INFO.getCurrent();
        profileService = new UserService(this);
        profileService.setListener((RequestListener) this);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);

        clearButton = findViewById(R.id.edit_clear);
        clearButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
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

        // Without hasName the field starts empty, even if nickname holds a value.
        if (userInfo.hasName) {
            nameEdit.setText(userInfo.nickname);
        }
        Editable editable = nameEdit.getText();
        // Places the cursor after any prefilled text, so typing appends to it.
        Selection.setSelection(editable, editable.length());
    }

    @Override
    protected void onResume() {
        super.onResume();

        nameEdit.requestFocus();
    }

    /**
     * Returns true only for a changed name whose characters all have weight and whose total weight
     * is 4 to 20. An empty name shows a warning. A name equal to the current nickname finishes the
     * activity and returns false, so the caller sends nothing.
     */
    private boolean validateName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showWarning(this, "请输入昵称");
            return false;
        } else if (!name.equals(userInfo.nickname)) {
            char[] nameArray = name.toCharArray();
            int cnLen = 0;
            // Any character of weight 0 rejects the whole name at once. Example: "ab中文" weighs
            // 1+1+2+2 = 6 and passes, while "abc" weighs 3 and fails the length check. Ten CJK
            // characters weigh 20 and pass; eleven weigh 22 and fail.
            for (char aNameArray : nameArray) {
                int cr = charWeight(aNameArray);
                if (cr == 0) {
                    ToastUtils.showWarning(this, "含有非法字符");
                    return false;
                }
                cnLen += cr;
            }
            if (cnLen < 4 || cnLen > 20) {
                ToastUtils.showWarning(this, "昵称长度不符合要求");
                return false;
            }
            return true;
        } else {
            finish();
            return false;
        }
    }

    private static int charWeight(char ch) {
        if ((ch <= '9' && ch >= '0') || (ch <= 'Z' && ch >= 'A') || (ch <= 'z' && ch >= 'a')) {
            return 1;
        } else if (ch >= '\u4e00' && ch <= '\u9fbb') {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public void onSuccess(String url, JSONObject response, AjaxStatus status) throws JSONException {
        // Any success closes the screen, since the response is not filtered by method here.
        finish();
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
                String name = nameEdit.getText().toString();
                // The keyboard is hidden only when a request is actually sent, so a rejected name
                // keeps it open for correction.
                if (validateName(name)) {
                    KeyboardUtils.hideKeyboard(nameEdit);
                    profileService.modifyName(name);
                }
                break;
            }
            case R.id.edit_clear: {
                nameEdit.setText("");
                break;
            }
        }
    }
}
