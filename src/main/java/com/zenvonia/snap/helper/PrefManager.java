/*
 * Records bought doodle packs as booleans in the private DoodlePacks preferences, with one key per
 * page and pack index.
 */
package com.zenvonia.snap.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which doodle packs have been bought, kept in the app's preferences.
 */
public class PrefManager {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("DoodlePacks", Context.MODE_PRIVATE);
	}

	/**
	 * Page 1, index 1 gives Pack_1_1, so each pair has its own key.
	 */
	private static String getKey(int page, int index) {
		return "Pack_" + page + "_" + index;
	}

	/**
	 * A key that was never written reads false, so every pack starts locked.
	 */
	public static boolean isDoodlesAvailable(Context context, int page, int index) {
		return getPrefs(context).getBoolean(getKey(page, index), false);
	}

	public static void setDoodlesAvailable(Context context, int page, int index) {
		// apply writes to disk in the background, but the in-memory preferences hold true at once,
		// so a picker opened right after already sees the pack as bought.
		getPrefs(context).edit().putBoolean(getKey(page, index), true).apply();
	}
}
