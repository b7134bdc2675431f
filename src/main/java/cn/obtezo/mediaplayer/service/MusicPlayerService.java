/*
 * Android service that owns one MusicPlayerEngine and hands itself to bound clients through a
 * MediaServiceBinder. Each IMediaServiceCallback method is passed straight to that engine. The
 * service's lifetime is driven by mDelayedStopHandler: an idle message, queued 30 minutes out,
 * stops the service unless it is playing or bound, and a start without an intent stops it after 2
 * seconds. Each start also shows a notification that opens MusicPlaybackActivity and runs the
 * service in the foreground. The engine exists only from onCreate to onDestroy, so callback
 * methods must be called only in that window.
 */
package cn.obtezo.mediaplayer.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.engine.MusicPlayerEngine;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

public class MusicPlayerService extends Service implements
        IMediaServiceCallback {
    private static final String TAG = "MusicPlayerService";
    /**
     * Message codes for mDelayedStopHandler: this one stops the service unconditionally, while
     * SERVICE_IDLE stops it only when nothing is using it.
     */
    private static final int SERVICE_STOP_SELF = 1;
    private static final int SERVICE_IDLE = 0;
    /**
     * 2 * 1000 = 2000 ms, the wait before stopping after a start with no intent.
     */
    private static final int STOP_SELF_DELAY = 2 * 1000;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes, before an idle check.
     */
    private static final int IDLE_DELAY = 30 * 60 * 1000;

    /**
     * 当前的播放使用的媒体播放器引擎
     */
    private MusicPlayerEngine mMusicPlayerEngine;

    /**
     * True while a client is bound; the idle check will not stop the service while this is set.
     */
    private boolean mServiceInUse = false;
    private MediaServiceBinder mMediaServiceBinder;

    /**
     * Latest start id, passed to stopSelf(int) so that a stop is ignored if a newer start has
     * arrived since.
     */
    private int mServiceStartId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "MusicPlayerService onBind!");
        // Clears every pending idle or stop message so that a bound service is not stopped under
        // its client.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        mServiceInUse = true;
        return mMediaServiceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        // Binder and engine are both built here, before any client can bind, so onBind and the
        // callback methods always find them set.
        mMediaServiceBinder = new MediaServiceBinder(this);
        mMusicPlayerEngine = new MusicPlayerEngine(this);

        // Arms the idle check even if the service is only bound and never started.
        Message msg = mDelayedStopHandler.obtainMessage(SERVICE_IDLE);
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand-->intent:" + intent);

        mServiceStartId = startId;

        // Also drops a SERVICE_STOP_SELF left from an earlier start with no intent, so a real
        // start cancels that pending stop.
        mDelayedStopHandler.removeCallbacksAndMessages(null);

        // Without an intent, stop after a short delay unless started again.
        if (intent == null) {
            mDelayedStopHandler.sendEmptyMessageDelayed(SERVICE_STOP_SELF,
                    STOP_SELF_DELAY);
        }

        // Restarts the 30-minute idle timer from this start.
        Message msg = mDelayedStopHandler.obtainMessage(SERVICE_IDLE);
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);

		/*
		 * 在后台为用户服务，以前台通知的形式运行
		 */
        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker("正在后台为您服务");
        builder.setContentTitle("车载音乐播放器");
        builder.setContentText("正在后台为您服务");
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel; the package name is used as the
            // channel id.
            builder.setChannelId(getPackageName());
        }
        Intent activiyIntent = new Intent(this, MusicPlaybackActivity.class);
        // Tapping the notification opens MusicPlaybackActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0,
                activiyIntent, 0));
        Notification notify = builder.build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(124, notify);
        // Posts the notification and also runs the service in the foreground with it.
        startForeground(273, notify);
        // After being killed, the service is not recreated unless new start requests are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "MusicPlaybackService onDestroy");
        if (null != mMusicPlayerEngine) {
            mMusicPlayerEngine.release();
        }
        mMusicPlayerEngine = null;

        // Must run after the engine is nulled: a queued SERVICE_IDLE would call isPlaying() on the
        // null engine.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        // Removes the foreground notification together with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "MusicPlayerService onUnbind!");
        // Once unbound, a service that is not playing is stopped at once; a playing one is left to
        // the idle timer.
        mServiceInUse = false;
        if (!isPlaying()) {
            stopSelf(mServiceStartId);
        }
        // Returning true makes the system call onRebind, not onBind, for later clients.
        return true;
    }

    /**
     * Created with the service, so its messages run on the thread that built the service.
     */
    private Handler mDelayedStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SERVICE_IDLE:
                    // Returns without queuing another check, so no further idle stop happens until
                    // something posts SERVICE_IDLE again.
                    if (isPlaying() || mServiceInUse) {
                        return;
                    }

                    stopSelf(mServiceStartId);
                    break;
                case SERVICE_STOP_SELF:
                    // Stops without a start id, so it takes effect even if later starts occurred.
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void openFile(String path) {
        Log.d(TAG, "openFile path = " + path);
        mMusicPlayerEngine.openFile(path);
    }

    @Override
    public void openFile(Uri uri) {
        Log.d(TAG, "openFile uri = " + uri);
        mMusicPlayerEngine.openFile(uri);
    }

    @Override
    public boolean isPlaying() {
        return mMusicPlayerEngine.isPlaying();

    }

    @Override
    public boolean isInitialized() {
        return mMusicPlayerEngine.isInitialized();
    }

    @Override
    public void play() {
        mMusicPlayerEngine.play();
    }

    @Override
    public void pause() {
        mMusicPlayerEngine.pause();
    }

    @Override
    public void reset() {
        mMusicPlayerEngine.reset();
    }

    @Override
    public void stop() {
        mMusicPlayerEngine.stop();
    }

    @Override
    public void release() {
        mMusicPlayerEngine.release();

    }

    @Override
    public void seek(int position) {
        mMusicPlayerEngine.seek(position);
    }

    @Override
    public int getDuration() {
        return mMusicPlayerEngine.getDuration();
    }

    @Override
    public int getPosition() {
        return mMusicPlayerEngine.getPosition();
    }

    @Override
    public void setVolume(float left) {
        mMusicPlayerEngine.setVolume(left);
    }

    @Override
    public void closeExternalStorageFiles() {
        Log.d(TAG, "closeExternalStorageFiles");
        stop();
        reset();
        resetMediaListener();
        gotoIdleState();
    }

    @Override
    public void initMediaPlayer() {
        mMusicPlayerEngine.initMediaPlayer();
    }

    @Override
    public void resetMediaListener() {
        mMusicPlayerEngine.resetMediaListener();
    }

    @Override
    public void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener listener) {
        mMusicPlayerEngine.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener listener) {
        mMusicPlayerEngine.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener) {
        mMusicPlayerEngine.setOnErrorListener(listener);
    }

    @Override
    public void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener listener) {
        mMusicPlayerEngine.setOnBufferingUpdateListener(listener);
    }

    @Override
    public void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener listener) {
        mMusicPlayerEngine.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener listener) {
        mMusicPlayerEngine.setOnExceptionListener(listener);
    }

    // 用户长时间不使用播放器的时候，进入等待
    private void gotoIdleState() {
        // Also cancels any pending stop, then arms a fresh 30-minute idle check.
        mDelayedStopHandler.removeCallbacksAndMessages(null);
        Message msg = mDelayedStopHandler.obtainMessage(SERVICE_IDLE);
        mDelayedStopHandler.sendMessageDelayed(msg, IDLE_DELAY);
        // Leaves the foreground and removes its notification; the service keeps running until the
        // idle check or an unbind stops it.
        stopForeground(true);
        Log.d(TAG, "gotoIdleState");
    }
}
