package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ToastUtils;

final class AddImageTagActivity$3 implements View.OnClickListener {
    private AddImageTagActivity activity;

    AddImageTagActivity$3(AddImageTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Goods search opens only while fewer than five anchors exist. Its result arrives under
        // request code 100 and becomes a new goods anchor.
        if (activity.diaryImageView.getAnchorCount() < 5) {
            Intent intent = new Intent(activity, SearchGoodsTagActivity.class);
            activity.startActivityForResult(intent, 100);
        } else {
            ToastUtils.showToast(activity, R.string.community_tag_num_limit, Toast.LENGTH_SHORT);
        }
    }
}
