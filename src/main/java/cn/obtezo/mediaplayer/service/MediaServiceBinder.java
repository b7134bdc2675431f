/*
 * Binder that bound clients receive from onBind, giving them the MusicPlayerService that created
 * it through getService().
 */
package cn.obtezo.mediaplayer.service;

import android.os.Binder;

public class MediaServiceBinder extends Binder {
	MusicPlayerService mMusicPlayerService;

	public MediaServiceBinder(MusicPlayerService musicService) {
		mMusicPlayerService = musicService;
	}

	public MusicPlayerService getService() {
		return mMusicPlayerService;
	}

}
