/*
 * Shows a full-screen image pager and, when the adapter reports that the tutorial has ended, opens
 * MainActivity with the tutorial action and closes itself. The system bars are hidden once, at
 * creation, through hideSystemUiRunnable.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GalleryPagerAdapter;

public class GalleryImageActivity extends Activity {
    private ViewPager viewPager;
    private GalleryPagerAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_image);
        runOnUiThread(hideSystemUiRunnable);
        viewPager = (ViewPager) findViewById(R.id.image_pager);
        // Keeps two pages on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(2);
        adapter = new GalleryPagerAdapter(this);
        adapter.setOnTutorialListener(new GalleryPagerAdapter.OnTutorialListener() {
            @Override
            public void onTutorialEnd() {
                Intent intent = new Intent(GalleryImageActivity.this, MainActivity.class);
                intent.setAction("main.action.XTJ_TUTORIAL");
                startActivity(intent);
                finish();
            }
        });
        viewPager.setAdapter(adapter);
    }

    private Runnable hideSystemUiRunnable = new Runnable() {
        public void run() {
            int flags = 0;
            // The immersive and fullscreen flags exist only from KitKat on, so older versions just
            // hide the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(flags);
        }
    };
}
