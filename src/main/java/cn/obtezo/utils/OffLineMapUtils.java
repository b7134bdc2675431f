/*
 * Returns a directory path for offline map data on external storage, with a trailing slash. It
 * creates the two nested folders when they are missing, or returns an empty string when storage is
 * not mounted.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class OffLineMapUtils {
	/**
	 * 自定义文件缓存访问的目录
	 * @param context
	 * @return
	 */
	public static String getSdCacheDir(Context context) {
		if (! Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return "";
		}
		
		File f = Environment.getExternalStorageDirectory();
		f = new File(f, "amapsdk");
		boolean create = false;
		if (! f.exists()) {
			create = f.mkdir();
		}
		f = new File(f, "offlineMap");
		if (! f.exists()) {
			create = f.mkdir();
		}
		// create reflects only the last mkdir attempted, and is false when both folders already
		// existed.
		Log.d("navi", "make mapDir " + create);
		
		return f.toString() + "/";
	}
	
}
