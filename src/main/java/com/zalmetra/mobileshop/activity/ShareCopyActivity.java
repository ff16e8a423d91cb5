/*
 * Dialog that displays a piece of text passed as the "share_content" extra and lets the user copy
 * it or dismiss it. onCreate stores the text in shareContent, shows it and routes both buttons to
 * onClick, which uses the stored text when copying. Both buttons end by finishing, and finish
 * plays the same scale animation used on entry.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.BonusAdapter;
import com.zalmetra.mobileshop.share.ShareHelper;
import com.zalmetra.mobileshop.util.ToastUtils;

/**
 * 复制分享内容对话框
 */
public class ShareCopyActivity extends BaseActivity implements View.OnClickListener {
    private String shareContent;

    private static void start(Context context, String content) {
        Intent intent = new Intent(context, ShareCopyActivity.class);
        intent.putExtra("share_content", content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle data) {
        super.onCreate(data);
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);

        setContentView(R.layout.activity_dialog_share_copy);

        // A missing extra leaves shareContent null; the TextView then shows it as empty and the
        // null is still passed to the copy helper.
        shareContent = getIntent().getStringExtra("share_content");
        findViewById(R.id.dialog_share_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_share_go).setOnClickListener(this);
        ((TextView)findViewById(R.id.dialog_share_content)).setText(shareContent);

    }

    private void showLoading() {
        ToastUtils.show(this, "正在处理");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_in, R.anim.scale_out);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_share_cancel:
                finish();
                break;
            case R.id.dialog_share_go:
                BonusAdapter.CopyHelper.copy(this, shareContent);
                ShareHelper helper = ShareHelper.getInstance(this);
                // The copy always happens; the toast appears only when ShareHelper reports
                // availability, and the dialog closes in both cases.
                if (helper.isAvailable()) {
                    ToastUtils.show(this, "正在处理");
                }
                finish();
                break;
        }
    }
}
