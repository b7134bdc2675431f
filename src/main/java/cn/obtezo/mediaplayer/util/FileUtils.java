/*
 * Storage and file helpers. Static checks report whether the USB path or the external storage path
 * lists any files. An instance method checks that a path both exists and sits under a volume that
 * ObtezoStorageManager reports as mounted. Copy helpers write files and directory trees byte by
 * byte, and small path helpers compare strings by prefix or exact match. Failures are logged or
 * turned into false or an empty result rather than thrown.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.scanner.ObtezoStorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	/**
	 * Media categories for files.
	 */
	public static enum FileType {
		AUDIO, VIDEO, IMAGE
	}

	public static final String TAG = "FileUtils";
	/**
	 * Single shared instance; the constructor is private, so getInstance() is the only way to get
	 * one.
	 */
	private static final FileUtils mFileUtils = new FileUtils();
	/**
	 * usb路径
	 */
	public static String PATH_USB = "/storage/udisk";
	/**
	 * Evaluated once when the class loads; later storage changes do not update it.
	 */
	public static String PATH_SDCARD = Environment.getExternalStorageDirectory().toString();

	private FileUtils() {

	}

	public static FileUtils getInstance() {
		return mFileUtils;
	}
	
	// 车机是否插入了存储设备
	public static boolean deviceExisted() {
		// True if either storage location currently lists files.
		return usbExists() || sdCardExists();
	}

	public static boolean usbExists() {
		File file = new File(PATH_USB + "/");
		if (!file.exists()) {
			return false;
		}
		// listFiles() returns null when the path is not a readable directory; that case counts as
		// absent.
		if (file.listFiles() == null) {
			return false;
		}
		// An existing but empty mount point counts as no USB device.
		return file.listFiles().length > 0;
	}

	public static boolean sdCardExists() {
		File file = new File(PATH_SDCARD + "/");
		// Unlike usbExists, a readable but empty directory counts as present.
		return file.listFiles() != null;
	}
	

	/**
	 * Returns the whole raw resource as UTF-8 text, or "" if opening or reading fails.
	 */
	public static String readFromRaw(Context context, int resourceId) {
		String result = "";
		InputStream inStream = null;
		try {
			inStream = context.getResources().openRawResource(resourceId);
			// The buffer is sized from available(), and one read call fills it.
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 
	 * Function:判断文件是否存在
	 * 
	 * @param data
	 * @return
	 */
	public boolean fileExisted(Track data) {
		Log.d("FileUtils", "fileExisted track = " + data);
		// A null track is reported as missing rather than throwing.
		if (data == null) {
			return false;
		}
		try {
			Log.d("FileUtils", "fileExisted new File(track.getFilePath()).exists() = " + new File(data.getFilePath()).exists()
					+ ";fileBelongToMountedVolums(track.getFilePath())" + fileBelongToMountedVolums(data.getFilePath()));
			// The file must both exist and lie on a mounted volume. Any exception, such as a null
			// path, yields false.
			return new File(data.getFilePath()).exists() && fileBelongToMountedVolums(data.getFilePath());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 
	 * Function:判断文件是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean fileExisted(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return false;
		}

		try {
			// An empty or null path fails before touching the file system.
			boolean fileAvailable = new File(filePath).exists() && fileBelongToMountedVolums(filePath);
			Log.d("FileUtils","fileExisted filePath = " + filePath + "; new File(filePath).exists() = " + new File(filePath).exists() + "; fileBelongToMountedVolums(filePath) = " + fileBelongToMountedVolums(filePath));
			return fileAvailable;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Function:判断文件是否位于已挂载的存储卷上
	 *
	 * @param filePath
	 * @return
	 */
	public boolean fileBelongToMountedVolums(String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return false;
		}
		boolean result = false;
		// This is a plain prefix test, so a volume "/storage/udisk" also matches
		// "/storage/udisk2/a.mp3".
		for (String volumePath : ObtezoStorageManager.getMountedVolumePaths()) {
			if (filePath.startsWith(volumePath)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source is silently skipped; an existing destination is overwritten.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				// Copies in fixed-size chunks until read() returns -1 at end of file.
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "复制单个文件操作出错");
			e.printStackTrace();
		}
	}

	/**
	 * 复制整个文件夹内容
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 */
	public void copyDirectiory(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (oldFile.exists()) {
			// 如果文件夹不存在 则建立新文件夹
			File newFile = new File(newPath);
			if (!newFile.exists()) {
				// mkdir creates only the last path level, so the parent of newPath must already
				// exist.
				newFile.mkdir();
			}
			File[] file = oldFile.listFiles();
			// Entries that are neither files nor directories are skipped; subdirectories recurse
			// with the matching destination path.
			for (File f : file) {
				// 如果是文件则执行文件复制操作
				if (f.isFile()) {
					copyFile(f.getAbsolutePath(), newPath + File.separator
							+ f.getName());
				}
				// 如果为文件夹则递归调用该方法
				if (f.isDirectory()) {
					copyDirectiory(f.getAbsolutePath(), newPath + File.separator
							+ f.getName());
				}
			}
		}
	}

	/**
	 * 
	 * Function: 获取当前文件夹下的所有文件的路径
	 * 
	 * @param files
	 * @return
	 */
	public String[] getFolderFiles(ArrayList<FileInfo> files) {
		// A null or empty list gives a zero-length array, never null.
		String[] filesInfo = {};
		if (files == null || files.size() == 0) {
			return filesInfo;
		}

		ArrayList<String> filesPath = new ArrayList<String>();
		for (FileInfo fileInfo : files) {
			filesPath.add(fileInfo.getFilePath());
		}
		// Passing the zero-length array makes toArray allocate a new String array of the list's
		// size.
		filesInfo = filesPath.toArray(filesInfo);
		return filesInfo;
	}

	/**
	 * 
	 * Function:判断filePath是否属于deviceRootPath下的文件
	 * @param deviceRootPath
	 * @param filePath
	 * @return
	 */
	public static boolean isDeviceFile(String deviceRootPath, String filePath) {
		if (StringUtils.isEmpty(filePath)) {
			return false;
		}
		// deviceRootPath must be non-null; an empty filePath returns false before the prefix test.
		return filePath.startsWith(deviceRootPath);
	}

	/**
	 * 判断两个文件路径是否一致
	 * @param filePath1
	 * @param filePath2
	 * @return
	 */
	public static boolean isSameFile(String filePath1, String filePath2) {
		// Both paths must be non-null; surrounding whitespace is ignored, so " /a " and "/a"
		// match.
		return filePath1.trim().equals(filePath2.trim());
	}
}
