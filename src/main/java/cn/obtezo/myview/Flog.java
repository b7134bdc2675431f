/*
 * Thin wrappers over android.util.Log; the one-argument forms all log under the tag Flog.
 */
package cn.obtezo.myview;

import android.util.Log;

/**
 * Log shorthand of the music player.
 */
public class Flog {
	private static final String TAG = "Flog";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * This is the only wrapper that takes a caller's tag.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
