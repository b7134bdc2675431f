/*
 * Forwards info-level messages unchanged to Android's Log.i under the given tag.
 */
package cn.obtezo.utils;

import android.util.Log;

public class MyLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
