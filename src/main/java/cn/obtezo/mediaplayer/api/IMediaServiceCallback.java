/*
 * Declares the operations of a playback engine: opening a source by path or Uri, transport,
 * seeking, duration and position queries, volume, resets and initialisation. It also has one
 * setter per ObtezoMediaPlayer listener type, so callers can register for preparation, completion,
 * errors, seek completion, buffering and exceptions.
 */
package cn.obtezo.mediaplayer.api;

import android.net.Uri;

import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;

/**
 * 播放服务的接口：模块、服务和引擎都按这一组方法把播放命令向下传递
 */
public interface IMediaServiceCallback
{
	void openFile(String path);

	void openFile(Uri uri);

	boolean isPlaying();

	boolean isInitialized();

	void play();

	void pause();

	void reset();

	void stop();

	void release();

	void seek(int whereto);

	int getDuration();

	int getPosition();

	void setVolume(float volume);

	void closeExternalStorageFiles();

	void resetMediaListener();

	void initMediaPlayer();

	void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener listener);

	void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener listener);

	void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener);

	void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener listener);

	void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener listener);

	void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener listener);
}
