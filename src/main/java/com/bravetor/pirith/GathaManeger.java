/*
 * Re-reads the folder on every getPlayList call, so files added after construction appear in the
 * next list.
 */
package com.bravetor.pirith;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Builds the gatha play list from the files copied into CommonProperties.GATHA_AUDIO_PATH.
 */
public class GathaManeger {
	/** The list is read from the static storage path, so the activity is not kept. */
	public GathaManeger(Activity activity) {
	}

	/**
	 * One map per file, in name order, with the file's path under "gathaPath". An absent or
	 * empty folder gives an empty list.
	 */
	public ArrayList<HashMap<String, String>> getPlayList() {
		ArrayList<HashMap<String, String>> gathaList = new ArrayList<HashMap<String, String>>();
		File[] files = new File(CommonProperties.GATHA_AUDIO_PATH).listFiles();
		if (files != null) {
			// File sorts by pathname, so within one folder the positions follow the file names.
			Arrays.sort(files);
			for (File file : files) {
				// Each file gets its own one-entry map, so changing one entry leaves the others as
				// they are.
				HashMap<String, String> gatha = new HashMap<String, String>();
				gatha.put("gathaPath", file.getPath());
				gathaList.add(gatha);
			}
		}
		return gathaList;
	}
}
