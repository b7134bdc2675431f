// Stand-in for the Baidu navigation HUD SDK's logger: writes to the Android log.
package com.baidu.navisdk.hudsdk.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Detail log. */
    public static void f(String tag, String msg) {
        Log.d(tag, msg);
    }
}
