// Stand-in for the voice demo's logger: passes straight to android.util.Log.
package com.baidu.android.voicedemo.util;

public class Logger {
	public static void info(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
