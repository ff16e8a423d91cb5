/*
 * Shows a pop-up image from an ALERTIMAGE passed in the intent, sized from the screen width.
 * Tapping the image closes the screen and opens the alert's link through UrlRouter. The close
 * button and Back just close it. Every exit goes through finish, which plays the scale animation.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ALERTIMAGE;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

public class AlertImageActivity extends BaseActivity {

    public static void start(Context context, ALERTIMAGE alert) {
        Intent intent = new Intent(context, AlertImageActivity.class);
        intent.putExtra("alert", alert);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same scale animation is used when the screen opens and, through finish, when it
        // closes.
        this.overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
        setContentView(R.layout.activity_alert_image);
        final ALERTIMAGE alert = getIntent().getParcelableExtra("alert");
        // Without an alert there is nothing to show, so the screen closes at once.
        if (alert == null) {
            this.finish();
            return;
        }
        final AlertImageActivity activity = this;
        SimpleDraweeView imageView = (SimpleDraweeView) findViewById(R.id.imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.finish();
                UrlRouter.open(activity, alert.link, false);
            }
        });
        if (!TextUtils.isEmpty(alert.url)) {
            imageView.setImageURI(Uri.parse(alert.url));
        }

        // Width is a share of the screen and height follows from it. On a 1080-pixel screen with
        // widthRatio 0.8, the width is 864, and a heightRatio of 0.75 gives a height of 1152. The
        // casts below drop fractions.
        final float width = ToastUtils.getScreenWidth(this) * alert.widthRatio;
        final float height = width / alert.heightRatio;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = (int) width;
        params.height = (int) height;
        imageView.setLayoutParams(params);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.finish();
            }
        });

        // Resets the fields of the shared alert entry in AppConfig2. The alert shown here was
        // already read from the intent above.
        final ALERTIMAGE alertImage = AppConfig2.getInstance().alertImage;
        alertImage.imageUrl = null;
        alertImage.heightRatio = 0;
        alertImage.link = null;
        alertImage.widthRatio = 0;
        alertImage.url = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }
}
