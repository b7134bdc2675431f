/*
 * Keeps one process-wide bridge to MusicPlayerService: it starts and binds the service, holds the
 * bound service through a weak reference, and forwards its IMediaServiceCallback calls to it. The
 * binding callbacks drive setup and teardown. On connect, the module registers the broadcast
 * receiver for control, power and storage intents, resumes the remembered file through
 * MusicPlayerModule and notifies ScanModule. On disconnect, it unregisters that receiver and
 * abandons audio focus. While mService is null, the forwarding methods do nothing or return false
 * or 0, and an enter-media flag decides whether play() may reach the service.
 */
package cn.obtezo.mediaplayer.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.api.IMediaServiceCallback;
import cn.obtezo.mediaplayer.communication.CommunicationReceiver;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;
import cn.obtezo.mediaplayer.service.MediaServiceBinder;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.SharedPreferencesHelper;
import cn.obtezo.mediaplayer.util.TrackUtils;

import java.lang.ref.WeakReference;

public class MusicPlayerServiceModule implements IMediaServiceCallback {

    private static final String TAG = "MusicPlayerServiceMod";
    /**
     * Lazily created by getInstance and then reused, so callers share one connection state.
     */
    private static MusicPlayerServiceModule mServiceModule;
    /**
     * Weak so this module does not keep the service object reachable. It is null before
     * onServiceConnected and after a disconnect, and the forwarding methods check only this field.
     */
    private WeakReference<MusicPlayerService> mService;
    private CommunicationReceiver mCommunicationReceiver = new CommunicationReceiver();
    /**
     * Starts true. While false, play() is ignored, but pause, seek and the other calls still pass
     * through.
     */
    private boolean bEnterMedia = true;
    private Context mContext;
    private boolean mServiceConnected = false;
    /**
     * Holds the result of bindService, so stopMediaService unbinds only after a bind that was
     * accepted.
     */
    private boolean mServiceBound = false;

    public MusicPlayerServiceModule() {
        // The same context is handed to TrackUtils and SharedPreferencesHelper, so they can be
        // used once this module exists.
        mContext = MediaApplication.getInstance().getContext();
        attachUtilsContext(mContext);
    }

    /**
     * Synchronized so two threads racing on the first call cannot create two instances.
     */
    public static synchronized MusicPlayerServiceModule getInstance() {
        if (mServiceModule == null) {
            mServiceModule = new MusicPlayerServiceModule();
        }
        return mServiceModule;
    }

    /**
     * Called from onServiceConnected after mService is set, so the receiver is only listening
     * while a service is held.
     */
    public void registerCommunicationReceiver() {
        Log.d(TAG, "registerCommunicationReceiver");
        IntentFilter filter = new IntentFilter();

        filter.addAction("cn.obtezo.action.MEDIA_CONTROL");
        filter.addAction("cn.obtezo.action.MEDIA_NEXT");
        filter.addAction("cn.obtezo.action.MEDIA_PLAY_PAUSE");
        filter.addAction("cn.obtezo.action.MEDIA_PREV");
        filter.addAction("cn.obtezo.action.MEDIA_PLAYER_ERROR");
        filter.addAction("cn.obtezo.action.MEDIA_TRACK_ENDED");

        filter.addAction("cn.obtezo.action.reset");
        filter.addAction("cn.obtezo.power");
        filter.addAction("cn.obtezo.system.resume");
        filter.addAction("cn.obtezo.action.MEDIA_EXIT_PROCESS");
        filter.addAction(CommunicationReceiver.ACTION_ACCOFF);
        filter.addAction(CommunicationReceiver.ACTION_ACCON);
        filter.addAction(CommunicationReceiver.ACTION_MEDIA_FOCUSED);
        mContext.registerReceiver(mCommunicationReceiver, filter);
        
        // Storage intents get a separate filter because a filter with a data scheme matches only
        // intents carrying data of that scheme. Merged into the first filter, the custom actions,
        // which carry no file URI, would stop matching.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_EJECT);
        filter1.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter1.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter1.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter1.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter1.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter1.addDataScheme("file");
        mContext.registerReceiver(mCommunicationReceiver, filter1);
    }

    /**
     * One call removes the receiver from both filters. Android throws if the receiver is not
     * registered, so this must stay paired with the register call in the connection callbacks.
     */
    public void unregisterCommunicationReceiver() {
        Log.d(TAG, "unregisterCommunicationReceiver");
        mContext.unregisterReceiver(mCommunicationReceiver);
    }

    public WeakReference<MusicPlayerService> getService() {
        return mService;
    }

    public boolean isServiceConnected() {
        // Both are checked because mService can be non-null only after a connect.
        return mServiceConnected && null != mService;
    }

    /**
     * startService runs first because bindService uses flags 0 rather than BIND_AUTO_CREATE. The
     * binding therefore connects only while the started service is running, and unbinding later
     * does not by itself end the service.
     */
    public void startMediaService(Context context) {
        context.startService(new Intent(context, MusicPlayerService.class));
        Intent intent = new Intent();
        intent.setClass(context, MusicPlayerService.class);
        mServiceBound = context.bindService(intent, mServiceConnection, 0);
        Log.d(TAG, "bindMediaService");
    }

    /**
     * Android does not call onServiceDisconnected after unbindService, so the callback is invoked
     * by hand to unregister the receiver and clear mService. The order is teardown, then unbind,
     * then stop.
     */
    public void stopMediaService() {
        if (mServiceConnected) {
            mServiceConnection.onServiceDisconnected(null);
        }
        if (mServiceBound) {
            mContext.unbindService(mServiceConnection);
            mServiceBound = false;
        }
        mContext.stopService(new Intent(mContext, MusicPlayerService.class));
    }

    private void attachUtilsContext(Context context) {
        TrackUtils.attachContext(context);
        SharedPreferencesHelper.attachContext(context);
    }

    /**
     * The callbacks are the only place mService and mServiceConnected change.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            unregisterCommunicationReceiver();
            getPlayerModule().abandonAudioFocus();
            mServiceConnected = false;
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The cast requires the service to return a MediaServiceBinder, which holds for a
            // service bound inside this process.
            mService = new WeakReference<>(((MediaServiceBinder) service).getService());
            mServiceConnected = true;
            // mService is already set here, so anything these calls route back through this
            // module's forwarding methods reaches the service.
            registerCommunicationReceiver();
            getPlayerModule().playMemoryFile();
            ScanModule.getInstance().oninputEvent();

        }
    };
    private MusicPlayerModule getPlayerModule() {
        return MusicPlayerModule.getInstance();
    }

    /**
     * Each forwarder below follows the same pattern: skip the call, or return a default, when no
     * service is held.
     */
    @Override
    public void openFile(String path) {
        if (null != mService) {
            mService.get().openFile(path);
        }
        // mService is read again here, so the log shows null when the call was skipped.
        Log.d(TAG, "openFile mService.get() = " + (null != mService ? mService.get() : null));
    }

    @Override
    public void openFile(Uri uri) {
        if (null != mService) {
            mService.get().openFile(uri);
        }
        Log.d(TAG, "openFile   uri = " + uri);
    }

    @Override
    public boolean isPlaying() {
        if (null != mService) {
            return mService.get().isPlaying();
        }
        return  false;
    }

    @Override
    public boolean isInitialized() {
        if (null != mService) {
            return mService.get().isInitialized();
        }
        return false; 
    }

    @Override
    public void play() {
        // This is the only forwarder gated by the enter-media flag. A play request made while the
        // flag is false is dropped, not queued.
        if (null != mService && getEnterMedia()) {
            mService.get().play();
        }
    }

    @Override
    public void pause() {
        if (null != mService) {
            mService.get().pause();
        }
    }

    @Override
    public void reset() {
        if (null != mService) {
            mService.get().reset();
        }
    }

    @Override
    public void stop() {
        if (null != mService) {
            mService.get().stop();
        }
    }

    @Override
    public void release() {
        if (null != mService) {
            mService.get().release();
        }
    }

    @Override
    public void seek(int position) {
        if (null != mService) {
            mService.get().seek(position);
        }
    }

    /**
     * Returns 0 without a service, so callers cannot tell "not bound" from a zero-length track.
     */
    @Override
    public int getDuration() {
        if (null != mService) {
            return mService.get().getDuration();
        }
        return 0;
    }

    @Override
    public int getPosition() {
        if (null != mService) {
            return mService.get().getPosition();
        }
        return 0;
    }

    /**
     * A single value is forwarded unchanged.
     */
    @Override
    public void setVolume(float left) {
        if (null != mService) {
            mService.get().setVolume(left);
        }
    }

    @Override
    public void closeExternalStorageFiles() {
        if (null != mService) {
            mService.get().closeExternalStorageFiles();
        }
    }

    @Override
    public void initMediaPlayer() {
        if (null != mService) {
            mService.get().initMediaPlayer();
        }
    }

    @Override
    public void resetMediaListener() {
        if (null != mService) {
            mService.get().resetMediaListener();
        }
    }

    @Override
    public void setOnPreparedListener(ObtezoMediaPlayer.OnPreparedListener listener) {
        if (null != mService) {
            mService.get().setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnCompletionListener(ObtezoMediaPlayer.OnCompletionListener listener) {
        if (null != mService) {
            mService.get().setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(ObtezoMediaPlayer.OnErrorListener listener) {
        if (null != mService) {
            mService.get().setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnBufferingUpdateListener(ObtezoMediaPlayer.OnBufferingUpdateListener listener) {
        if (null != mService) {
            mService.get().setOnBufferingUpdateListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(ObtezoMediaPlayer.OnSeekCompleteListener listener) {
        if (null != mService) {
            mService.get().setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnExceptionListener(ObtezoMediaPlayer.OnExceptionListener l) {
        if (null != mService) {
            mService.get().setOnExceptionListener(l);
        }
    }

    /**
     * Unlike setEnterMedia(true), this restores the flag without starting playback.
     */
    public void initEnterMedia() {
        bEnterMedia = true;
    }

    public boolean getEnterMedia() {
        return bEnterMedia;
    }

    /**
     * The field is assigned before play() runs, because play() checks it. For example,
     * setEnterMedia(true) passes the gate and plays, while setEnterMedia(false) clears it and
     * pauses.
     */
    public void setEnterMedia(boolean bEnterMedia) {
        this.bEnterMedia = bEnterMedia;
        if (this.bEnterMedia) {
            play();
        } else {
            pause();
        }
    }
}
