package com.vc.wallpaper.ui.helper;

import android.os.Build;
import android.provider.Settings;

import com.vc.wallpaper.ui.app.WallpaperApplication;

public class DeviceHelper {

	/** The device's id (ANDROID_ID). */
	public static String getUdid() {
		return Settings.Secure.getString(WallpaperApplication.getInstance().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** The app's versionName, or "" when it can't be read. */
	public static String getVersion() {
		WallpaperApplication app = WallpaperApplication.getInstance();
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** Screen height in pixels. */
	public static float getHeightDpi() {
		return WallpaperApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
	}

	/** Screen width in pixels. */
	public static float getWidthDpi() {
		return WallpaperApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/** Model and system version, for the analytics events. */
	public static String getDeviceInfo() {
		return Build.MODEL + "," + Build.VERSION.RELEASE;
	}
}
