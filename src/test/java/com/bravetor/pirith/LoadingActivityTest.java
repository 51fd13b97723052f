/*
 * Runs LoadingActivity, which copies the "pirith" and "gatha" asset folders into storage and then
 * opens HomeActivity. It is run under different free-space and storage setups. ShadowStatFs
 * supplies the free space. registerStats gives fixed block counts, while FillingStatFs takes the
 * bytes already in the two folders off a set capacity. Other tests check which storage
 * CommonProperties picks, its free space in MiB and the splash orientation for each screen size.
 */
package com.bravetor.pirith;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Steps the main looper until the splash starts an activity or shows a dialog. */
    private LoadingActivity runSplash() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // At most 100 rounds of 200 ms looper time, about 20 s in all, before the method returns
        // anyway.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null
                && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The short real sleep lets wall-clock time pass, which idling the looper does not.
            Thread.sleep(10);
        }
        return splash;
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        // list() gives no set order, and the asset lists are compared as returned, so the test
        // relies on those being in name order.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void splashCopiesBothAssetFoldersAndOpensHome() throws Exception {
        // 100000 blocks, all free and available, leave room for every copy.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        LoadingActivity splash = runSplash();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(app.getAssets().list("pirith"), sortedNames(new File(CommonProperties.PIRITH_AUDIO_PATH)));
        assertArrayEquals(app.getAssets().list("gatha"), sortedNames(new File(CommonProperties.GATHA_AUDIO_PATH)));
        // The first gatha copy must have as many bytes as its asset stream, so the whole file was
        // written.
        assertEquals(app.getAssets().open("gatha/" + app.getAssets().list("gatha")[0]).available(),
                new File(CommonProperties.GATHA_AUDIO_PATH, app.getAssets().list("gatha")[0]).length());
    }

    @Test
    public void copyIsSkippedOnlyWhenTheFolderHoldsTheSameNames() throws Exception {
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        // The paths are filled first, so the folders made below are the ones the splash checks.
        new CommonProperties(app);
        File pirith = new File(CommonProperties.PIRITH_AUDIO_PATH);
        File gatha = new File(CommonProperties.GATHA_AUDIO_PATH);
        pirith.mkdir();
        gatha.mkdir();
        for (String name : app.getAssets().list("pirith")) {
            new File(pirith, name).createNewFile();
        }
        // A name that is not among the gatha assets makes the folder's names differ.
        new File(gatha, "stale.wav").createNewFile();

        runSplash();

        // Same names: the empty files are left as they are.
        assertEquals(0, new File(pirith, app.getAssets().list("pirith")[0]).length());
        // Other names: the folder is cleared and copied again.
        assertArrayEquals(app.getAssets().list("gatha"), sortedNames(gatha));
        // A length above zero shows the file was copied again and not left empty.
        assertTrue(new File(gatha, app.getAssets().list("gatha")[0]).length() > 0);
    }

    /** A disk of a set size, whose free space shrinks by what is written into the two audio folders. */
    @Implements(StatFs.class)
    public static class FillingStatFs extends ShadowStatFs {
        /**
         * Whole disk size in bytes; each test sets it before running the splash.
         */
        static long capacity;

        @Implementation
        protected int getAvailableBlocks() {
            long used = 0;
            for (String path : new String[] {CommonProperties.PIRITH_AUDIO_PATH, CommonProperties.GATHA_AUDIO_PATH}) {
                File[] files = new File(path).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    used += files[i].length();
                }
            }
            // Free blocks are (capacity minus used) divided by the block size; with pirith
            // written, capacity minus used is 9 << 20 plus one block.
            return (int) ((capacity - used) / BLOCK_SIZE);
        }
    }

    @Test
    @Config(shadows = FillingStatFs.class)
    public void eachPassNeedsOnlyItsOwnCountOfFreeSpace() throws Exception {
        long pirithBytes = 0;
        for (String name : app.getAssets().list("pirith")) {
            // The bytes of every pirith asset are added to the capacity, so the gatha pass sees
            // only the 9 MB remainder.
            pirithBytes += app.getAssets().open("pirith/" + name).available();
        }
        // Each file counts as 1 MB. With pirith written, just over 9 MB is left for the 8 gatha files.
        FillingStatFs.capacity = (9 << 20) + pirithBytes + ShadowStatFs.BLOCK_SIZE;
        LoadingActivity splash = runSplash();
        // No dialog means neither pass reported too little space.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(app.getAssets().list("gatha"), sortedNames(new File(CommonProperties.GATHA_AUDIO_PATH)));
        shadowOf(splash).getNextStartedActivity(); // Home's start, so that the next run waits for its own

        // Just over 7 MB is room for the 6 pirith files.
        LoadingActivity.clearDir(new File(CommonProperties.PIRITH_AUDIO_PATH));
        LoadingActivity.clearDir(new File(CommonProperties.GATHA_AUDIO_PATH));
        // 7 << 20 is 7,340,032 bytes plus one block; with both folders empty, this is all the
        // pirith pass sees.
        FillingStatFs.capacity = (7 << 20) + ShadowStatFs.BLOCK_SIZE;
        runSplash();
        assertArrayEquals(app.getAssets().list("pirith"), sortedNames(new File(CommonProperties.PIRITH_AUDIO_PATH)));
    }

    @Test
    public void tooLittleSpaceShowsError003AndOkOpensHome() throws Exception {
        // No free and no available blocks, so the first space check fails.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 0, 0);
        LoadingActivity splash = runSplash();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Error : 003 - Insufficient space"));
        // Each call removes the intent it returns, so the loop drains the queue and only the start
        // caused by OK is left.
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // drop the start sent when the copy passes end
        }
        // The positive button closes the dialog and leads to the home screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storageIsExternalOnlyWhenMounted() {
        // A mounted external storage sets IS_INTERNAL_STORAGE to false and places both folders
        // under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CommonProperties(app);
        assertFalse(CommonProperties.IS_INTERNAL_STORAGE);
        assertEquals(Environment.getExternalStorageDirectory() + "/com.bravetor.pirith.Pirith", CommonProperties.PIRITH_AUDIO_PATH);
        assertEquals(Environment.getExternalStorageDirectory() + "/com.bravetor.pirith.Gatha", CommonProperties.GATHA_AUDIO_PATH);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new CommonProperties(app);
        assertTrue(CommonProperties.IS_INTERNAL_STORAGE);
        assertEquals(app.getFilesDir() + "/com.bravetor.pirith.Pirith", CommonProperties.PIRITH_AUDIO_PATH);
        assertEquals(app.getFilesDir(), CommonProperties.FOLDER_PATH);

        // 1,000,000 free 4096-byte blocks: past the int range in bytes, 3906 whole MiB.
        ShadowStatFs.registerStats(app.getFilesDir(), 2000000, 1000000, 1000000);
        // 4,096,000,000 / 1,048,576 is 3906.25, so the whole MiB count is 3906.
        assertEquals(3906, CommonProperties.getAvailableSpace(app.getFilesDir()));
    }

    @Test
    public void screenSizePicksTheSplashOrientation() {
        // Only xlarge gives landscape, while isScreenLarge is true for both large and xlarge.
        String[][] cases = {{"small", "portrait"}, {"normal", "portrait"}, {"large", "portrait"}, {"xlarge", "landscape"}};
        for (String[] c : cases) {
            // The qualifier is applied before the splash is built, so each activity sees the
            // configuration for its own case.
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], CommonProperties.getScreenSize(app));
            assertEquals(c[0].endsWith("large"), CommonProperties.isScreenLarge(app));
            LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
            assertEquals(c[1].equals("landscape") ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());
        }
    }
}
