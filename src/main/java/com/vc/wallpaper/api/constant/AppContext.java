/*
 * Each getClientContext call wraps the app's private "client_context" preferences in a new
 * instance, so every instance sees the same stored values. setClientContext stores the uid and
 * tokens together, and the getters return 0, "" or false for absent keys. logout clears the whole
 * file, including flags saved with saveToSharePref.
 */
package com.vc.wallpaper.api.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.vc.wallpaper.ui.app.WallpaperApplication;

/**
 * The client's session (uid and tokens) and the account flags, kept in SharedPreferences so that a
 * later launch finds them.
 */
public class AppContext {

	private final SharedPreferences mPref;

	private AppContext(SharedPreferences pref) {
		mPref = pref;
	}

	public static AppContext getClientContext() {
		return new AppContext(WallpaperApplication.getInstance().getSharedPreferences("client_context",
				Context.MODE_PRIVATE));
	}

	public static void setClientContext(int uid, String atoken, String rtoken, String stime) {
		// commit writes synchronously, so a request made right after this call already sends the
		// new tokens.
		getClientContext().mPref.edit().putInt("uid", uid).putString("atoken", atoken)
				.putString("rtoken", rtoken).putString("stime", stime).commit();
	}

	public int getUid() {
		return mPref.getInt("uid", 0);
	}

	public String getAtoken() {
		return mPref.getString("atoken", "");
	}

	public String getRtoken() {
		return mPref.getString("rtoken", "");
	}

	/** Forgets the session and the bound account. */
	public void logout() {
		mPref.edit().clear().commit();
	}

	public void saveToSharePref(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public void saveToSharePref(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public boolean getBooleanToSharePref(String key) {
		return mPref.getBoolean(key, false);
	}

	public String getStrToSharePref(String key) {
		return mPref.getString(key, "");
	}
}
