/*
 * Lazily creates a single shared factory that builds playlists by name. Only "music" yields a
 * MusicPlayList; any other name, including null, gives null.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;

public class PlayListFactory {
    private static PlayListFactory mPlayListFactory;

    public static PlayListFactory getInstance() {
        if (mPlayListFactory == null) {
            mPlayListFactory = new PlayListFactory();
        }
        return mPlayListFactory;
    }

    public PlayList<?> create(Context context, String listName) {
        if ("music".equals(listName)) {
            return new MusicPlayList(context);

        }
        return null;
    }
}
