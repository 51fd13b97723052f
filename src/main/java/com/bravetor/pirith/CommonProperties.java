/*
 * Decides where the app's two audio folders live and offers a few small device queries. Building
 * an instance fills the four static fields. When external storage is mounted, both folder paths
 * sit under the external storage root. Otherwise they sit under the app's private files directory
 * and IS_INTERNAL_STORAGE is set, which GathaActivity reads to decide how to hand a file to the
 * media player. The static helpers report the screen size class and the free space under a path.
 */
package com.bravetor.pirith;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class CommonProperties {
    /**
     * Becomes true only when the constructor falls back to the files directory; until a
     * constructor runs, it stays false and the path strings stay empty.
     */
    public static Boolean IS_INTERNAL_STORAGE = false;
    public static String PIRITH_AUDIO_PATH = "";
    public static String GATHA_AUDIO_PATH = "";
    public static File FOLDER_PATH=null;
    public CommonProperties(Context context)
    {
        // Any exception while resolving the directories is swallowed, so the static fields keep
        // whatever values they held before the call.
        try {


                if(isSdPresent())
                {
                    GATHA_AUDIO_PATH=Environment.getExternalStorageDirectory()+"/com.bravetor.pirith.Gatha";
                    PIRITH_AUDIO_PATH=Environment.getExternalStorageDirectory()+"/com.bravetor.pirith.Pirith";
                    IS_INTERNAL_STORAGE=false;
                    FOLDER_PATH=Environment.getExternalStorageDirectory();
                }
                else
                {
                    GATHA_AUDIO_PATH=context.getFilesDir()+"/com.bravetor.pirith.Gatha";
                    PIRITH_AUDIO_PATH=context.getFilesDir()+"/com.bravetor.pirith.Pirith";
                    IS_INTERNAL_STORAGE=true;
                    FOLDER_PATH=context.getFilesDir();
                }


        }
        catch(Exception ex)
        {

        }


    }

    public static boolean isScreenLarge(Context context) {
        // Masking screenLayout keeps only the size bits, so other layout flags in the same int
        // can't disturb the comparison.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
    public static String getScreenSize(Context con)
    {
        int screenSize = con.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        String scrnSize;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                scrnSize = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                scrnSize = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                scrnSize = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                scrnSize = "xlarge";
                break;
            default:
                scrnSize = "unknown";
        }
        return scrnSize;
    }

    public static boolean isSdPresent()
    {

        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    public static long getAvailableSpace(File f) {
        StatFs stat = new StatFs(f.getPath());
        long bytesAvailable;
        long megAvailable;
                // Both factors are widened to long before multiplying so large volumes don't
                // overflow int arithmetic; for example 4096-byte blocks times 25,600 free blocks
                // is 104,857,600 bytes, which divides to 100, and the integer division drops any
                // partial megabyte.
                bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();

                megAvailable = bytesAvailable / 1048576;

        return megAvailable;

    }
}
