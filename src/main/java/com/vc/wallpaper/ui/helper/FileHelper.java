package com.vc.wallpaper.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileHelper {

	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/** Downloaded wallpapers, the saved background and new releases go here. */
	public static final String SAVE_FILE_PATH_DIRECTORY = SDCARD_PATH + "/wallpaper/download";

	public static InputStream getImageStream(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(6 * 1000);
		conn.setReadTimeout(20 * 1000);
		return conn.getInputStream();
	}

	/** Writes the bitmap as JPEG at the given quality, making the folders it needs. */
	public static void writeBitmap(Bitmap bitmap, String path, int quality) throws Exception {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
	}

	/** Saves the background; nothing when there is none. */
	public static void writeBackground(Bitmap bitmap, String path, int quality) {
		if (bitmap != null) {
			try {
				writeBitmap(bitmap, path, quality);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The bitmap at path, or null when there is none. */
	public static Bitmap readBitmap(String path) {
		return isFileExist(path) ? BitmapFactory.decodeFile(path) : null;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}
}
