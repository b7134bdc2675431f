/*
 * Declares the playback commands a controller accepts: transport actions, seeking, opening a list
 * at an index, deleting a track and handling player errors. It also declares calls that push track
 * info and position updates outward to the display and the system.
 */
package cn.obtezo.mediaplayer.api;

import android.os.Bundle;

import cn.obtezo.mediaplayer.entity.FileInfo;

import java.util.ArrayList;

/**
 * 播放控制接口
 */
public interface IController
{
	void play();

	void pause();

	void release();

	void stop();

	void prev();

	void next();

	void playMemoryFile();

	void seek(int position);

	boolean isPlaying();

	boolean isInitialized();

	int getPosition();

	void notifyFlyUIToUpdateOSD();

	void notifyTrackInfoToSystem();

	void notifyPositionToFlyUI(long curTime);

	void deleteSelectedTrack(int trackIndex);

	void handlePlayerError(int what, int extra);

	void fastForward(Bundle data);

	void rewindDown(Bundle data);

	void openPlayList(ArrayList<FileInfo> list, int index);
}
