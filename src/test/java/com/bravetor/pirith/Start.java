/*
 * start follows two steps. It builds the first intent the splash sends into a real activity, then
 * switches that activity's tab host to its second tab. show idles the looper and prints the text
 * of every shown view, depth first. It then draws the decor view into an ARGB bitmap and writes it
 * as a PNG.
 */
package com.bravetor.pirith;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts the app under Robolectric as a device would: launches LoadingActivity, follows each
 * activity the app opens, prints what each screen shows and saves it as target/screens/*.png.
 * It plays only the device's part: free space for the storage folder, the media player's answers
 * and real tab hosting (the pass-through shadows below let the framework's own tab code run).
 * Not part of the plain test run: `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Start.RealTabActivity.class, Start.RealActivityGroup.class, Start.RealTabHost.class,
        Start.RealTabSpec.class, Start.NoSdkSandbox.class})
public class Start {
    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivity {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // isInAndroidSdk = false lets the shadow name a class that the public SDK does not have,
    // matched by its class name.
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every intent counts as an ordinary activity start.
            return false;
        }
    }

    @Test
    public void start() throws Exception {
        // 500000 free blocks are enough room for the splash to copy both folders.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000000, 500000, 500000);
        // Every source the player loads reports 60000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        show(activity, "1-splash");
        Intent next = null;
        // The same polling as LoadingActivityTest: 200 ms of looper time, then a short real sleep,
        // until the splash starts an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
            next = shadowOf(activity).getNextStartedActivity();
        }
        // The class is loaded from the intent, so the run follows whatever the splash opens.
        Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The same intent is passed in, so any extras reach the opened activity.
        activity = Robolectric.buildActivity(opened, next).setup().get();
        show(activity, "2-home-pirith");
        // The user's part: the second tab is picked to show the gatha list.
        ((TabActivity) activity).getTabHost().setCurrentTab(1);
        show(activity, "3-home-gatha");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Idling first runs pending posts, so the printout and the image show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        print(decor);
        // The decor view's measured size sets the bitmap size, and NATIVE graphics mode draws real
        // pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // The folder path is relative to the working directory, and mkdirs creates any missing
        // parts.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    private static void print(View view) {
        // isShown is false for a hidden view or one with a hidden ancestor, so only the current
        // tab's content is printed.
        if (!view.isShown()) {
            return;
        }
        // Only text views with non-empty text are printed, one per line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
