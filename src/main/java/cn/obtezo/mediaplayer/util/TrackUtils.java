/*
 * Static helpers for the music player: sorting track lists, closing database handles, and
 * persisting the current track, repeat and shuffle modes and seek position through
 * SharedPreferencesHelper under the "music" key. They also resolve track metadata and broadcast
 * track, position, play-state and audio-focus intents. Finally they build the status-bar
 * notification. attachContext must be called first, because every broadcast, content query and
 * notification goes through the stored context.
 */
package cn.obtezo.mediaplayer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.RemoteViews;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.myview.SkinResource;

import java.util.ArrayList;
import java.util.Collections;

public class TrackUtils {
	public static final String TAG = "TrackUtils";
	public static final String ACTION_TRACK_DETAILS = "cn.obtezo.action.MEDIA_TRACK_DETAILS";
	
	public static final String ACTION_TRACK_SEEKBAR_POSITION = "cn.obtezo.action.MEDIA_TRACK_SEEKBAR_POSITION";
	
	public static final String ACTION_REQUEST_MEDIA_FOCUS = "cn.obtezo.action.MEDIA_REQUEST_FOCUS";
	public static final String ACTION_MEDIA_FOCUS_STATE = "cn.obtezo.action.MEDIA_FOCUS_STATE";
	public static final String ACTION_SONGINFO = "cn.flyaudio.media.action.SONGINFO";
	
	/**
	 * Created on the first notifyStatus call and reused afterwards, so each call overwrites its
	 * view, icon, intent and flags. getNotification returns null until then.
	 */
	private static Notification mNotification;
	
	/**
	 * Read by every broadcast, query and notification method, so it must be set through
	 * attachContext beforehand.
	 */
	private static Context mContext;
	
	public static void attachContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Sorts the given list in place and returns that same list; a null or empty list is passed
	 * back untouched.
	 */
	public static ArrayList<Track> getTracksByLetterOrder(ArrayList<Track> tracks) {
		if (null != tracks && tracks.size() > 0) {
			Collections.sort(tracks, new TrackComparator());
		}

		return tracks;
	}
	
	/**
	 * Exceptions from close are swallowed, so the helper can be called from finally blocks without
	 * masking an earlier error.
	 */
	public static void closeDB(SQLiteDatabase db) {
		try {
			if (null != db) {
				db.close();
			}
		} catch (Exception e) {
		}
	}

	public static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}
	
	public static void saveCurTrack(Track curTrack) {
		SharedPreferencesHelper.storeTrackInfo(curTrack);
	}
	
	public static Track getMemoryTrack() {
		return SharedPreferencesHelper.restoreTrackInfo();
	}
	
	/**
	 * Tries the DataModule lookup by path first and only falls back to
	 * Helper.parseTrackInfoByReceiver when that lookup yields null.
	 */
	public static Track getTrackInfo(String filePath) {
		Track mTrack = DataModule.getInstance().getTrackByPath(filePath);
		if (mTrack == null) {
			mTrack = Helper.parseTrackInfoByReceiver(filePath);
			Log.d(TAG,"自己解析歌曲信息 = " + filePath);
		}

		return mTrack;
	}
	
	
	/**
	 * Looks up the MediaStore external audio row whose DATA column equals filePath and builds a
	 * Track only when both artist and album are non-empty. Otherwise, or on any exception, it
	 * returns null; the cursor is closed in every case.
	 */
	private static Track querySystemTrackInfo(String filePath) {
		Track ret = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = null;
		String[] columns = new String[] { "duration", "artist", "album" };
		try {
			String trackName = "";
			// Takes the file name without its extension, e.g. "/sdcard/music/song.mp3" gives
			// "song". Without a "." after the last "/", substring throws, and the catch makes the
			// method return null.
			trackName = filePath.substring(filePath.lastIndexOf("/") + 1,
					filePath.lastIndexOf("."));

			cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
					MediaStore.Audio.Media.DATA + " = ?", new String[] { filePath }, null);
			// Only the first matching row is read.
			if (cursor != null && cursor.moveToNext()) {
				Track pTrack = new Track();
				String artistName = cursor.getString(cursor
						.getColumnIndex("artist"));
				String albumName = cursor.getString(cursor
						.getColumnIndex("album"));
				if (!StringUtils.isEmpty(artistName)
						&& !StringUtils.isEmpty(albumName)) {
					pTrack.setTrackName(trackName);
					pTrack.setArtistName(artistName);
					pTrack.setAlbumName(albumName);
					// MediaStore reports milliseconds and integer division truncates, e.g. 215300
					// becomes 215.
					int duration = cursor.getInt(cursor
							.getColumnIndex("duration"));
					// 转化为秒
					pTrack.setDuration(duration / 1000);
					pTrack.setFilePath(filePath);
					// For "/sdcard/music/song.mp3" parentDir is "/sdcard/music", and extName below
					// is "mp3".
					String parentDir = filePath.substring(0,
							filePath.lastIndexOf("/"));
					pTrack.setParentPath(parentDir);
					String extName = filePath.substring(
							filePath.lastIndexOf(".") + 1, filePath.length());
					pTrack.setExtName(extName);
					pTrack.setPinyinName(StringUtils
							.getPinyinString(trackName));
					pTrack.setPinyinName_simple(StringUtils
							.getSimplePinyinString(trackName));
					pTrack.setPinyinName_artist(StringUtils
							.getSimplePinyinString(artistName));
					pTrack.setPinyinName_album(StringUtils
							.getSimplePinyinString(albumName));

					// 建库不收录歌手名或者专辑名为空的歌曲
					ret = pTrack;
				} else {
					MyLog.d(TAG,
							"queryTrackInfo Failed!!! ArtistName or AlbumName is Empty!!!");
					Log.d(TAG, "queryTrackInfo Failed!!! ArtistName or AlbumName is Empty!!!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		return ret;
	}
	
	/**
	 * Modes are stored as their enum toString values, which getCurRepeatMode and getCurShuffleMode
	 * compare against when reading them back.
	 */
	public static void saveRepeatAndShuffleMode(PlayList.RepeatMode repeatMode,
			PlayList.ShuffleMode shuffleMode) {
		SharedPreferencesHelper.storeRepeatMode("music",
				repeatMode.toString());
		SharedPreferencesHelper.storeShuffleMode("music",
				shuffleMode.toString());
	}

	/**
	 * A missing or unrecognised stored string falls through to REPEAT_NONE.
	 */
	public static PlayList.RepeatMode getCurRepeatMode() {
		PlayList.RepeatMode ret = null;
		String repeatMode = SharedPreferencesHelper
				.restoreRepeatMode("music");
		if (null != repeatMode && PlayList.RepeatMode.REPEAT_ALL.toString().equals(repeatMode)) {
			ret = PlayList.RepeatMode.REPEAT_ALL;
		} else if (null != repeatMode && PlayList.RepeatMode.REPEAT_CURRENT.toString().equals(repeatMode)) {
			ret = PlayList.RepeatMode.REPEAT_CURRENT;
		} else {
			ret = PlayList.RepeatMode.REPEAT_NONE;
		}

		return ret;
	}

	/**
	 * A missing or unrecognised stored string falls through to NORMAL.
	 */
	public static PlayList.ShuffleMode getCurShuffleMode() {
		PlayList.ShuffleMode ret = null;
		String shuffleMode = SharedPreferencesHelper
				.restoreShuffleMode("music");
		if (null != shuffleMode && PlayList.ShuffleMode.SHUFFLE.toString().equals(shuffleMode)) {
			ret = PlayList.ShuffleMode.SHUFFLE;
		} else if (null != shuffleMode && PlayList.ShuffleMode.SHUFFLE_AND_REPEAT.toString().equals(shuffleMode)) {
			ret = PlayList.ShuffleMode.SHUFFLE_AND_REPEAT;
		} else {
			ret = PlayList.ShuffleMode.NORMAL;
		}

		return ret;
	}
	/**
	 * Reads the value written by storeCurrentSeekBarPosition under the same "music" key.
	 */
	public static int restoreLastSeekBarPosition() {
		return SharedPreferencesHelper
				.restorePlayProgress("music");
	}


	public static void storeCurrentSeekBarPosition(int position) {
		SharedPreferencesHelper.storePlayProgress("music",
				position);
	}
	
	/**
	 * True only when a stored track has a path and that path is not the "null_path" marker.
	 */
	public static boolean memoryTrackExisted() {
		String curPlayFilePath = getMemoryTrackPath();
		return ((null != curPlayFilePath && !"null_path"
				.equals(curPlayFilePath)) ? true : false);
	}
	
	/**
	 * Returns null when no track has been stored.
	 */
	public static String getMemoryTrackPath() {
		return (getMemoryTrack() == null ? null : getMemoryTrack().getFilePath());
	}
	
	
	/**
	 * Sends nothing for a null track; only index, totals and title are included, unlike the fuller
	 * notifyTrackInfoToFlyUI.
	 */
	public static void notifyFlyUIToUpdateOSD(int totals, int index, Track curTrack) {
		if (curTrack == null) {
			return;
		}

		Intent intent = new Intent(ACTION_SONGINFO);
		intent.putExtra("index", index);
		intent.putExtra("totals", totals);
		intent.putExtra("title", curTrack.getTrackName());

		mContext.sendBroadcast(intent);
	}
	
	public static void notifyTrackInfoToFlyUI(int totals, int index, Track curTrack) {
		if (curTrack == null) {
			return;
		}

		Intent intent = new Intent(ACTION_TRACK_DETAILS);
		intent.putExtra("index", index);
		intent.putExtra("totals", totals);
		intent.putExtra("duration", curTrack.getDuration());
		intent.putExtra("title", curTrack.getTrackName());
		intent.putExtra("album", curTrack.getAlbumName());
		intent.putExtra("artist", curTrack.getArtistName());

		mContext.sendBroadcast(intent);
	}
	
	public static void notifyStatusToFlyUI(String playState) {
		Intent intent = new Intent("cn.obtezo.action.MEDIA_PLAY_STATE");
		intent.putExtra("PlayState", playState);
		mContext.sendBroadcast(intent);
	}
	
	
	/**
	 * A negative position or a null track sends nothing; the track's duration goes along so
	 * receivers can scale the position.
	 */
	public static void notifyPositionToFlyUI(long position, Track curTrack) {
		if (position < 0 || curTrack == null) {
			return;
		}
		Intent intent = new Intent(ACTION_TRACK_SEEKBAR_POSITION);
		intent.putExtra("position", position);
		intent.putExtra("duration", curTrack.getDuration());

		mContext.sendBroadcast(intent);
	}
	
	
	/**
	 * Builds the notification layout from the skin package. With a null track both text fields are
	 * empty; otherwise the second line reads "Album-Artist". The play, next and prev buttons send
	 * broadcasts, and tapping the body opens MusicPlaybackActivity.
	 */
	public static void notifyStatus(Track curTrack, boolean isShow, boolean isPlaying) {
		String trackName = "";
		String album_artist = "";
		if (curTrack != null) {
			trackName = curTrack.getTrackName();
			album_artist = curTrack.getAlbumName() + "-"
					+ curTrack.getArtistName();
		}

		RemoteViews rv = new RemoteViews(SkinResource.getSkinContext()
				.getPackageName(), SkinResource.getSkinResourceId(
				"notification", "layout"));
		rv.setTextViewText(SkinResource.getSkinResourceId(
				"notification_track", "id"), trackName);
		rv.setTextViewText(SkinResource.getSkinResourceId(
				"notification_album_artist", "id"), album_artist);

		setPendingIntent(rv, SkinResource.getSkinResourceId(
				"notification_play", "id"), "cn.obtezo.action.MEDIA_PLAY_PAUSE");
		setPendingIntent(rv, SkinResource.getSkinResourceId(
				"notification_next", "id"), "cn.obtezo.action.MEDIA_NEXT");
		setPendingIntent(rv, SkinResource.getSkinResourceId(
				"notification_prev", "id"), "cn.obtezo.action.MEDIA_PREV");

		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mNotification == null) {
			mNotification = new Notification();
		}
		mNotification.contentView = rv;
		mNotification.icon = R.drawable.icon;
		
		Intent notificationIntent = new Intent().setClass(mContext, MusicPlaybackActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// FLAG_UPDATE_CURRENT makes repeated calls reuse the PendingIntent with request code 0 and
		// update its intent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;

		if (isPlaying) {
			rv.setImageViewResource(SkinResource.getSkinResourceId(
					"notification_play", "id"), SkinResource
					.getSkinResourceId("notification_flybtn_pause",
							"drawable"));
			// While playing, the notification is ongoing and cannot be swiped away; when paused it
			// is auto-cancelled on tap.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		} else {
			rv.setImageViewResource(SkinResource.getSkinResourceId(
					"notification_play", "id"), SkinResource
					.getSkinResourceId("notification_flybtn_play",
							"drawable"));
			mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		}

		// notify and cancel use the same skin "app_name" resource id as the notification id, so
		// cancel removes the one that was posted.
		if (isShow) {
			nm.notify(SkinResource.getSkinResourceId("app_name", "string"),
					mNotification);
		} else {
			nm.cancel(SkinResource.getSkinResourceId("app_name", "string"));
		}
	}
	
	public static Notification getNotification() {
		return mNotification;
	}

	/**
	 * All buttons share request code 0, but their distinct actions make separate PendingIntents.
	 */
	private static void setPendingIntent(RemoteViews rv, int id, String action) {
		Intent i = new Intent(action);
		rv.setOnClickPendingIntent(id,
				PendingIntent.getBroadcast(mContext, 0, i, 0));
	}
	
	public static void notifyAudioFocusState(int state) {
        Log.d("broadcast", "notifyAudioFocusState:" + state);
		Intent audioFocusIntent = new Intent(TrackUtils.ACTION_MEDIA_FOCUS_STATE);
		audioFocusIntent.putExtra("MEDIA_FOCUS_STATE", state);
		mContext.sendBroadcast(audioFocusIntent);
	}
}
