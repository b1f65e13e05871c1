/*
 * Shows toasts through static calls: all three public show methods end in show, which cancels the
 * toast held in the static field before making and showing a new one, so that field only ever
 * refers to the latest toast.
 */
package com.vc.wallpaper.ui.helper;

import android.content.Context;
import android.widget.Toast;

import com.vc.wallpaper.ui.app.WallpaperApplication;

/**
 * One toast at a time: a new one replaces the one showing.
 */
public class ToastHelper {

	private static Toast mToast;

	public static void showShortToast(int resId) {
		showShortToast(WallpaperApplication.getInstance().getString(resId));
	}

	public static void showShortToast(String text) {
		show(WallpaperApplication.getInstance(), text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	private static void show(Context context, String text, int duration) {
		// This clears mToast first, so a toast still on screen is dismissed before its replacement
		// appears.
		cancelToast();
		mToast = Toast.makeText(context, text, duration);
		mToast.show();
	}
}
