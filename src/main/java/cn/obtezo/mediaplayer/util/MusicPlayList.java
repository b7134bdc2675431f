/*
 * Play list of Track whose selected position is mapped through mPlayOrder to a list index, and the
 * track at that index is then loaded through TrackUtils.getTrackInfo.
 */
package cn.obtezo.mediaplayer.util;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.entity.Track;

public class MusicPlayList extends PlayList<Track> {

	public MusicPlayList(Context context) {
		super(context);
	}
	
	@Override  
    public Track getSelectedItem() {
		int index = getSelectedIndex();
		Log.d("PlayList", "getSelectedIndex():" + getSelectedIndex());
		if(index==-1) {
			return null;
		}
		// The selected index is a position in mPlayOrder, and its entry is the index into
		// getList(). A -1 at either step gives null.
		index = mPlayOrder.get(index);
		Log.d("PlayList", "mPlayOrder.get(index):" + mPlayOrder.get(index));
		if(index == -1) {
			return null;
		}
		return TrackUtils.getTrackInfo(getList().get(index));
	}
}
