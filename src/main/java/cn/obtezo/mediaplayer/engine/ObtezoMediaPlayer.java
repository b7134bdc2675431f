package cn.obtezo.mediaplayer.engine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps android.media.MediaPlayer, forwards its callbacks with this wrapper as the source, and
 * adds a 4000 ms timer that reports MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT if onPrepared has not
 * arrived after a data source was set. The CountDownTimer field binds to the Looper of the thread
 * that constructs this object, so it must be built on a Looper thread, and onFinish runs there.
 */
@SuppressWarnings("unused")
public class ObtezoMediaPlayer {
    /** Unspecified media player error.
     * @see cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    /** Setting the data source failed with an IOException. */
    public static final int MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION = 2001;
    /** The data source was not prepared before the prepare timer ran out. */
    public static final int MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT = 2002;

    /** Media server died.
     * @see cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_SERVER_DIED = 100;

    /** The video is streamed and its container is not valid for progressive
     * playback i.e the video's index (e.g moov atom) is not at the start of the
     * file.
     * @see cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;

    /** File or network related operation errors. */
    public static final int MEDIA_ERROR_IO = -1004;
    /** Bitstream is not conforming to the related coding standard or file spec. */
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    /** Bitstream is conforming to the related coding standard or file spec, but
     * the media framework does not support the feature. */
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    /** Some operation takes too long to complete. */
    public static final int MEDIA_ERROR_TIMED_OUT = -110;

    /** debug log TAG */
    private static final String TAG = "FlyMediaPlayer";
    /** zero */
    private static final int ZERO = 0;

    /**
     * Interface definition for a callback to be invoked when the media source is ready for playback.
     */
    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         */
        void onPrepared(ObtezoMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when the playback is completed.
     */
    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during playback.
         */
        void onCompletion(ObtezoMediaPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when there has been an error during an asynchronous operation (other errors will throw exceptions at method call time).
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         * @return True if the method handled the error, false if it didn't. Returning false,
         * or not having an OnErrorListener set at all, will cause the OnCompletionListener to be called.
         */
        boolean onError(ObtezoMediaPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of callback to receive the progressive download
     * percent during playback.
     */
    public interface OnBufferingUpdateListener {
        /**
         * called to update the percentage of buffer during preparing.
         */
        void onBufferingUpdate(ObtezoMediaPlayer mp, int percent);
    }

    /**
     * Interface definition of a callback to be called for each call of a seekTo operation.
     */
    public interface OnSeekCompleteListener {
        /**
         * Called when all pending seek operations are finished.
         */
        void onSeekComplete(ObtezoMediaPlayer mp);
    }

    /**
     * Interface definition of a callback to be called for each call of a data source prepare.
     */
    public interface OnExceptionListener {
        /**
         * Called when The user taken too long to set a data source or error of prepare a data source.
         */
        void onException(ObtezoMediaPlayer mp, int what);
    }

    /** media player engine instance to execute media operation */
    private MediaPlayer mMediaPlayer;

    /** listener to reply onPrepareListener */
    private OnPreparedListener mFlyOnPreparedListener;
    /** listener to reply onCompletionListener */
    private OnCompletionListener mFlyOnCompletionListener;
    /** listener to reply onErrorListener */
    private OnErrorListener mFlyOnErrorListener;
    /** listener to reply onBufferingUpdateListener　*/
    private OnBufferingUpdateListener mFlyOnBufferingUpdateListener;
    /** listener to reply onSeekCompleteListener */
    private OnSeekCompleteListener mFlyOnSeekCompleteListener;
    /** listener to reply onExceptionListener */
    private OnExceptionListener mExceptionListener;

    /**
     * A timer wrapper class to process commonly used data set and prepare action, it will report a timeout exception
     * when a the action does not complete a action in the specified time.
     * */
    CountDownTimer mDataPrepareTimer = new CountDownTimer(4000, 4000){

        // Fires once, 4000 ms after setDataSource started the timer. Only onPrepared, stop(),
        // reset(), release() or the next setDataSource() cancel it, so any other path ends in a
        // timeout report.
        @Override
        public void onFinish(){
            Log.d(TAG, "mDataPrepareTimer onFinish");
            onExceptionCallback(MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT);
        }

        // The interval equals the whole duration, so only onFinish matters.
        @Override
        public void onTick(long millisUntilFinished) {
            //do nothing
        }
    };

    /**
     * Interface definition for a callback to be invoked when the media source is ready for playback.
     */
    MediaPlayer.OnPreparedListener mMediaOnPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared mFlyOnPreparedListener = " + mFlyOnPreparedListener);
            // Cancel before forwarding, so the timeout is not reported even when no prepared
            // listener is set or the listener runs long.
            mDataPrepareTimer.cancel();//Cancel prepare data source timer
            if (mFlyOnPreparedListener != null) {
                mFlyOnPreparedListener.onPrepared(ObtezoMediaPlayer.this);
                Log.d(TAG, "onPrepared mMediaPlayer = "+mMediaPlayer);
            }
        }
    };
    /**
     * Interface definition of a callback to be invoked when the playback is completed.
     */
    MediaPlayer.OnCompletionListener mMediaOnCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "onCompletion mMediaOnCompletionListener = " + mMediaOnCompletionListener);
            if (mFlyOnCompletionListener != null) {
                mFlyOnCompletionListener.onCompletion(ObtezoMediaPlayer.this);
            }
        }
    };
    /**
     * Interface definition for a callback to be invoked when there has been an error during an asynchronous operation (other errors will throw exceptions at method call time).
     */
    MediaPlayer.OnErrorListener mMediaOnErrorListener = new MediaPlayer.OnErrorListener() {
        // what and extra pass through unchanged, so the MEDIA_ERROR_* constants shared with
        // MediaPlayer apply here. Codes 2001 and 2002 never arrive here; they come only through
        // OnExceptionListener.
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError mMediaOnErrorListener = " + mMediaOnErrorListener);
            if (mFlyOnErrorListener != null) {
                return mFlyOnErrorListener.onError(ObtezoMediaPlayer.this, what, extra);
            }
            // Returning false makes MediaPlayer call the completion listener next.
            return false;
        }
    };
    /**
     * Interface definition of callback to receive the progressive download percent during playback.
     */
    MediaPlayer.OnBufferingUpdateListener mMediaBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mFlyOnBufferingUpdateListener != null) {
                mFlyOnBufferingUpdateListener.onBufferingUpdate(ObtezoMediaPlayer.this, percent);
            }
        }
    };
    /**
     * Interface definition of a callback to be called for each call of a seekTo operation.
     */
    MediaPlayer.OnSeekCompleteListener mMediaSeeOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        public void onSeekComplete(MediaPlayer mp) {
            if (mFlyOnSeekCompleteListener != null) {
                mFlyOnSeekCompleteListener.onSeekComplete(ObtezoMediaPlayer.this);
            }
        }
    };

    /**
     * Constructs a ObtezoMediaPlayer object.
     */
    public ObtezoMediaPlayer(){
        // Listeners are not attached here; setDataSource attaches them.
        mMediaPlayer = new MediaPlayer();
    }

    /***
     * Sets the data source (file-path or http/rtsp URL) to use.
     * @param filePath the path of the file, or the http/rtsp URL of the stream you want to play
     */
    public void setDataSource(String filePath){
        // The player is null after release(); a fresh one is created here.
        if(mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            Log.d(TAG, "setDataSource mMediaPlayer = new MediaPlayer();");
        }
        try {
            // Cancel first, so the 4000 ms window restarts from this call and not from an earlier
            // source.
            mDataPrepareTimer.cancel();
            mMediaPlayer.setDataSource(filePath);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "setDataSource IllegalArgumentException = "+e.toString());
            e.printStackTrace();
        } catch (SecurityException e) {
            Log.d(TAG, "setDataSource SecurityException = "+e.toString());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            Log.d(TAG, "setDataSource IllegalStateException = "+e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "setDataSource IOException = "+e.toString());
            // Only IOException reaches the exception listener; the other exceptions are only
            // logged. Execution then goes on to attach listeners and start the timer, so this path
            // can also report MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT 4000 ms later unless stop(),
            // reset() or release() is called.
            onExceptionCallback(MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION);
        }
        // Listeners are attached here rather than in the constructor, because release() drops the
        // player and the one created above has none. No callbacks arrive before the first
        // setDataSource.
        setMediaPlayerListenner();
        // The window starts when the source is set, not when prepare is called, so the caller must
        // finish preparing within 4000 ms of this line.
        mDataPrepareTimer.start();
        Log.d(TAG, "setDataSource mDataPrepareTimer.start ; mMediaPlayer = "+mMediaPlayer+"; filePath = "+filePath);
    }

    /***
     * Sets the data source (file-path or http/rtsp URL) to use.
     * @param uri the uri object instance.
     */
    public void setDataSource(Context context, Uri uri) {
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }
        try {
            mDataPrepareTimer.cancel();
            mMediaPlayer.setDataSource(context, uri);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "setDataSource IllegalArgumentException = "+e.toString());
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "setDataSource IllegalStateException = "+e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            // Same rule as the path variant: only IOException is reported, and the timer still
            // starts below.
            onExceptionCallback(MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION);
            Log.d(TAG, "setDataSource IllegalStateException = "+e.toString());
        }
        setMediaPlayerListenner();
        mDataPrepareTimer.start();
        Log.d(TAG, "setDataSource mMediaPlayer uri = "+uri);
    }

    /**
     * Callback when some occurs during the operations after the data source is set but before complete to set
     * @param what the type of exception
     */
    private void onExceptionCallback(int what){
        Log.d(TAG, "onExceptionCallback what = "+what);
        if(mExceptionListener != null){
            // Runs on the caller's thread for set-data-source failures and on the timer's Looper
            // thread for timeouts.
            mExceptionListener.onException(this, what);
        }
    }

    /**
     * set media player listener instance.
     */
    private void setMediaPlayerListenner(){
        mMediaPlayer.setOnPreparedListener(mMediaOnPreparedListener);
        mMediaPlayer.setOnErrorListener(mMediaOnErrorListener);
        mMediaPlayer.setOnCompletionListener(mMediaOnCompletionListener);
        mMediaPlayer.setOnBufferingUpdateListener(mMediaBufferingUpdateListener);
        mMediaPlayer.setOnSeekCompleteListener(mMediaSeeOnSeekCompleteListener);
        Log.d(TAG, "setMediaPlayerListenner");
    }

    /**
     * Blocks until preparation finishes. Failures are only printed, never reported through a
     * listener.
     */
    public void prepare()
    {
        try
        {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * Prepares the player for playback, asynchronously.
     */
    public void prepareAsync()
    {
        Log.d(TAG, "prepareAsync mMediaPlayer = "+mMediaPlayer);
        try {
            // Null after release() until the next setDataSource.
            if(mMediaPlayer != null){
                mMediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            Log.d(TAG, "prepareAsync IllegalStateException = "+e.toString());
        } catch (Exception e) {
            Log.d(TAG, "prepareAsync Exception = "+e.toString());
        }
    }

    /**
     * Starts or resumes playback. If playback had previously been paused,playback will continue from where it was
     * paused. If playback had been stopped, or never started before, playback will start at the beginning.
     */
    public void start(){
        Log.d(TAG, "start mMediaPlayer = "+mMediaPlayer);
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.start();
                Log.d(TAG, "start()");
            }
        }catch (IllegalStateException e){ }
    }

    /**
     * Pauses playback.
     */
    public void pause(){
        Log.d(TAG, "pause ");
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }catch (IllegalStateException e){ }
    }

    /**
     * Stops playback and cancels the prepare timer.
     */
    public void stop(){
        // Every exception is swallowed, so the cancel below can be skipped only if stop() itself
        // throws.
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            // The timer is cancelled even when the player is null, so a pending timeout is not
            // reported after stop().
            mDataPrepareTimer.cancel();
        }catch (Exception e){ }
    }

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling this method, you will have to initialize
     * it again by setting the data source and calling prepare().
     */
    public void reset(){
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
            // Cancelled so a source that was reset is not later reported as timed out.
            mDataPrepareTimer.cancel();
        }catch (Exception e){ }
    }

    /**
     * Releases resources associated with the wrapped MediaPlayer object and drops it. A new one is created by the
     * next call to setDataSource().
     */
    public void release(){
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mDataPrepareTimer.cancel();
        }catch (Exception e){ }
        // Cleared outside the try, so the instance is dropped even if release() throws; the next
        // setDataSource builds a new one.
        mMediaPlayer=null;
    }

    /**
     * Seeks to specified time position.
     * @param msec the offset in milliseconds from the start to seek to.
     */
    public void seekTo(int msec){
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.seekTo(msec);
            }
        }catch (IllegalStateException e){ }
    }

    /**
     * Gets the current playback position.
     * @return the current position in milliseconds
     */
    public int getCurrentPosition(){
        try {
            if(mMediaPlayer != null) {
                return mMediaPlayer.getCurrentPosition();
            }
        }catch (IllegalStateException e){ }
        // Returns 0 after release() or in an illegal state, which cannot be told apart from a real
        // position of 0.
        return ZERO;
    }

    /**
     * Gets the duration of the file.
     * @return the duration in milliseconds, if no duration is available (for example, if streaming live content),
     * -1 is returned.
     */
    public int getDuration(){
        try {
            if(mMediaPlayer != null) {
                return mMediaPlayer.getDuration();
            }
        }catch (IllegalStateException e){ }
        // Returns 0, not -1, when there is no player or the state is illegal; -1 can only come
        // from MediaPlayer itself.
        return ZERO;
    }

    /**
     * Checks whether the MediaPlayer is playing.
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying(){
        try {
            if(mMediaPlayer != null) {
                return mMediaPlayer.isPlaying();
            }
        }catch (IllegalStateException e){ }
        // Returns false when released or in an illegal state.
        return false;
    }

    /**
     * Checks the whether looping playback.
     * @return true if looping playback, and false otherwise
     */
    public boolean isLooping(){
        try {
            if(mMediaPlayer != null) {
                return mMediaPlayer.isLooping();
            }
        }catch (IllegalStateException e){ }
        return false;
    }

    /**
     * Sets the audio stream type for this MediaPlayer. See android.media.AudioManager for a list of stream types.
     * Must call this method before prepare() or prepareAsync() in order for the target stream type to become
     * effective thereafter.
     * @param streamMusic the audio stream type
     */
    public void setAudioStreamType(int streamMusic)
    {
        try {
            if(mMediaPlayer != null) {
                // Only takes effect if called after setDataSource and before prepare() or
                // prepareAsync(). Before the first setDataSource it applies to the player made by
                // the constructor.
                mMediaPlayer.setAudioStreamType(streamMusic);
            }
        }catch (IllegalStateException e)
        {
            Log.d(TAG, "setAudioStreamType IllegalStateException e = "+e.toString());
        }
    }

    /**
     * Sets the volume on this player. This API is recommended for balancing the output of audio streams within an
     * application.
     * @param left leftVolume Left volume scalar.
     * @param right rightVolume Right volume scalar.
     */
    public void setVolume(float left, float right) {
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.setVolume(left, right);
            }
        }catch (IllegalStateException e){ }
    }

    /**
     * Set OnPreparedListener to set its instance in mFlyOnPreparedListener
     */
    public void setOnPreparedListener(OnPreparedListener listener) {
        // The internal listeners read this field on every callback, so a listener set after
        // setDataSource still receives events, and null silences them.
        mFlyOnPreparedListener = listener;
        Log.d(TAG, "setOnPreparedListener onPreparedListener = " + listener);
    }

    /**
     * Set OnErrorListener to set its instance in mFlyOnErrorListener
     */
    public void setOnErrorListener(OnErrorListener listener) {
        // With no listener set, onError returns false and MediaPlayer then calls the completion
        // listener.
        mFlyOnErrorListener = listener;
    }

    /**
     * Set OnCompletionListener to set its instance in mFlyOnCompletionListener
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        mFlyOnCompletionListener = listener;
    }

    /**
     * Set OnBufferingUpdateListener to set its instance in mFlyOnBufferingUpdateListener
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mFlyOnBufferingUpdateListener = listener;
    }

    /**
     * Set OnSeekCompleteListener to set its instance in mFlyOnSeekCompleteListener
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mFlyOnSeekCompleteListener = listener;
    }

    /**
     * Set OnExceptionListener to set its instance in mExceptionListener
     */
    public void setOnExceptionListener(OnExceptionListener listener) {
        // Receives MEDIA_ERROR_SET_DATASOURCE_IOEXCEPTION and
        // MEDIA_ERROR_DATASOURCE_PREPARE_TIMEOUT; with none set, both are only logged.
        mExceptionListener = listener;
        Log.d(TAG, "setOnExceptionListener onExceptionListener = " + mExceptionListener);
    }
}
