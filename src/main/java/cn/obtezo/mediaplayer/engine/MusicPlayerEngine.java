/*
 * Plays one audio source at a time through an ObtezoMediaPlayer and exposes the
 * IMediaServiceCallback operations. openFile resets the player, sets the source from a file path
 * or content URI and starts asynchronous preparation; play and seek do nothing until the internal
 * prepared listener has set mIsPrepared. mIsPrepared is cleared on each open and set by the
 * prepared callback, while mIsInitialized is set once prepareAsync returns and cleared by reset
 * and release. release drops the player, and openFile or initMediaPlayer creates a new one.
 */
package cn.obtezo.mediaplayer.engine;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.util.StringUtils;

import java.io.File;

/**
 * Wraps one ObtezoMediaPlayer. Its own internal listeners stay registered on the player and
 * forward events to the outer listeners. Because those fields are read per event, the outer
 * listeners can be swapped at any time without re-registering.
 */
public class MusicPlayerEngine implements IMediaServiceCallback {

	private final static String TAG = "FlyMusicPlayerEngine";
	private Context mContext;
	/**
	 * Null after release(); openFile and initMediaPlayer create a new one when it is null.
	 */
	private ObtezoMediaPlayer mFlyMediaPlayer;
	/**
	 * Set only by the prepared callback, and cleared before each reset in openFile, so a true
	 * value left from the previous source cannot let play start early.
	 */
	private boolean mIsPrepared = false;
	/**
	 * True once prepareAsync returned without an exception, and after a start in play; false after
	 * reset or release.
	 */
	private boolean mIsInitialized = false;
	/**
	 * Outer listeners set by callers; the internal listeners below read them at each event, and a
	 * null outer listener means the event is only logged.
	 */
	private ObtezoMediaPlayer.OnPreparedListener mOnPreparedListener;
	private ObtezoMediaPlayer.OnCompletionListener mOnCompletionListener;
	private ObtezoMediaPlayer.OnErrorListener mOnErrorListener;
	private ObtezoMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private ObtezoMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private ObtezoMediaPlayer.OnExceptionListener mOnExceptionListener;

	public MusicPlayerEngine(Context context) {
		mContext = context;
		mFlyMediaPlayer = new ObtezoMediaPlayer();
	}

	@Override
	public void openFile(String path) {
		Log.d(TAG, "openFile path = " + path);
		File file = new File(path);
		if (!path.startsWith("content://") && !file.exists()) {
			Log.d(TAG, "openFile file.exists = false return ");
			return;
		}

		if (mFlyMediaPlayer == null) {
			mFlyMediaPlayer = new ObtezoMediaPlayer();
			Log.d(TAG, "mFlyMediaPlayer = null, new FlyMediaPlayer() ");
		}
		setExceptionListener();
		// Registered before prepareAsync, so the prepared callback, which can arrive at any time
		// after preparation starts, is not missed.
		mFlyMediaPlayer.setOnPreparedListener(mFlyOnPreparedListener);
		mIsPrepared = false;
		// reset discards the previous source before the new one is set.
		mFlyMediaPlayer.reset();
		try {
			if (path.startsWith("content://")) {
				mFlyMediaPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
				mFlyMediaPlayer.setDataSource(path);
			}
			mFlyMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mFlyMediaPlayer.prepareAsync();
			// If setDataSource or prepareAsync throws, this line is skipped and mIsInitialized
			// keeps its previous value.
			mIsInitialized = true;
		} catch (Exception e) {

		}
		// The other four listeners are attached after preparation starts, even when the try block
		// threw.
		setMediaPlayerListenner();
	}

	@Override
	public void openFile(Uri uri) {
		Log.d(TAG, "openFile uri = " + uri);
		// Like openFile(String), this path registers the prepared listener before preparation
		// starts.
		if (StringUtils.isEmpty(uri.toString())) {
			// An empty URI string returns before any player state changes.
			return;
		}
		if (mFlyMediaPlayer == null) {
			mFlyMediaPlayer = new ObtezoMediaPlayer();
		}
		setExceptionListener();
		mFlyMediaPlayer.setOnPreparedListener(mFlyOnPreparedListener);
		mIsPrepared = false;
		mFlyMediaPlayer.reset();
		try {
			mFlyMediaPlayer.setDataSource(mContext, uri);
			mFlyMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mFlyMediaPlayer.prepareAsync();
			mIsInitialized = true;
		} catch (Exception e) {

		}
		setMediaPlayerListenner();
	}

	/**
	 * Attaches the four internal forwarding listeners; a NullPointerException is caught and logged
	 * instead of thrown.
	 */
	private void setMediaPlayerListenner() {
		Log.d(TAG, "setMediaPlayerListenner");
		try {
			mFlyMediaPlayer.setOnCompletionListener(mFlyOnCompletionListener);
			mFlyMediaPlayer.setOnErrorListener(mFlyOnErrorListener);
			mFlyMediaPlayer
					.setOnBufferingUpdateListener(mFlyOnBufferingUpdateListener);
			mFlyMediaPlayer
					.setOnSeekCompleteListener(mFlyOnSeekCompleteListener);
		} catch (NullPointerException e) {
			Log.d(TAG, "setMediaPlayerListenner NullPointerException e= " + e.toString());
		}
	}

	/**
	 * Attaches the internal exception listener, logging rather than throwing a
	 * NullPointerException.
	 */
	private void setExceptionListener() {
		Log.d(TAG, "setExceptionListener mFlyOnExceptionListener = " + mFlyOnExceptionListener);
		try {
			mFlyMediaPlayer.setOnExceptionListener(mFlyOnExceptionListener);
		} catch (NullPointerException e) {
			Log.d(TAG, "setExceptionListener NullPointerException e = " + e.toString());
		}
	}

	@Override
	public boolean isPlaying() {
		// Any exception from the player, including a null player after release, reads as not
		// playing.
		try {
			return mFlyMediaPlayer.isPlaying();
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean isInitialized() {
		return mIsInitialized;
	}

	@Override
	public void play() {
		Log.d(TAG, "play() mIsPrepared = " + mIsPrepared
				+ "; mFlyMediaPlayer = " + mFlyMediaPlayer);
		// Before the prepared callback, or after release, play returns without doing anything.
		if (mFlyMediaPlayer == null || !mIsPrepared) {
			return;
		}
		mFlyMediaPlayer.start();
		mIsInitialized = true;
	}

	@Override
	public void pause() {
		if (mFlyMediaPlayer != null) {
			mFlyMediaPlayer.pause();
			Log.d(TAG, "pause");
		}
	}

	@Override
	public void reset() {
		if (mFlyMediaPlayer != null) {
			// Clears only mIsInitialized; mIsPrepared keeps its value until the next openFile.
			mFlyMediaPlayer.reset();
			mIsInitialized = false;
			Log.d(TAG, "reset");
		}
	}

	@Override
	public void stop() {
		if (mFlyMediaPlayer != null) {
			mFlyMediaPlayer.stop();
			Log.d(TAG, "stop");
		}
	}

	@Override
	public void release() {
		if (mFlyMediaPlayer != null) {
			mFlyMediaPlayer.release();
			// Dropping the reference sends later calls down their null branches, so duration and
			// position read 0 until a new player is created.
			mFlyMediaPlayer = null;
			mIsInitialized = false;
			Log.d(TAG, "release");
		}
	}

	@Override
	public void seek(int whereto) {
		// only seek once the player is prepared and initialized
		if (mFlyMediaPlayer != null && mIsPrepared && mIsInitialized) {
			mFlyMediaPlayer.seekTo(whereto);
			Log.d(TAG, "seek whereto = " + whereto);
		}
	}

	@Override
	public int getDuration() {
		if (mFlyMediaPlayer != null) {
			return mFlyMediaPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public int getPosition() {
		if (mFlyMediaPlayer != null) {
			return mFlyMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void setVolume(float volume) {
		if (mFlyMediaPlayer != null) {
			// The same gain is applied to the left and right channels.
			mFlyMediaPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public void closeExternalStorageFiles() {
		// Once the forwarding listeners are detached, no further prepared, completion, error,
		// buffering or seek events reach the outer listeners; the exception listener stays
		// attached.
		resetMediaListener();
		Log.d(TAG, "closeExternalStorageFiles");
	}

	@Override
	public void resetMediaListener() {
		if (mFlyMediaPlayer != null) {
			Log.d(TAG, "resetMediaListener");
			mFlyMediaPlayer.setOnPreparedListener(null);
			mFlyMediaPlayer.setOnCompletionListener(null);
			mFlyMediaPlayer.setOnErrorListener(null);
			mFlyMediaPlayer.setOnBufferingUpdateListener(null);
			mFlyMediaPlayer.setOnSeekCompleteListener(null);
		}
	}

	@Override
	public void initMediaPlayer() {
		if (mFlyMediaPlayer == null) {
			mFlyMediaPlayer = new ObtezoMediaPlayer();
			Log.d(TAG, "initMediaPlayer");
		}
	}

	/**
	 * Sets mIsPrepared before notifying the outer listener, so a play() call made from inside that
	 * callback already passes its check.
	 */
	ObtezoMediaPlayer.OnPreparedListener mFlyOnPreparedListener = new ObtezoMediaPlayer.OnPreparedListener() {
		public void onPrepared(ObtezoMediaPlayer mp) {
			mIsPrepared = true;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mp);
			}
			Log.d(TAG, "onPrepared");
		}
	};

	ObtezoMediaPlayer.OnCompletionListener mFlyOnCompletionListener = new ObtezoMediaPlayer.OnCompletionListener() {
		public void onCompletion(ObtezoMediaPlayer mp) {
			Log.d(TAG, "onCompletion");
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * Returns the outer listener's result; with none set, it logs and returns false.
	 */
	ObtezoMediaPlayer.OnErrorListener mFlyOnErrorListener = new ObtezoMediaPlayer.OnErrorListener() {
		public boolean onError(ObtezoMediaPlayer mp, int what, int extra) {
			if (mOnErrorListener != null) {
				return mOnErrorListener.onError(mp, what, extra);
			}
			Log.d(TAG, "mFlyOnErrorListener what = " + what);
			return false;
		}
	};

	ObtezoMediaPlayer.OnBufferingUpdateListener mFlyOnBufferingUpdateListener = new ObtezoMediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(ObtezoMediaPlayer mp, int percent) {
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
			}
			Log.d(TAG, "mFlyOnBufferingUpdateListener percent = " + percent);
		}
	};

	ObtezoMediaPlayer.OnSeekCompleteListener mFlyOnSeekCompleteListener = new ObtezoMediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(ObtezoMediaPlayer mp) {

			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
			Log.d(TAG, "mFlyOnSeekCompleteListener");
		}
	};

	/**
	 * Forwards the player's exception state code to the outer exception listener;
	 * setExceptionListener attaches it on each open.
	 */
	ObtezoMediaPlayer.OnExceptionListener mFlyOnExceptionListener = new ObtezoMediaPlayer.OnExceptionListener() {

		@Override
		public void onException(ObtezoMediaPlayer mp, int state) {

			if (mOnExceptionListener != null) {
				mOnExceptionListener.onException(mp, state);
			}
			Log.d(TAG, "mFlyOnExceptionListener what = " + state);
		}
	};

	@Override
	public void setOnPreparedListener(
			ObtezoMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(
			ObtezoMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(
			ObtezoMediaPlayer.OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public void setOnBufferingUpdateListener(
			ObtezoMediaPlayer.OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public void setOnExceptionListener(
			ObtezoMediaPlayer.OnExceptionListener listener) {
		mOnExceptionListener = listener;
		Log.d(TAG, "setOnExceptionListenner onExceptionListener = "
				+ mOnExceptionListener);
	}

}
