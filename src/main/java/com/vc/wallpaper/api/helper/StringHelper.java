package com.vc.wallpaper.api.helper;

public class StringHelper {

	/**
	 * True when the server's dotted version is newer than the current one, compared number by number:
	 * "1.0.9" against "1.0.10" is true, "1.1" against "1.1.0" is false.
	 */
	public static boolean compareVersion(String current, String server) {
		String[] cur = current.trim().split("\\.");
		String[] ser = server.trim().split("\\.");
		for (int i = 0; i < Math.max(cur.length, ser.length); i++) {
			int c = i < cur.length ? Integer.parseInt(cur[i]) : 0;
			int s = i < ser.length ? Integer.parseInt(ser[i]) : 0;
			if (c != s) {
				return s > c;
			}
		}
		return false;
	}

	/** True when the account is a phone number: digits only. */
	public static boolean isNO(String account) {
		return account != null && account.matches("[0-9]+");
	}
}
