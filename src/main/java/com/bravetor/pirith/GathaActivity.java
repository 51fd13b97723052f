/*
 * Shows one heading and content pair from two parallel string arrays, lets the user step through
 * them, and plays audio for the few entries that have it. The start index comes from the intent.
 * After every move the index is written to shared preferences under current_index, and the back,
 * forward and play handlers each reread it from there. Back and forward change the index, update
 * the text, pause the player and recolour or disable the buttons at either end. Play uses
 * nextBackClicked and btnPlayClicked to choose between pausing, loading a fresh file through
 * playGatha, or resuming.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GathaActivity extends Activity  implements MediaPlayer.OnCompletionListener  {
    TextView tv1,tv2;
    String[] heading_array,content_array;
    /**
     * Extra key under which callers pass the list position to open.
     */
    public static final String KEY_SELECTED_INDEX = "com.bravetor.pirith.gatha_activity.selected_index";

    public static int NO_OF_ARRAY_ELEMENTS=0;
    /**
     * Static, so it outlives the activity while the process lives; an intent without the extra
     * reopens the last index used.
     */
    public static int SELECTED_INDEX=0;
    Button btnback,btnForward;
    SharedPreferences prefs;
    private ImageButton btnPlay;
    private ArrayList<HashMap<String, String>> gathaList = new ArrayList<HashMap<String, String>>();
    private GathaManeger gathaManager;
    private Utilities utils;
    /**
     * Set by back and forward so that the next play press loads the newly shown entry instead of
     * resuming the old one.
     */
    private boolean nextBackClicked=false;
    /**
     * Counts play presses since the last back or forward; a value above one means the player
     * already holds a file that can be resumed.
     */
    private int btnPlayClicked=0;
    private MediaPlayer mpGatha;
    Activity currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gatha);

        Intent intObj=getIntent();
        SELECTED_INDEX = intObj.getIntExtra(KEY_SELECTED_INDEX,SELECTED_INDEX);

        heading_array = getResources().getStringArray(R.array.gatha_category_heading);
        content_array = getResources().getStringArray(R.array.gatha_category_content);

        TextView tv = (TextView)findViewById(R.id.textView1);
        tv1 = (TextView)findViewById(R.id.textView2);
        tv2 = (TextView)findViewById(R.id.textView3);
        btnback=(Button)findViewById(R.id.button1);
        btnForward=(Button)findViewById(R.id.button2);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        NO_OF_ARRAY_ELEMENTS=heading_array.length;
        btnPlay=(ImageButton)findViewById(R.id.btnPlay);
        currentActivity=GathaActivity.this;
        mpGatha=new MediaPlayer();
        gathaManager=new GathaManeger(currentActivity);
        utils= new Utilities();
        mpGatha.setOnCompletionListener(this);
        // The play list is read once here, and playGatha looks up slots 0 to 7 in it by position.
        gathaList=gathaManager.getPlayList();
        enablePlayButton(SELECTED_INDEX);
        // In each branch a button at an end of the range is disabled and drawn yellow, any other
        // button is enabled and drawn orange, and the index is saved so the handlers can reread
        // it.
        if(SELECTED_INDEX==NO_OF_ARRAY_ELEMENTS-1)
        {
            btnback.setEnabled(true);
            btnForward.setEnabled(false);
            btnback.setBackgroundColor(Color.rgb(245, 130, 50));

            btnForward.setBackgroundColor(Color.rgb(252, 224, 16));
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("current_index", SELECTED_INDEX);
            editor.commit();
        }
        else if(SELECTED_INDEX==0)
        {
            btnback.setEnabled(false);
            btnForward.setEnabled(true);
            btnback.setBackgroundColor(Color.rgb(252, 224, 16));

            btnForward.setBackgroundColor(Color.rgb(245, 130, 50));
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("current_index", SELECTED_INDEX);
            editor.commit();
        }
        else
        {
            btnback.setEnabled(true);
            btnForward.setEnabled(true);
            btnback.setBackgroundColor(Color.rgb(245, 130, 50));

            btnForward.setBackgroundColor(Color.rgb(245, 130, 50));
            SharedPreferences.Editor editor=prefs.edit();
            editor.putInt("current_index", SELECTED_INDEX);
            editor.commit();
        }

        tv1.setText(heading_array[SELECTED_INDEX]);
        tv2.setText(content_array[SELECTED_INDEX]);

        Typeface font = Typeface.createFromAsset(getAssets(), "SANDARU_NORMAL3_0.TTF");
        btnForward.setTypeface(font);
        btnback.setTypeface(font);
        tv.setTypeface(font);
        tv1.setTypeface(font);
        tv2.setTypeface(font);

        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                nextBackClicked=true;
                btnPlayClicked=0;
                // Reading the saved index keeps the handler in step with what was last stored;
                // there is no lower-bound check because the back button is disabled at index 0.
                SELECTED_INDEX = prefs.getInt("current_index", 0);
                SELECTED_INDEX=SELECTED_INDEX-1;
                tv1.setText(heading_array[SELECTED_INDEX]);
                tv2.setText(content_array[SELECTED_INDEX]);
                mpGatha.pause();
                btnPlay.setImageResource(R.drawable.btn_play);


                enablePlayButton(SELECTED_INDEX);
                if(SELECTED_INDEX==0)
                {
                    btnback.setEnabled(false);
                    btnForward.setEnabled(true);
                    btnback.setBackgroundColor(Color.rgb(252, 224, 16));

                    btnForward.setBackgroundColor(Color.rgb(245, 130, 50));
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("current_index", SELECTED_INDEX);
                    editor.commit();
                }
                else
                {
                    btnback.setEnabled(true);
                    btnForward.setEnabled(true);
                    btnback.setBackgroundColor(Color.rgb(245, 130, 50));

                    btnForward.setBackgroundColor(Color.rgb(245, 130, 50));
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("current_index", SELECTED_INDEX);
                    editor.commit();
                }


            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                nextBackClicked=true;
                btnPlayClicked=0;
                SELECTED_INDEX = prefs.getInt("current_index", 0);
                // There is no upper-bound check here; the handler relies on the forward button
                // being disabled at the last index.
                SELECTED_INDEX=SELECTED_INDEX+1;
                tv1.setText(heading_array[SELECTED_INDEX]);
                tv2.setText(content_array[SELECTED_INDEX]);
                mpGatha.pause();
                btnPlay.setImageResource(R.drawable.btn_play);
                enablePlayButton(SELECTED_INDEX);
                if(SELECTED_INDEX==NO_OF_ARRAY_ELEMENTS-1)
                {
                    btnback.setEnabled(true);
                    btnForward.setEnabled(false);
                    btnback.setBackgroundColor(Color.rgb(245, 130, 50));

                    btnForward.setBackgroundColor(Color.rgb(252, 224, 16));
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("current_index", SELECTED_INDEX);
                    editor.commit();
                }
                else
                {
                    btnback.setEnabled(true);
                    btnForward.setEnabled(true);
                    btnback.setBackgroundColor(Color.rgb(245, 130, 50));

                    btnForward.setBackgroundColor(Color.rgb(245, 130, 50));
                    SharedPreferences.Editor editor=prefs.edit();
                    editor.putInt("current_index", SELECTED_INDEX);
                    editor.commit();
                }


            }
        });


        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                btnPlayClicked=btnPlayClicked+1;
                // check for already playing
                boolean mediaPlayerIsNotNull=mpGatha!=null;
                boolean nextBackIsClicked=nextBackClicked;
                boolean btnPlayIsClicked=btnPlayClicked>1;
                // The branches run in this order: a playing player is paused; after back or
                // forward the shown entry is loaded; on the first press, start is called and then
                // the entry is loaded; on later presses the paused file resumes. For example,
                // after back the first press gives a count of 1 and takes the second branch, the
                // next press pauses at 2, and the one after gives 3 and resumes.
                if( mpGatha.isPlaying())
                {
                    if(mpGatha!=null){
                        mpGatha.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                }else if((mediaPlayerIsNotNull & nextBackIsClicked))
                {
                    // Cleared before loading so that the following presses fall into the pause and
                    // resume branches.
                    nextBackClicked=false;
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    SELECTED_INDEX = prefs.getInt("current_index", 0);
                    // Only emptiness is checked here; playGatha then picks a fixed slot by
                    // position.
                    if (gathaList.size() > 0) {
                        playGatha(SELECTED_INDEX);
                    } else {
                        Toast.makeText(currentActivity,
                                "No audio files to play !!!", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                else if (mediaPlayerIsNotNull & (!btnPlayIsClicked) & (!nextBackIsClicked))
                {
                    mpGatha.start();

                    // setting Button image to pause
                    btnPlay.setImageResource(R.drawable.btn_pause);
                    SELECTED_INDEX = prefs.getInt("current_index", 0);
                    if (gathaList.size() > 0) {
                        playGatha(SELECTED_INDEX);
                    } else {
                        Toast.makeText(
                                currentActivity,
                                "No audio files to play !!!",
                                Toast.LENGTH_LONG).show();
                    }

                }else if((mediaPlayerIsNotNull & (!nextBackIsClicked) & btnPlayIsClicked))
                {
                    mpGatha.start();
                    // Changing button image to pause button
                    btnPlay.setImageResource(R.drawable.btn_pause);
                }


            }
        });


    }
        /**
         * Turns a list position into a play list slot and plays that file from the start.
         * Positions 0, 4, 5 and 6 map to slots 0 to 3 in order, and positions 46, 43, 42 and 41
         * map to slots 4 to 7. Any other position keeps slot 0. For example, position 42 loads the
         * gathaPath of slot 6.
         */
        public void playGatha(int selectedGathaIndex) {

                // maps the list position to the index in the gatha play list
                int actualGathaIndex = 0;
                if(selectedGathaIndex==0)
                {
                    actualGathaIndex=0;
                }else if(selectedGathaIndex==4)
                {
                    actualGathaIndex=1;
                }else if(selectedGathaIndex==5)
                {
                    actualGathaIndex=2;
                }else if(selectedGathaIndex==6)
                {
                    actualGathaIndex=3;
                }else if(selectedGathaIndex==46)
                {
                    actualGathaIndex=4;
                }else if(selectedGathaIndex==43)
                {
                    actualGathaIndex=5;
                }else if(selectedGathaIndex==42)
                {
                    actualGathaIndex=6;
                }else if(selectedGathaIndex==41)
                {
                    actualGathaIndex=7;
                }


                // play selected song
                try {
                    // reset returns the player to idle, so a new data source can be set whatever
                    // state it was left in.
                    mpGatha.reset();
                    // Files in the private directory are opened by this process and handed over as
                    // a descriptor, while external paths go in as strings. The stream can be
                    // closed once setDataSource returns.
                    if(CommonProperties.IS_INTERNAL_STORAGE) {
                        FileInputStream inputStream;
                        inputStream = new FileInputStream(gathaList
                                .get(actualGathaIndex).get("gathaPath"));
                        mpGatha.setDataSource(inputStream.getFD());
                        inputStream.close();
                    }else
                        {
                            mpGatha.setDataSource(gathaList
                                    .get(actualGathaIndex).get("gathaPath"));
                        }
                    // prepare is synchronous, so the calling UI thread waits until the file is
                    // ready.
                    mpGatha.prepare();
                    mpGatha.start();
                    btnPlay.setImageResource(R.drawable.btn_pause);
                } catch (IllegalArgumentException e) {
                    // Failures are logged and the play image is shown again; the player stays in
                    // whatever state the failing call left it.
                    e.printStackTrace();
                    btnPlay.setImageResource(R.drawable.btn_play);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    btnPlay.setImageResource(R.drawable.btn_play);
                } catch (IOException e) {
                    e.printStackTrace();
                    btnPlay.setImageResource(R.drawable.btn_play);
                }


        }
    /**
     * Shows the play button only for the eight positions that the list marks with an audio icon
     * and that playGatha maps; every other position hides it.
     */
    private void enablePlayButton(int index)
    {
        if (index==0 || index==4 || index==5 ||index==6 || index==41 ||index==42|| index==43 ||index==46)
        {
            btnPlay.setVisibility(View.VISIBLE);
        }
        else
        {
            btnPlay.setVisibility(View.GONE);
        }
    }
    @Override
    public void onCompletion(MediaPlayer arg0) {

                   // Only the image is reset and btnPlayClicked keeps its value. Unless back or
                   // forward is pressed first, the next press takes the resume branch, and start
                   // replays the finished file.
                   btnPlay.setImageResource(R.drawable.btn_play);

    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release comes after the superclass call and frees the native player; no MediaPlayer call
        // is valid on it afterwards.
        mpGatha.release();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
