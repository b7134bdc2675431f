/*
 * Keeps the most recently parsed list of lyric items behind a lazily created shared instance.
 * Parsing is handed to the LyricParser singleton, and a playback time is mapped to the index of
 * the lyric item that covers it.
 */
package cn.obtezo.mediaplayer.lrc;

import cn.obtezo.mediaplayer.module.DataModule;

import java.util.ArrayList;
import java.util.List;

public class LyricModule {
    private static final String TAG = LyricModule.class.getSimpleName();

    private static LyricModule mLyricModule;
    private LyricParser mLyricParser;
    private List<LyricItem> mLyricItems;

    public LyricModule() {
        mLyricParser = LyricParser.getInstance();
        mLyricItems = new ArrayList<LyricItem>();
    }

    /**
     * Creates one shared instance under the class lock on first call, though the public
     * constructor still allows separate instances.
     */
    public static synchronized LyricModule getLyricModule() {
        if (mLyricModule == null) {
            mLyricModule = new LyricModule();
        }
        return mLyricModule;
    }

    public String getLyricFilePath(String curTrackPath) {
        String path = curTrackPath.substring(0, curTrackPath.lastIndexOf("."))
                + ".lrc";
        return "";
    }

    public List<LyricItem> getLyricItems() {
        return mLyricItems;
    }

    public int getLyricIndex(int time) {
        // Scans in list order and returns the first item whose inclusive range holds time, so
        // overlapping items resolve to the earlier one. An empty list or no match gives -1.
        if (mLyricItems != null && mLyricItems.size() > 0) {
            for (int i = 0; i < mLyricItems.size(); i++) {
                if (mLyricItems.get(i).isInTime(time))
                    return i;
            }
        }
        return -1;
    }

    public List<LyricItem> parser(String lyricContents) {
        // Clearing empties the list object that a previous call returned, so callers still holding
        // that list see it emptied. If parsing throws, null is returned and mLyricItems stays the
        // cleared list.
        mLyricItems.clear();

        try {
            mLyricItems = mLyricParser.parser(lyricContents);

            return mLyricItems;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private DataModule getDataModule() {
        return DataModule.getInstance();
    }
}
