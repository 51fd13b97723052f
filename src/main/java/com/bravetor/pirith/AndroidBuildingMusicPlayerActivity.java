/*
 * One MediaPlayer serves the whole screen. onCreate lists and sorts the folder once and wires the
 * buttons. playSong resets that player, loads and starts one file, and schedules mUpdateTimeTask
 * on mHandler. The task re-posts itself every 100 ms until it is removed. Dragging the seek bar
 * removes the task, and releasing the thumb seeks and schedules it again. The file list and the
 * pirth_category titles share one index, so both arrays are read at currentSongIndex.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Plays the pirith files copied into CommonProperties.PIRITH_AUDIO_PATH, in name order, starting
 * at the row tapped in Tab1. The seek bar and time labels follow playback through Utilities.
 */
public class AndroidBuildingMusicPlayerActivity extends Activity
        implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Intent extra that holds the start index; the rows of Tab1 put it on the intent they send,
     * and a missing extra gives index 0.
     */
    public static final String KEY_SELECTED_INDEX = "com.bravetor.pirith.play_list_activity.selected_index";
    /**
     * Step in milliseconds for the forward and backward buttons; at 3000 ms, forward goes to 8000
     * and backward goes to 0.
     */
    private static final int SEEK_TIME = 5000;

    private ImageButton btnPlay, btnNext, btnPrevious, btnForward, btnBackward;
    private SeekBar songProgressBar;
    private TextView songTitle, songCurrentDurationLabel, songTotalDurationLabel;
    private MediaPlayer mp;
    private Utilities utils;
    private final Handler mHandler = new Handler();
    /**
     * Sorted once in onCreate; the same index picks the entry in titles, so titles needs an entry
     * for every file index.
     */
    private File[] pirithFiles;
    private String[] titles;
    /**
     * Set by playSong before loading, so it moves even when the load fails; next and previous step
     * from it.
     */
    private int currentSongIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);

        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
        songTitle = (TextView) findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        songTitle.setTypeface(Typeface.createFromAsset(getAssets(), "SANDARU_NORMAL3_0.TTF"));

        mp = new MediaPlayer();
        utils = new Utilities();
        // On completion only the play icon changes; playback does not move on to the next file.
        mp.setOnCompletionListener(this);
        songProgressBar.setOnSeekBarChangeListener(this);

        titles = getResources().getStringArray(R.array.pirth_category);
        // listFiles gives null when the folder is absent or cannot be read, and the empty array
        // below keeps every length check valid.
        pirithFiles = new File(CommonProperties.PIRITH_AUDIO_PATH).listFiles();
        if (pirithFiles == null) {
            pirithFiles = new File[0];
        }
        // File sorts by pathname, and every file is in one folder, so the order is by file name;
        // the tests expect it to match the sorted asset names.
        Arrays.sort(pirithFiles);

        // The index is not checked against the number of files here; with files present it goes
        // straight to playSong.
        currentSongIndex = getIntent().getIntExtra(KEY_SELECTED_INDEX, 0);
        if (pirithFiles.length > 0) {
            playSong(currentSongIndex);
        } else {
            Toast.makeText(this, "No audio files to play !!!", Toast.LENGTH_LONG).show();
        }

        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The icon shows the action the next tap will take: pause while playing, play
                // while paused.
                if (mp.isPlaying()) {
                    mp.pause();
                    btnPlay.setImageResource(R.drawable.btn_play);
                } else {
                    mp.start();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Next stops at the last file and does not wrap; on the last index a tap does
                // nothing, as PlayerTest checks.
                if (currentSongIndex < pirithFiles.length - 1) {
                    playSong(currentSongIndex + 1);
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (currentSongIndex > 0) {
                    playSong(currentSongIndex - 1);
                }
            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The seek is clamped to the duration; at 18000 of 20000 ms the player seeks to
                // 20000, not 23000.
                mp.seekTo(Math.min(mp.getCurrentPosition() + SEEK_TIME, mp.getDuration()));
            }
        });

        btnBackward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Clamped at zero; at 2100 ms a backward tap seeks to 0.
                mp.seekTo(Math.max(mp.getCurrentPosition() - SEEK_TIME, 0));
            }
        });
    }

    /**
     * Loads and starts the file at index, as GathaActivity.playGatha does: an open descriptor for
     * the app's files dir, a path for external storage.
     */
    public void playSong(int index) {
        currentSongIndex = index;
        try {
            // reset returns the player to idle, which setDataSource needs when an earlier file was
            // loaded.
            mp.reset();
            if (CommonProperties.IS_INTERNAL_STORAGE) {
                FileInputStream inputStream = new FileInputStream(pirithFiles[index]);
                // The stream may be closed once setDataSource has returned, because the player
                // holds its own reference to the descriptor.
                mp.setDataSource(inputStream.getFD());
                inputStream.close();
            } else {
                mp.setDataSource(pirithFiles[index].getPath());
            }
            // prepare blocks until the file is ready, and start is only valid after it.
            mp.prepare();
            mp.start();
            songTitle.setText(titles[index]);
            btnPlay.setImageResource(R.drawable.btn_pause);
            songProgressBar.setProgress(0);
            // A fresh file restarts the timed refresh; the seek bar is zeroed first so it does not
            // show the old position.
            updateProgressBar();
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void updateProgressBar() {
        // Removing first keeps a single copy of the task queued, so repeated playSong calls do not
        // stack refresh loops.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /** Refreshes the time labels and the seek bar every 100 ms while the screen is open. */
    private final Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long totalDuration = mp.getDuration();
            long currentDuration = mp.getCurrentPosition();
            songTotalDurationLabel.setText(utils.milliSecondsToTimer(totalDuration));
            songCurrentDurationLabel.setText(utils.milliSecondsToTimer(currentDuration));
            // getProgressPercentage gives a whole percent; in PlayerTest, 30999 of 120000 ms gives
            // 25.
            songProgressBar.setProgress(utils.getProgressPercentage(currentDuration, totalDuration));
            // Re-posting itself keeps the loop alive until removeCallbacks stops it.
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Intentionally empty: the player only seeks when the thumb is released.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    /** Updates stop while the thumb is dragged, so they do not move it back. */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // progressToTimer turns a percent into milliseconds; 50 of a 20000 ms file gives 10000.
        mp.seekTo(utils.progressToTimer(seekBar.getProgress(), mp.getDuration()));
        updateProgressBar();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        btnPlay.setImageResource(R.drawable.btn_play);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is removed before release, so no queued run calls a released player.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.release();
    }
}
