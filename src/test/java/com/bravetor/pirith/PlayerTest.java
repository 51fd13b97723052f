/*
 * Exercises AndroidBuildingMusicPlayerActivity while the shadow media player reports 20000 ms for
 * any source. It checks the start index and the play and pause icons, and that next and previous
 * stop at the ends. It also checks the timed label and seek bar refresh, the seek buttons, the
 * seek done on releasing the thumb, and the toast for an empty folder. A separate test checks the
 * Utilities conversions with worked numbers. The pirith files are created empty under the asset
 * names, since the shadow player needs only their paths.
 */
package com.bravetor.pirith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;
    private AndroidBuildingMusicPlayerActivity screen;

    @Before
    public void answerTheMediaPlayerAsADevice() {
        // With external storage mounted, IS_INTERNAL_STORAGE is false, so playSong passes a path
        // that DataSource.toDataSource can match.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CommonProperties(app);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        // Keeps the newest player, so after a second open the asserts read the new screen's
        // player.
        ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
    }

    private void open(int index) {
        screen = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class,
                new Intent(app, AndroidBuildingMusicPlayerActivity.class)
                        .putExtra(AndroidBuildingMusicPlayerActivity.KEY_SELECTED_INDEX, index)).setup().get();
    }

    private void press(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // getCreatedFromResId gives the drawable's resource id, so the icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertPlays(File folder, String[] names, String[] titles, int index) {
        assertEquals(DataSource.toDataSource(new File(folder, names[index]).getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertEquals(titles[index], text(R.id.songTitle));
    }

    @Test
    public void playerPlaysStepsAndSeeksThroughThePirithFiles() throws Exception {
        File folder = new File(CommonProperties.PIRITH_AUDIO_PATH);
        folder.mkdirs();
        String[] names = app.getAssets().list("pirith");
        for (String name : names) {
            new File(folder, name).createNewFile();
        }
        String[] titles = app.getResources().getStringArray(R.array.pirth_category);
        int last = names.length - 1;

        open(last);
        assertPlays(folder, names, titles, last);
        assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));
        press(R.id.btnPlay);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
        press(R.id.btnPlay);
        assertTrue(player.isPlaying());
        // Next on the last index does nothing, so the same file keeps playing.
        press(R.id.btnNext);
        assertPlays(folder, names, titles, last);
        press(R.id.btnPrevious);
        assertPlays(folder, names, titles, last - 1);

        // After 2100 ms the position is 2100. The label reads "0:02", and 2100 of 20000 is 10.5
        // percent, cut to 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.songCurrentDurationLabel));
        assertEquals("0:20", text(R.id.songTotalDurationLabel));
        assertEquals(10, ((SeekBar) screen.findViewById(R.id.songProgressBar)).getProgress());
        int position = player.getCurrentPosition();
        press(R.id.btnForward);
        assertEquals(position + 5000, player.getCurrentPosition());
        press(R.id.btnBackward);
        // The first backward tap returns to the earlier position. The second would go below zero,
        // so it is clamped to 0.
        press(R.id.btnBackward);
        assertEquals(0, player.getCurrentPosition());

        SeekBar bar = (SeekBar) screen.findViewById(R.id.songProgressBar);
        // setProgress does not seek by itself; the release callback is called directly, and 50
        // percent of 20000 ms gives 10000.
        bar.setProgress(50);
        screen.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player.getCurrentPosition());

        open(0);
        assertPlays(folder, names, titles, 0);
        // Previous at index 0 does nothing.
        press(R.id.btnPrevious);
        assertPlays(folder, names, titles, 0);
        press(R.id.btnNext);
        assertPlays(folder, names, titles, 1);
    }

    @Test
    public void playerWithNoFilesShowsTheToast() {
        // No folder is created, so the listing is empty and the toast shows at once.
        open(0);
        assertEquals("No audio files to play !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utilitiesFormatTimesAndConvertProgress() {
        Utilities utils = new Utilities();
        // 3725000 ms is 1 h 2 min 5 s. Hours and minutes are not padded, but seconds are. For
        // 750999 ms, the hour part is left out and the fraction of a second is dropped.
        assertEquals("1:2:05", utils.milliSecondsToTimer(3725000));
        assertEquals("12:30", utils.milliSecondsToTimer(750999));
        // 30999 of 120000 is 25.8 percent, cut to 25.
        assertEquals(25, utils.getProgressPercentage(30999, 120000));
        // 125500 ms gives 125 whole seconds, and 50 percent of that is 62 s, or 62000 ms rather
        // than 62750.
        assertEquals(62000, utils.progressToTimer(50, 125500));
    }
}
