/*
 * Downloads an APK on the AsyncTask thread pool and, back on the main thread, opens the system
 * installer for it.
 */
package com.vc.wallpaper.api.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.vc.wallpaper.ui.app.WallpaperApplication;
import com.vc.wallpaper.ui.helper.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads a new release into the download folder and asks the system to install it.
 */
public class UpgradeHelper {

	public void getApk(final String url, final String version) {
		new AsyncTask<Void, Void, File>() {

			@Override
			protected File doInBackground(Void... params) {
				try {
					// The file is named after the version, so "2.1" becomes wallpaper_2.1.apk;
					// mkdirs creates the folder when it is missing.
					File apk = new File(FileHelper.SAVE_FILE_PATH_DIRECTORY, "wallpaper_" + version + ".apk");
					apk.getParentFile().mkdirs();
					InputStream in = FileHelper.getImageStream(url);
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					return apk;
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure returns null, and onPostExecute then does nothing, with no
					// message shown to the user.
					return null;
				}
			}

			@Override
			protected void onPostExecute(File apk) {
				if (apk != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// NEW_TASK is required because the activity is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					WallpaperApplication.getInstance().startActivity(intent);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
