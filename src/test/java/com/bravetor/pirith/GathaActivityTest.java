/*
 * Drives GathaActivity under Robolectric's shadow media player. It checks stepping through the
 * entries and the enabled state and colour of both buttons. It also checks the index saved in
 * default shared preferences and which gatha file play loads. The setup mounts external storage
 * before it builds CommonProperties, so the audio paths lead to the external folders. It also
 * records every new player, so a test can read that player's data source. press idles the main
 * looper after each click, so posted work runs before the asserts.
 */
package com.bravetor.pirith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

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
public class GathaActivityTest {
    /**
     * Expected button backgrounds: orange marks an enabled button and yellow a disabled one, as
     * assertShows compares.
     */
    private static final int YELLOW = Color.rgb(252, 224, 16), ORANGE = Color.rgb(245, 130, 50);
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;
    private GathaActivity reader;

    @Before
    public void answerTheMediaPlayerAsADevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built after the storage state is set, because its constructor fills the static paths
        // that both the test and the activity read.
        new CommonProperties(app);
        // Every data source reports a 10000 ms duration, so prepare succeeds on empty files.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((p, s) -> {
            player = p;
            // EMULATE has the shadow treat calls made in the wrong player state as a device would,
            // instead of ignoring them.
            s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    private void open(int index) {
        // setup runs create, start and resume, so the views and the first entry are ready on
        // return.
        reader = Robolectric.buildActivity(GathaActivity.class,
                new Intent(app, GathaActivity.class).putExtra(GathaActivity.KEY_SELECTED_INDEX, index)).setup().get();
    }

    private void press(int id) {
        reader.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShows(int index, boolean backEnabled, boolean forwardEnabled) {
        assertEquals("Gatha " + index, ((TextView) reader.findViewById(R.id.textView2)).getText().toString());
        assertEquals("Verses of gatha " + index + ".", ((TextView) reader.findViewById(R.id.textView3)).getText().toString());
        Button back = (Button) reader.findViewById(R.id.button1), forward = (Button) reader.findViewById(R.id.button2);
        assertEquals(backEnabled, back.isEnabled());
        assertEquals(forwardEnabled, forward.isEnabled());
        assertEquals(backEnabled ? ORANGE : YELLOW, ((ColorDrawable) back.getBackground()).getColor());
        assertEquals(forwardEnabled ? ORANGE : YELLOW, ((ColorDrawable) forward.getBackground()).getColor());
        // The shown entry must also be stored under "current_index"; -1 as default makes a missing
        // value fail.
        assertEquals(index, PreferenceManager.getDefaultSharedPreferences(app).getInt("current_index", -1));
    }

    @Test
    public void readerStepsThroughTheEntriesAndStopsAtTheEnds() {
        open(0);
        assertShows(0, false, true);
        press(R.id.button2);
        assertShows(1, true, true);
        press(R.id.button1);
        assertShows(0, false, true);

        // Entry 46 is the last one: back is enabled and forward is disabled.
        open(46);
        assertShows(46, true, false);
        press(R.id.button1);
        assertShows(45, true, true);
        press(R.id.button2);
        assertShows(46, true, false);
    }

    @Test
    public void playLoadsTheMappedFileThenPausesAndResumes() throws Exception {
        // Empty files under the asset names are enough, since the played file is compared by path
        // only.
        File folder = new File(CommonProperties.GATHA_AUDIO_PATH);
        folder.mkdirs();
        String[] names = app.getAssets().list("gatha");
        for (String name : names) {
            new File(folder, name).createNewFile();
        }

        open(46);
        press(R.id.btnPlay);
        // Entry 46 loads the fifth asset name, names[4].
        assertEquals(DataSource.toDataSource(new File(folder, names[4]).getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        press(R.id.btnPlay);
        assertFalse(player.isPlaying());
        press(R.id.btnPlay);
        assertTrue(player.isPlaying());
        // Resuming keeps the same data source instead of reloading it.
        assertEquals(DataSource.toDataSource(new File(folder, names[4]).getPath()), shadowOf(player).getDataSource());

        // Entry 45 has no audio, so stepping there stops playback and hides the play button.
        press(R.id.button1);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, reader.findViewById(R.id.btnPlay).getVisibility());
        press(R.id.button1);
        press(R.id.button1);
        // Two more steps back reach entry 43, which has audio again, so the button shows.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.btnPlay).getVisibility());
        press(R.id.btnPlay);
        // Entry 43 loads names[5].
        assertEquals(DataSource.toDataSource(new File(folder, names[5]).getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    @Test
    public void playWithNoAudioFilesShowsTheToast() {
        // No folder is created here, so play finds no files.
        open(0);
        press(R.id.btnPlay);
        assertEquals("No audio files to play !!!", ShadowToast.getTextOfLatestToast());
    }
}
