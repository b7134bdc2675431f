/*
 * Shared keys and fixed values for the media player. These cover preference file names, database
 * and table names with their column names, list-state codes, file-name colors, a property key,
 * timing values and an action string. Code that stores or reads the same data must use the same
 * constant, because the strings here are the only place these names are defined.
 */
package cn.obtezo.mediaplayer.util;

import android.graphics.Color;

public class Constants {
	// 默认显示的文夹
	public static final String LIST_LOCATION_DEFAULT = "FLY_NON_FOLDERFILE";
	/**
	 * Key under which a host tab index is stored or passed.
	 */
	public static final String HOST_TAB_INDEX = "host_tab_index";

	/**
	 * Placeholder text shown when a value is missing.
	 */
	public static final String UNKNOWN = "<unknown>";

	// SharePreferences name
	public static final String SHARED_NAME_GENERAL = "general";
	/**
	 * Preference file names for the general, music, video and tab settings.
	 */
	public static final String SHARED_NAME_MUSIC = "music";
	public static final String SHARED_NAME_VIDEO = "video";
	public static final String SHARED_NAME_TABS = "tabs";
	public static final String SHARED_LISTITEM_RECORD = "listitem_record";
	/**
	 * Database file name and the names of its files, tracks and videos tables.
	 */
	public static final String DB_NAME = "FlyMedia_db";
	public static final String DB_TABLE_FILES = "files";
	public static final String DB_TABLE_TRACKS = "tracks";
	public static final String DB_TABLE_VIDEOS = "videos";
	// 文件表
	public static final String TABLE_FILE_NAME = "fileName";
	/**
	 * The file and track tables use the same "filePath" and "parentPath" column names, so either
	 * constant reads the same column name.
	 */
	public static final String TABLE_FILE_PATH = "filePath";
	public static final String TABLE_FILE_PARENT_PATH = "parentPath";
	public static final String TABLE_FILE_TYPE = "floderType";
	public static final String TABLE_FILE_ID = "_id";
	// 歌曲表
	public static final String TABLE_TRACK_TRACK_NAME = "trackName";
	/**
	 * Four pinyin columns stored with each track. AlbumComparator and similar code sort on pinyin
	 * names rather than raw titles.
	 */
	public static final String TABLE_TRACK_PINYIN_NAME = "pinyinName";
	public static final String TABLE_TRACK_PINYIN_NAME_SIMPLE = "pinyinName_simple";
	public static final String TABLE_TRACK_PINYIN_NAME_ARTIST = "pinyinName_artist";
	public static final String TABLE_TRACK_PINYIN_NAME_ALBUM = "pinyinName_album";
	public static final String TABLE_TRACK_PATH = "filePath";
	public static final String TABLE_TRACK_PARENT_PATH = "parentPath";
	public static final String TABLE_TRACK_ARTIST_NAME = "artistName";
	public static final String TABLE_TRACK_ALBUM_NAME = "albumName";
	public static final String TABLE_TRACK_SIZE = "size";
	public static final String TABLE_TRACK_BITRATE = "bitrate";
	public static final String TABLE_TRACK_DURATION = "duration";
	public static final String TABLE_TRACK_EXT_NAME = "extName";
	// 视频表
	public static final String TABLE_VIDEOS_ID = "_id";
	public static final String TABLE_VIDEOS_TITLE = "title";
	public static final String TABLE_VIDEOS_DISPLAY_NAME = "_display_name";
	public static final String TABLE_VIDEOS_DATETAKEN = "datetaken";
	public static final String TABLE_VIDEOS_DATE_ADDED = "date_added";
	public static final String TABLE_VIDEOS_SIZE = "_size";
	public static final String TABLE_VIDEOS_DATE_MODIFIED = "date_modified";
	public static final String TABLE_VIDEOS_DATA = "_data";
	public static final String TABLE_VIDEOS_BUCKET_DISPLAY_NAME = "bucket_display_name";
	public static final String TABLE_VIDEOS_BUCKET_ID = "bucket_id";
	public static final String TABLE_VIDEOS_ALBUM = "album";
	public static final String TABLE_VIDEOS_ARTIST = "artist";
	public static final String TABLE_VIDEOS_DURATION = "duration";
	public static final String TABLE_VIDEOS_MIME_TYPE = "mime_type";
	public static final String TABLE_VIDEOS_WIDTH = "width";
	public static final String TABLE_VIDEOS_HEIGHT = "height";
	public static final String TABLE_VIDEOS_RESOLUTION = "resolution";

	// 设备类型表
	public static final String TABLE_DEVICE_TYPE = "deviceType";

	/**
	 * List display states. LIST_DATA is 0 and the others run from 1 to 4, so each code is
	 * distinct.
	 */
	public static final int LIST_NO_DEVICES = 1;
	public static final int LIST_SCANNING = 2;
	public static final int LIST_NO_DATA = 3;
	public static final int LIST_SORTING = 4;
	public static final int LIST_DATA = 0;

	/**
	 * Color.rgb packs the channels into an ARGB int with full alpha: the normal name is white and
	 * the playing name is a bright green.
	 */
	public static final int FILE_NAME_NORMAL_COLOR = Color.rgb(255, 255, 255);
	public static final int FILE_NAME_PLAYING_COLOR = Color.rgb(2, 251, 2);

	/**
	 * Property key under which a color theme is looked up.
	 */
	public static final String COLOR_PROPERTIES_KEY = "persist.fly.colortheme";

	/**
	 * Not final, so any code can change this value at run time.
	 */
	public static long REPEAT_INTERVAL = 360;

	/**
	 * Fixed value of 5000 for hiding the video on-screen display.
	 */
	public static final int VIDEO_OSD_GONE_DELAYTIME = 5000;

	// 控制是否显示错误信息 True表示显示
	public static final boolean TOAST_FLAG = false;

	/**
	 * Intent action string sent for the launcher.
	 */
	public static final String ACTION_TURN_LAUNCHER = "cn.flyaudio.launcher.senddata";
}
