package com.zalmetra.mobileshop.activity;

import android.view.View;

final class AddImageTagActivity$2 implements View.OnClickListener {
    private AddImageTagActivity activity;

    AddImageTagActivity$2(AddImageTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Opens the image editor on the bitmap currently shown, including earlier edits.
        activity.showImageEditor(activity.diaryImageView.getImageBitmap());
    }
}
