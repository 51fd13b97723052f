/*
 * Shows a frame animation chosen for the device's screen size class. Once the animation reaches
 * its last frame, a background thread copies the bundled pirith and gatha audio assets to storage,
 * then opens HomeActivity. onCreate picks the animation and orientation, and checkIfAnimationDone
 * polls on the main thread. The worker runs copyAssets, then copyGathaAssets, in that order. A
 * copy is skipped when its target folder already holds exactly the asset folder's file names. The
 * worker reports errors as dialogs through myHandler and signals the end through
 * finishedHandler_copyAssets.
 */
package com.bravetor.pirith;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class LoadingActivity extends Activity {
	/**
	 * Set only by whichever screen-size branch of onCreate matches; both the posted start runnable
	 * and the polling read it.
	 */
	AnimationDrawable frameAnimation;
	/**
	 * Stored in onCreate so myHandler can build its error dialogs on this activity.
	 */
	Context context;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		// The instance is not kept; everything after this goes through CommonProperties' static
		// members.
		new CommonProperties(LoadingActivity.this);
		context = this;

		final TextView txt = (TextView) findViewById(R.id.textView1);
		Typeface font = Typeface.createFromAsset(getAssets(), "SANDARU_NORMAL3_0.TTF");
		txt.setTypeface(font);

		// Only these four size strings pick an animation; for any other result, no animation
		// starts, polling never begins and no copy runs.
		if (CommonProperties.getScreenSize(LoadingActivity.this).equalsIgnoreCase("normal") 
				|| CommonProperties.getScreenSize(LoadingActivity.this).equalsIgnoreCase("unknown")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ImageView img = (ImageView) findViewById(R.id.imageView3);
			img.setBackgroundResource(R.drawable.loading_animation_cont_loading);
			frameAnimation = (AnimationDrawable) img.getBackground();

			// Posted so start runs on the UI thread after the current pass, once the view is
			// attached.
			img.post(new Runnable() {
				public void run() {
					frameAnimation.start();
				}
			});
			// Polling starts now, alongside the posted start, and carries on until the last frame
			// shows.
			checkIfAnimationDone(frameAnimation);
		} else if (CommonProperties.getScreenSize(LoadingActivity.this).equalsIgnoreCase("small")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ImageView img = (ImageView) findViewById(R.id.imageView3);
			img.setBackgroundResource(R.drawable.loading_animation_small_cont_loading);
			frameAnimation = (AnimationDrawable) img.getBackground();

			img.post(new Runnable() {
				public void run() {
					frameAnimation.start();
				}
			});
			checkIfAnimationDone(frameAnimation);
		} else if (CommonProperties.getScreenSize(LoadingActivity.this).equalsIgnoreCase("large")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ImageView img = (ImageView) findViewById(R.id.imageView3);
			img.setBackgroundResource(R.drawable.loading_animation_large_cont_loading);
			frameAnimation = (AnimationDrawable) img.getBackground();

			img.post(new Runnable() {
				public void run() {
					frameAnimation.start();
				}
			});
			checkIfAnimationDone(frameAnimation);
		} else if (CommonProperties.getScreenSize(LoadingActivity.this).equalsIgnoreCase("xlarge")) {
			// Only the xlarge class is locked to landscape; every other branch locks to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ImageView img = (ImageView) findViewById(R.id.imageView3);
			img.setBackgroundResource(R.drawable.loading_animation_xlarge_cont_loading);
			frameAnimation = (AnimationDrawable) img.getBackground();

			img.post(new Runnable() {
				public void run() {
					frameAnimation.start();
				}
			});
			checkIfAnimationDone(frameAnimation);
		}
	}

	/**
	 * Re-posts itself every 200 ms until the drawable's current frame is the same Drawable object
	 * as its last frame. Each call makes a new Handler on the calling thread, which here is always
	 * the main thread.
	 */
	private void checkIfAnimationDone(final AnimationDrawable anim){
		int timeBetweenChecks = 200;
		Handler h = new Handler();
		h.postDelayed(new Runnable(){
			public void run(){
				if (anim.getCurrent() == anim.getFrame(anim.getNumberOfFrames() - 1)){
					// Copying runs off the main thread. The animation is stopped and the finish
					// message is sent only after both copy methods return, even if they reported
					// errors.
					new Thread(new Runnable() {
						public void run() {
							copyAssets();
							copyGathaAssets();
							anim.stop();
							// Error messages from the copy methods were queued earlier on the same
							// main looper, so their dialogs appear before HomeActivity starts.
							finishedHandler_copyAssets.sendEmptyMessage(0);
						}
					}).start();
				}
				else{
					checkIfAnimationDone(anim);
				}
			}
		}, timeBetweenChecks);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * although the worker thread sends the message.
	 */
	private  Handler finishedHandler_copyAssets = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(LoadingActivity.this,HomeActivity.class);
			// This activity is not finished, so it stays beneath HomeActivity in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
	};

	/**
	 * Only file names are compared, not sizes or contents. Any difference, including an extra file
	 * in the folder, deletes the folder and recopies every asset.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();		
		String[] files = null;
		File folder = new File(CommonProperties.PIRITH_AUDIO_PATH);
		boolean isFilesExist = false;

		try {
			files = assetManager.list("pirith");

			if (folder.exists()) {
				File[] folderFiles = folder.listFiles();
				// An existing but empty folder gives a zero-length array and falls to the else
				// branch, so copying goes ahead.
				String[] filesFolderNames = new String[folderFiles.length];

				if (filesFolderNames.length > 0) {
					int i = 0;
					for (File f : folderFiles) {
						filesFolderNames[i] = f.getName();
						i++;
					}

					Arrays.sort(files);
					Arrays.sort(filesFolderNames);

					// For example, assets {a.mp3, b.mp3} and folder {b.mp3, a.mp3} match after
					// sorting, but {a.mp3} and {a.mp3, c.mp3} do not.
					isFilesExist = Arrays.equals(files, filesFolderNames);
				}
				else {
					isFilesExist = false;
				}
			}

		} catch (IOException e) {
			showErrorMsg("Error : 001 - Cannot copy audio files.\nPlease re-install your application.");
		}

		if (!isFilesExist) {
			try {
				InputStream in = null;
				OutputStream out = null;
				boolean success = false;

				if (!folder.exists()) {
					// mkdir creates only the last path element. If it fails, error 002 is
					// reported once and nothing is written.
					success = folder.mkdir();
				}
				else {
					// clearDir removes the folder itself, so mkdir must recreate it before
					// anything is written.
					clearDir(folder);
					success = folder.mkdir();
				}

				long totalSize = 0;
				int noOfCopiedFiles = 0;
				// Measured once before the loop and not refreshed as files are written.
				long availableSpace = CommonProperties.getAvailableSpace(CommonProperties.FOLDER_PATH);

				for (String filename : files) {
					in = assetManager.open("pirith/" + filename);

					// Space is counted in whole MB, rounded down plus one. For example, a
					// 2,621,440-byte file counts as 2 + 1 = 3. The running total is checked
					// against the space available before the first file.
					long size = in.available() / 1048576;
					totalSize = totalSize + size + 1;

					// The test is strict: a total equal to the available space stops with error
					// 003 and keeps the files already copied.
					if (availableSpace > totalSize) {

						// When mkdir failed, nothing is written and the loop ends at the first
						// file.
						if (success) {
							out = new FileOutputStream(CommonProperties.PIRITH_AUDIO_PATH + "/" + filename);
							copyFile(in, out);
							in.close();
							out.flush();
							out.close();
							noOfCopiedFiles++;
						}
						else {
							in.close();
							showErrorMsg("Error : 002 - Cannot copy audio files.");
							break;
						}
					}
					else {
						in.close();
						showErrorMsg("Error : 003 - Insufficient space in your device storage.\n" + noOfCopiedFiles + "/"
								+ files.length + " copied succesfully.");
						break;
					}
				}
			} catch (IOException e) {
				showErrorMsg("Error : 004 - Cannot copy audio files.");
			}
		}
	}

	/**
	 * Follows the same steps and error codes as copyAssets, using the gatha asset folder and
	 * GATHA_AUDIO_PATH instead.
	 */
	private void copyGathaAssets() {
		AssetManager assetManager = getAssets();		
		String[] files = null;
		File folder = new File(CommonProperties.GATHA_AUDIO_PATH);
		boolean isFilesExist = false;

		try {
			files = assetManager.list("gatha");

			if (folder.exists()) {
				File[] folderFiles = folder.listFiles();
				String[] filesFolderNames = new String[folderFiles.length];

				if (filesFolderNames.length > 0) {
					int i = 0;
					for (File f : folderFiles) {
						filesFolderNames[i] = f.getName();
						i++;
					}

					Arrays.sort(files);
					Arrays.sort(filesFolderNames);

					isFilesExist = Arrays.equals(files, filesFolderNames);
				}
				else {
					isFilesExist = false;
				}
			}

		} catch (IOException e) {
			showErrorMsg("Error : 001 - Cannot copy audio files.\nPlease re-install your application.");
		}

		if (!isFilesExist) {
			try {
				InputStream in = null;
				OutputStream out = null;
				boolean success = false;

				if (!folder.exists()) {
					success = folder.mkdir();
				}
				else {
					clearDir(folder);
					success = folder.mkdir();
				}

				long totalSize = 0;
				int noOfCopiedFiles = 0;
				// Read after copyAssets has returned, so it already reflects space taken by the
				// pirith files.
				long availableSpace = CommonProperties.getAvailableSpace(CommonProperties.FOLDER_PATH);

				for (String filename : files) {
					in = assetManager.open("gatha/" + filename);

					long size = in.available() / 1048576;
					totalSize = totalSize + size + 1;

					if (availableSpace > totalSize) {

						if (success) {
							out = new FileOutputStream(CommonProperties.GATHA_AUDIO_PATH + "/" + filename);
							copyFile(in, out);
							in.close();
							out.flush();
							out.close();
							noOfCopiedFiles++;
						}
						else {
							in.close();
							showErrorMsg("Error : 002 - Cannot copy audio files.");
							break;
						}
					}
					else {
						in.close();
						showErrorMsg("Error : 003 - Insufficient space in your device storage.\n" + noOfCopiedFiles + "/"
								+ files.length + " copied succesfully.");
						break;
					}
				}
			} catch (IOException e) {
				showErrorMsg("Error : 004 - Cannot copy audio files.");
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; the caller flushes and closes both
	 * streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Deletes only direct children, then the folder. File.delete fails on a non-empty directory,
	 * so a non-empty subfolder leaves the folder in place, and a later mkdir then returns false.
	 */
	public static void clearDir(File cacheDir) {
		File[] files = cacheDir.listFiles();
		for (File f : files) {
			f.delete();
		}
		cacheDir.delete();
	}

	/**
	 * Can be called from the worker thread: the text goes in a Bundle under the key message to
	 * myHandler, which shows it on the main thread.
	 */
	private void showErrorMsg(String msg) {
		Message msgObj = myHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("message", msg);
		msgObj.setData(bundle);
		myHandler.sendMessage(msgObj);
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String aResponse = msg.getData().getString("message");
			// Messages without a message entry are ignored.
			if (aResponse != null) {
				final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(aResponse);
				// Each dismissed dialog, like the start sent once copying finishes, brings
				// HomeActivity to the front and starts it only when none is running.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

						Intent intent = new Intent(LoadingActivity.this,HomeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				});
				alertDialog.show();
			}
		}
	};
}
