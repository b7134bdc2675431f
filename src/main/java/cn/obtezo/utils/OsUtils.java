/*
 * Finds a pid among the app processes that the ActivityManager reports as running, and returns
 * that process's name.
 */
package cn.obtezo.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OsUtils {
	/**
	 * Name of the running process with this pid, or null when it is not listed.
	 */
	public static String getProcessName(Context ctx, int pid) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case is treated like an empty list.
		if (list == null)
			return null;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// The first entry with a matching pid wins.
			if (info.pid == pid)
				return info.processName;
		}
		return null;
	}
}
