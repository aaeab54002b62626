/*
 * Keeps one counter per sid, under show_count_ plus the sid, in a private preferences file; an
 * unseen sid reads as 0.
 */
package jp.telteza.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sid ごとの表示リクエスト回数を SharedPreferences に保存します。
 */
public class BeadPreference {

	private static final String PREFERENCE_NAME = "jp.telteza.sdk.bead";
	private static final String KEY_SHOW_COUNT = "show_count_";

	public static int loadShowCount(Context context, String sid) {
		return getPreferences(context).getInt(KEY_SHOW_COUNT + sid, 0);
	}

	public static void saveShowCount(Context context, String sid, int count) {
		// commit writes synchronously, so the next load in showAd sees the new count.
		getPreferences(context).edit().putInt(KEY_SHOW_COUNT + sid, count).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
}
