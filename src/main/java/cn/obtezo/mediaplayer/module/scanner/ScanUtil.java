/*
 * Path helpers for the scanner: extracting a file extension and deciding whether a directory
 * should be skipped.
 */
package cn.obtezo.mediaplayer.module.scanner;

import java.io.File;

public class ScanUtil {
	
	/**
	 * Returns "" for null, empty, dotless or dot-ended names; "a.b.mp3" gives "mp3".
	 */
	public static String getExtensionName(String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			if (dot > -1 && dot < filename.length() - 1) {
				return filename.substring(dot + 1);
			}
		}
		return "";
	}
	
	/**
	 * Also returns true when the directory holds a .nomedia file.
	 */
	public static boolean isNoMediaPath(String path) {
		
		if (path == null) {
			return false;
		}
		// skip hidden folder and nomedia file
		//跳过隐藏文件夹和 nomedia 文件
		if (path.indexOf("/.") >= 0) {
			return true;
		}
		
		String noMed = path + "/.nomedia";
		File f = new File(noMed);
		if (f.exists()) {
			return true;
		}
		return false;
	}
}
