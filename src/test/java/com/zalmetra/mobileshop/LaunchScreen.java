package com.zalmetra.mobileshop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more: starts one of the two launchers of the manifest under Robolectric
 * against a running stub server, follows the screens it opens by itself, and prints what the last
 * one shows. Not a test of the suite (its name matches no test pattern); run it with
 * <pre>
 * mvn -B test -Dtest=LaunchScreen -Dsurefire.failIfNoSpecifiedTests=false \
 *     -Dlauncher=native|web -Dserver=http://127.0.0.1:8080
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LaunchScreen.HostApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {

    /** The app with its host settings pointed at the server given by -Dserver. */
    public static class HostApp extends ZalmetraApp {
        @Override
        public void onCreate() {
            ServerTestCase.useServer(this, System.getProperty("server", "http://127.0.0.1:8080"));
            super.onCreate();
        }
    }

    @Test
    public void launch() throws Exception {
        String wanted = "web".equals(System.getProperty("launcher"))
                ? "com.brirora.android.activity.SplashActivity"
                : "com.zalmetra.mobileshop.activity.SplashAdActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Intent intent = null;
        for (ResolveInfo info : launchers) {
            if (info.activityInfo.name.equals(wanted)) {
                intent = new Intent(main).setClassName(info.activityInfo.packageName, wanted);
            }
        }
        if (intent == null) {
            throw new IllegalStateException("no launcher " + wanted + " in the manifest");
        }
        Activity activity = start(intent);
        // follow what the screens start by themselves for a few seconds (splash delays, network)
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = start(next);
            }
            Thread.sleep(100);
        }
        System.out.println("== " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Prints the shown texts and web pages of a view tree, indented by depth. */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web] " + ((WebView) view).getUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (group.getChildCount() > 1 ? "  " : ""));
            }
        }
    }
}
