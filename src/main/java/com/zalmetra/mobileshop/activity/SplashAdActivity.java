/*
 * Shows a splash ad image read from the file at SplashImagePath, then opens MainActivity after
 * three seconds, when skip is tapped, or when the image is tapped and a splash action is
 * configured. If the file cannot be decoded, MainActivity opens at once. The back key is ignored,
 * and system bars are hidden with flags chosen by SDK level.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.splash.SplashImagePath;

/**
 * @Description 闪屏广告页面
 */
public class SplashAdActivity extends Activity {
  private Runnable jumpRunnable;

  /**
   * Built in the constructor so that postDelayed and the later removeCallbacks calls use the same
   * Runnable instance.
   */
  public SplashAdActivity() {
    jumpRunnable = new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(SplashAdActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
      }
    };
  }
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_ad_activity);
    final ImageView imageView = (ImageView) findViewById(R.id.splash_ad);
    Bitmap bitmap = BitmapFactory.decodeFile(SplashImagePath.getPath());
    // decodeFile returns null when the file is missing or cannot be decoded, and the screen then
    // closes without showing anything.
    if (bitmap == null) {
      startActivity(new Intent(this, MainActivity.class));
      finish();
      return;
    }
    imageView.setImageBitmap(bitmap);
    TextView skipView = (TextView) findViewById(R.id.splash_ad_skip);
    skipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The pending automatic jump is cancelled first so MainActivity is not started twice.
        imageView.removeCallbacks(jumpRunnable);
        Intent intent = new Intent(SplashAdActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
      }
    });
    imageView.postDelayed(jumpRunnable, 3000);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AppConfig2 config = AppConfig2.getInstance();
        String action = config.splashAction;
        // With no configured action a tap does nothing and the three-second timer keeps running;
        // otherwise the action is passed to MainActivity as the "action" extra under the
        // "main.action.action" intent action.
        if (!TextUtils.isEmpty(action)) {
          imageView.removeCallbacks(jumpRunnable);
          Intent intent = new Intent(SplashAdActivity.this, MainActivity.class);
          intent.setAction("main.action.action");
          intent.putExtra("action", action);
          startActivity(intent);
          finish();
        }
      }
    });
    int flag;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      flag = 3590;
    } else {
      flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    getWindow().getDecorView().setSystemUiVisibility(flag);
  }

  /**
   * An empty body means the back key cannot leave the splash screen; it closes only through the
   * timer, skip or a tap.
   */
  @Override
  public void onBackPressed() {

  }

  /**
   * Applies the same SDK-dependent system UI flags that onCreate sets.
   */
  private void hideSystemUi() {
    int flag;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      flag = 3590;
    } else {
      flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    getWindow().getDecorView().setSystemUiVisibility(flag);
  }
}
