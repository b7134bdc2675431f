/*
 * Static wrappers over Android SharedPreferences that store and restore player state. This covers
 * list tabs, the current track's metadata, repeat and shuffle modes, a remembered list tab,
 * playback progress and the host tab index. attachContext must run before any other method,
 * because each one opens a private preference file through the static context. Each store method
 * opens an editor, writes its keys and commits synchronously. Each restore method reads a key
 * back, with a fixed default when that key is missing.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.obtezo.mediaplayer.entity.Track;

public class SharedPreferencesHelper {

    /**
     * Shared by every method; it stays null until attachContext runs.
     */
    private static Context mContext;

    public static void attachContext(Context context) {
        mContext = context;
    }

    /**
     * Tab values share the "tabs" file under the caller's key, and restoreLisTab reads them back
     * from there.
     */
    public static void storeListTab(String key, String value) {
        SharedPreferences preferences = mContext.getSharedPreferences("tabs", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public static void storeTrackInfo(Track track) {
        SharedPreferences preferences = mContext.getSharedPreferences("music",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cur_track_name", track.getTrackName());
            editor.putString("cur_track_artist", track.getArtistName());
            editor.putString("cur_track_album", track.getAlbumName());
            editor.putString("cur_track_path", track.getFilePath());
            // If reading the duration throws, 0 is stored instead, so the name, artist, album and
            // path are still committed.
            try {
                editor.putInt("cur_track_duration", track.getDuration());
            } catch (Exception e) {
                editor.putInt("cur_track_duration", 0);
            }
            editor.commit();
        }
    }

    /**
     * The file name comes from the caller, so each named file keeps its own repeat mode, stored as
     * a string.
     */
    public static void storeRepeatMode(String name, String mode) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("repeat_mode", mode);
            editor.commit();
        }
    }

    public static void storeShuffleMode(String name, String mode) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("shuffle_mode", mode);
            editor.commit();
        }
    }

    public static void storeMemoryListTab(String name, String listId) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("memory_list_tab", listId);
            editor.commit();
        }
    }

    public static void storePlayProgress(String key, int playProgress) {
        SharedPreferences preferences = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("seek", playProgress);
            editor.commit();
        }
    }

    public static void storeHostTabIndex(int hostTabIndex) {
        SharedPreferences preferences = mContext.getSharedPreferences("general",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("host_tab_index", hostTabIndex);
            editor.commit();
        }
    }

    public static String restoreLisTab(String key) {
        SharedPreferences preferences = mContext.getSharedPreferences("tabs", Context.MODE_PRIVATE);
        String iListTab = null;
        if (preferences != null) {
            iListTab = preferences.getString(key, null);
        }
        return iListTab;
    }

    /**
     * Keys that were never stored come back as empty strings, the path "null_path" and duration
     * -1, so a missing track can be recognized.
     */
    public static Track restoreTrackInfo() {
        SharedPreferences preferences = mContext.getSharedPreferences("music",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            Track track = new Track();
            track.setTrackName(preferences.getString("cur_track_name", ""));
            track.setArtistName(preferences.getString("cur_track_artist", ""));
            track.setAlbumName(preferences.getString("cur_track_album", ""));
            track.setFilePath(preferences.getString("cur_track_path", "null_path"));
            track.setDuration(preferences.getInt("cur_track_duration", -1));
            return track;
        }
        return null;
    }

    public static String restoreRepeatMode(String name) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            // The default is the enum constant's name, "REPEAT_ALL", because the enum does not
            // override toString.
            return preferences.getString("repeat_mode", PlayList.RepeatMode.REPEAT_ALL.toString());
        }
        return null;
    }

    public static String restoreShuffleMode(String name) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            // The default is likewise the name "NORMAL".
            return preferences.getString("shuffle_mode", PlayList.ShuffleMode.NORMAL.toString());
        }
        return null;
    }

    public static String restoreMemoryListTab(String name) {
        SharedPreferences preferences = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getString("memory_list_tab", "TRACK_ALL_LIST@@@null");
        }
        return null;
    }

    /**
     * The caller's key names the preference file, and the progress is always kept under "seek"
     * within it, defaulting to 0.
     */
    public static int restorePlayProgress(String key) {
        int playProgress = 0;
        SharedPreferences preferences = mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        if (preferences != null) {
            playProgress = preferences.getInt("seek", 0);
        }
        return playProgress;
    }

    public static int restoreHostTabIndex() {
        SharedPreferences preferences = mContext.getSharedPreferences("general",
                Context.MODE_PRIVATE);
        if (preferences != null) {
            return preferences.getInt("host_tab_index", 0);
        }
        return 0;
    }
}
