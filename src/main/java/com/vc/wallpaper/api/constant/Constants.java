package com.vc.wallpaper.api.constant;

public class Constants {

	/** The distribution channel; WallpaperApplication replaces it with the manifest's UMENG_CHANNEL. */
	public static String CHANNEL = "default";
}
