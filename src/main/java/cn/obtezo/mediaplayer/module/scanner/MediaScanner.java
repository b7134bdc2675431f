/*
 * Finds audio files on every mounted volume and keeps the track table in step with them. startScan
 * queues one MSG_SCAN on mScanHandler, whose looper belongs to mScanWorker, so the scan, its
 * database calls and the UI callbacks all run on that worker. Each scan walks every volume
 * recursively and counts and reports each audio file it finds. It inserts tracks DataModule does
 * not know yet and finally deletes rows whose files vanished. mScanCount and mAddNewFile are reset
 * at the start of every scan.
 */
package cn.obtezo.mediaplayer.module.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.Worker;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Scans the mounted volumes for audio files on its own worker thread: new files are parsed and
 * stored, rows of files that are gone are deleted. Progress and the result go to the callback.
 */
public class MediaScanner
{
	public static final String TAG = "MediaScanner";

	private static final int MSG_SCAN = 1;

	/**
	 * Matched against the lowercased extension, so "Song.MP3" counts, while files with any other
	 * extension are never scanned.
	 */
	private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>(Arrays.asList(
			"mp3", "wma", "aac", "m4a", "flac", "ape", "wav", "ogg", "amr", "mid"));

	public interface IScanUICallback
	{
		void setScanState(Boolean bflag);

		void setScanMusicNum(int total);

		void setScanPath(String path);

		void notifyUpdateData(Boolean isAddNewFile);
	}

	private Context mContext;
	private IScanUICallback mCallback;
	private int mScanCount;
	private boolean mAddNewFile;

	private Worker mScanWorker = new Worker("Media Scanner Worker");
	private Handler mScanHandler = new Handler(mScanWorker.getLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_SCAN) {
				scan();
			}
		}
	};

	public MediaScanner(Context context, IScanUICallback callback)
	{
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Any scan event starts a scan; requests made while one waits are merged into it.
	 */
	public void onViewEvent(int viewId, Bundle params)
	{
		Log.d(TAG, "onViewEvent viewId:" + Integer.toHexString(viewId));
		startScan();
	}

	public void oninputEvent()
	{
		startScan();
	}

	private void startScan()
	{
		// A scan already running is not interrupted; the message queued here runs after it
		// finishes.
		mScanHandler.removeMessages(MSG_SCAN);
		mScanHandler.sendEmptyMessage(MSG_SCAN);
	}

	private void scan()
	{
		mCallback.setScanState(true);
		mScanCount = 0;
		mAddNewFile = false;
		// Passes the context on before reading the volumes, so the list reflects what is mounted
		// at this moment.
		ObtezoStorageManager.init(mContext);
		for (String volumePath : ObtezoStorageManager.getMountedVolumePaths()) {
			scanDirectory(new File(volumePath));
		}
		removeNoExistTracks();
		Log.d(TAG, "scan finished, files:" + mScanCount + " new:" + mAddNewFile);
		mCallback.setScanState(false);
		mCallback.notifyUpdateData(mAddNewFile);
	}

	private void scanDirectory(File dir)
	{
		if (ScanUtil.isNoMediaPath(dir.getAbsolutePath())) {
			return;
		}
		File[] files = dir.listFiles();
		// listFiles returns null for unreadable directories or on I/O errors, and such folders are
		// skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanDirectory(file);
			} else if (AUDIO_EXTENSIONS.contains(ScanUtil.getExtensionName(file.getName()).toLowerCase(Locale.ENGLISH))) {
				scanFile(file.getAbsolutePath());
			}
		}
	}

	private void scanFile(String path)
	{
		mCallback.setScanPath(path);
		// Every audio file is counted and reported, even those already in the table, so the number
		// shown is the total seen, not the new ones.
		mScanCount++;
		mCallback.setScanMusicNum(mScanCount);
		DataModule dataModule = DataModule.getInstance();
		// Known paths are skipped without parsing again; a null from the parser leaves the file
		// out and does not set mAddNewFile.
		if (dataModule.queryTrackPathExist(path)) {
			return;
		}
		Track track = Helper.parseTrackInfoByReceiver(path);
		if (track != null) {
			dataModule.insertTrackInfo(track);
			mAddNewFile = true;
		}
	}

	/**
	 * Only rows on mounted volumes are checked; rows of removed storage stay for its return.
	 */
	private void removeNoExistTracks()
	{
		DataModule dataModule = DataModule.getInstance();
		for (Track track : dataModule.getMusicTracks()) {
			if (FileUtils.getInstance().fileBelongToMountedVolums(track.getFilePath())
					&& !new File(track.getFilePath()).exists()) {
				dataModule.deleteNoExistMusic(track.getFilePath());
			}
		}
	}
}
