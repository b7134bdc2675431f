/*
 * Drives music playback as a singleton that turns view clicks, system input events, player
 * callbacks and audio-focus changes into messages on one worker looper, so play, pause, seek,
 * track changes and error recovery run one at a time in the order they were sent. A track change
 * first fades the volume to 0 in 100 ms steps, then moves the playlist selection and opens the
 * file one second later; the player's prepared callback posts a play request, and play() restores
 * any saved position, fades back up, saves the track and requests audio focus. The steps share
 * state held in fields: the current track, the working volume, and flags for manual pause, ended
 * tracks, pending seeks and the list fallback. The remembered list is saved as a type@@@path tab
 * and rebuilt through the data module after mounts, unmounts and media scans. Cover bitmaps load
 * on a second worker and are handed to an optional UI handler.
 */
package cn.obtezo.mediaplayer.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.api.IViewEventsCallback;
import cn.obtezo.mediaplayer.api.PlayerModule;
import cn.obtezo.mediaplayer.engine.ObtezoMediaPlayer;
import cn.obtezo.mediaplayer.entity.FileInfo;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.lrc.LyricModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.Constants;
import cn.obtezo.mediaplayer.util.FileUtils;
import cn.obtezo.mediaplayer.util.Helper;
import cn.obtezo.mediaplayer.util.PlayList;
import cn.obtezo.mediaplayer.util.SharedPreferencesHelper;
import cn.obtezo.mediaplayer.util.StringUtils;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.util.Worker;
import cn.obtezo.myview.SkinResource;
import cn.obtezo.viewmodule.ViewModel;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Repeat, shuffle, playlist and memory-play helpers such as getPlayList, repeatCurrent,
 * playlistSerial and execMemoryPlay are called unqualified and are not declared here, so they come
 * from PlayerModule or its supertypes.
 */
public class MusicPlayerModule extends PlayerModule implements
        IViewEventsCallback {


    // PLAYER HANDLER WHAT
    public static final int PLAYER_SCAN_FINISHED = 517;

    /**
     * Message codes for mPlayerHandler; PLAYER_GET_ALBUM_BITMAP is also used on mAlbumHandler.
     * They only need to be distinct, because removeMessages(what) cancels pending messages by this
     * code.
     */
    private static final int PLAYER_SEEK_TO_POSITION = 513;
    private static final int PLAYER_FADEUP = 514;
    private static final int PLAYER_PLAY = 515;
    private static final int PLAYER_OPENFILE = 516;
    private static final int PLAYER_MEMORY_TRACK_PLAY = 518;
    private static final int PLAYER_DEVICE_MOUNTED = 519;
    private static final int PLAYER_DEVICE_UNMOUNTED = 520;
    private static final int PLAYER_TRACK_EDNED = 521;
    private static final int PLAYER_GET_ALBUM_BITMAP = 522;
    private static final int PLAYER_AUDIO_FOCUSCHANGE = 523;
    private static final int PLAYER_PAUSE = 524;
    private static final int PLAYER_NEXT = 525;
    private static final int PLAYER_PREV = 526;
    private static final int PLAYER_BACKWARD_FORWARD = 527;
    private static final int PLAYER_ACC_OFF = 528;
    private static final int PLAYER_HANDLE_PLAYER_ERROR = 529;
    private static final int PLAYER_MEDIA_FOCUSE_CHANGED = 530;
    /**
     * Ducking fade steps, kept apart from PLAYER_FADEUP so that a duck step and an unduck step can
     * cancel each other through removeMessages.
     */
    private static final int VOLUME_FADING_UP = 544;
    private static final int VOLUME_FADING_DN = 545;

    /**
     * Seconds that a reported position may run past the track duration and still be clamped to the
     * end instead of being reset to 0; see handleErrorPosition.
     */
    private static final int POSITION_DEVIATION = 3;

    public static final String TAG = "MusicPlayerModule";
    /**
     * Written on the album worker by setAlbumViewBitmap and read through getAlbumViewBitmap; an
     * empty path keeps the previously loaded bitmap.
     */
    public Bitmap AlbumBitmap;
    /**
     * Optional UI handler set through HandlerBitmap. It gets what 11 carrying the bitmap, 22 after
     * play and 33 on pause, and every send checks it for null first.
     */
    private Handler mHandler=null;
    /**
     * True after a user pause or after a serial playlist ends; while it is set, regained audio
     * focus does not resume playback. Because it is static, all instances share it.
     */
    public static boolean mManualPause = false;

    /**
     * Working volume from 0 to 1. The fade steps read and write it, and track changes wait until
     * volumeFadeDown has driven it to exactly 0.
     */
    private float mCurrentVolume = 1.0f;
    /**
     * True during a rewind/fast-forward key sequence; a completion that happens meanwhile is held
     * in mIsTrackCompletion instead of ending the track at once.
     */
    private boolean mIsBackwardForward = false;
    private boolean mIsTrackCompletion = false;
    /**
     * Set by rebuildCurPlayList when the remembered list is empty, or when curTrack is missing
     * from it during a scan; prepareList and scanFinished then switch to the full track list.
     */
    private boolean mTracksExisted = false;

    /**
     * Returned by getTrackIndexInList when no item matches, and also written to the views by
     * setUnavailableMediaInfo as the position and duration placeholder.
     */
    private final int TRACK_NOT_FOUND = -1;

    /**
     * Set by playMemoryTrack so that the next play() seeks once to the stored position; handleSeek
     * clears it.
     */
    private boolean mHandleSeek = false;
    /**
     * Set when a track finishes under repeat-one or in a serial list; the next play() then reopens
     * the file through processOpenFile instead of resuming.
     */
    private boolean trackended = false;

    private Context mContext;
    private AudioManager mAudioManager;
    private Track curTrack;

    public static final String DEFAULT_LIST_TAB = "TRACK_ALL_LIST@@@null";

    /**
     * The constant names serve as the type half of a list tab; prepareList passes TRACK_ALL_LIST
     * by name to getFileList.
     */
    public static enum TrackListType {
        ARTIST_LIST, ALBUM_LIST, FLODER_LIST, TRACK_ALL_LIST,
    }

    private String curListTab = "";

    /**
     * Set on permanent focus loss so that pause() hides the notification instead of refreshing it;
     * play() clears it.
     */
    private boolean mAudioFocusLoss = false;
    /**
     * False while scanFinished runs. Scan-finished input events are dropped during that time, and
     * rebuildCurPlayList uses the flag to mark a missing track.
     */
    private boolean mIsScanUpdateFinished = true;

    /**
     * One-shot flag set by input events 260 and 261; processNotify shows the on-screen display
     * once and then clears it.
     */
    private boolean mNotifyOSD = false;
    /**
     * While true, storeCurrentSeekBarPosition does not overwrite the stored position, so the value
     * saved at power-off survives later pauses.
     */
    public boolean mSystemOff = false;

    /**
     * Created lazily by getInstance.
     */
    private static MusicPlayerModule mPlayerModule;

    /**
     * Cover decoding runs on its own looper so it never delays the player queue; setAlbumBitmap
     * drops pending requests, so only the newest path is decoded.
     */
    private Worker mAlbumWorker = new Worker("Album Worker");
    private Handler mAlbumHandler = new Handler(mAlbumWorker.getLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Bundle data = msg.getData();
            switch (msg.what) {
                case PLAYER_GET_ALBUM_BITMAP:
                    String path = data.getString("album_path", "");
                    setAlbumViewBitmap(path);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Bounds of the ducking fade: handleVolumeFadingDn stops at MIN_VOLUME and
     * handleVolumeFadingUp at MAX_VOLUME. They are public and not final.
     */
    public static float MAX_VOLUME = 1.0f;
    public static float MIN_VOLUME = 0.3f;

    /**
     * Every playback command runs on this single looper, so player calls, fade steps and flag
     * updates never interleave and execute in the order they were sent.
     */
    private Worker mPlayerWorker = new Worker("Music Player Worker");
    private Handler mPlayerHandler = new Handler(mPlayerWorker.getLooper()) {



        @Override
        public void handleMessage(Message msg) {

            printPlayerHandlerTag(msg.what);

            Bundle data = msg.getData();
            switch (msg.what) {

                // Posted by the completion listener, or by backwardForward when a completion was
                // deferred during a seek sequence.
                case PLAYER_TRACK_EDNED:
                    onTrackEnded();
                    break;

                // Mount and unmount arrive here already debounced by OnInputViewEvent; the
                // handlers only log the path.
                case PLAYER_DEVICE_MOUNTED:
                    String devicePath = data.getString("devicePath", "");
                    deviceMounted(devicePath);
                    break;

                case PLAYER_DEVICE_UNMOUNTED:
                    String devicePath2 = data.getString("devicePath", "");
                    deviceUnMounted(devicePath2);
                    break;

                case PLAYER_SCAN_FINISHED:

                    scanFinished();
                    break;

                // The seek-bar bundle carries the target in milliseconds under data; polling
                // restarts only while playing, because onViewDrag stopped it.
                case PLAYER_SEEK_TO_POSITION:
                    int position = data.getInt("data");
                    seek(position);
                    if (isPlaying()) {
                        mPlayerHandler.post(mSeekBarRunnable);
                    }
                    break;

                // Adds 0.05 every 100 ms until the volume reaches 1.0, so a fade-in from 0 takes
                // 20 steps, about two seconds. The last step clamps to exactly 1.0 so that float
                // drift cannot leave the volume just below full.
                case PLAYER_FADEUP:
                    if (getService() != null) {
                        mCurrentVolume += 0.05f;
                        if (mCurrentVolume < 1.0f) {
                            mPlayerHandler.sendEmptyMessageDelayed(PLAYER_FADEUP, 100);
                        } else {
                            mCurrentVolume = 1.0f;
                        }
                        getServiceModule().setVolume(mCurrentVolume);
                    }
                    break;
                case VOLUME_FADING_UP:

                    handleVolumeFadingUp();
                    break;
                case VOLUME_FADING_DN:

                    handleVolumeFadingDn();
                    break;

                case PLAYER_PLAY:

                    play();
                    break;

                case PLAYER_OPENFILE:

                    if (getService() != null) {

                        // Exact comparison works because volumeFadeDown assigns exactly 0 at the
                        // end of a fade. Otherwise any fade-up is stopped and volumeFadeDown
                        // resends this same message until the volume reaches 0.
                        if (mCurrentVolume == 0) {
                            openFile(curTrack);
                        } else {

                            mPlayerHandler.removeMessages(PLAYER_FADEUP);
                            volumeFadeDown(PLAYER_OPENFILE);
                        }
                    }
                    break;

                case PLAYER_GET_ALBUM_BITMAP:
                    break;

                case PLAYER_MEMORY_TRACK_PLAY:

                    playMemoryTrack();
                    break;

                case PLAYER_ACC_OFF:
                    Log.d(TAG, "ACC OFF pause");
                    pause();
                    break;

                case PLAYER_AUDIO_FOCUSCHANGE:

                    onAudioFocusChanged(data);
                    break;

                case PLAYER_PAUSE:

                    if (getService() != null) {
                        pause();
                    }
                    break;

                // Same fade-then-act pattern: next() runs only on the message that arrives once
                // the volume has reached 0.
                case PLAYER_NEXT:

                    if (getService() != null) {

                        if (mCurrentVolume == 0) {
                            next();
                        } else {

                            volumeFadeDown(PLAYER_NEXT);
                        }
                    }
                    break;
                case PLAYER_PREV:

                    if (getService() != null) {

                        if (mCurrentVolume == 0) {
                            prev();
                        } else {

                            volumeFadeDown(PLAYER_PREV);
                        }
                    }
                    break;

                // repeatCount comes from the key event bundle and type from fastForward or
                // rewindDown; a count of -1 ends the sequence.
                case PLAYER_BACKWARD_FORWARD:

                    int repeatCount = data.getInt("data");
                    int type = data.getInt("type");
                    backwardForward(repeatCount, type);
                    break;

                case PLAYER_HANDLE_PLAYER_ERROR:

                    int what = data.getInt("player_error_what");
                    int extra = data.getInt("player_error_extra");
                    handlePlayerError(what, extra);
                    break;
                case PLAYER_MEDIA_FOCUSE_CHANGED:
                    Log.i("controlledByFocus", "controlledByFocus===" + "播放");
                    controlledByFocus();
                    break;
            }
        }

    };

    /**
     * Restarted on each next/prev press. Two seconds after the latest press it removes any
     * PLAYER_PREV or PLAYER_NEXT still queued, ending a fade loop that has not finished by then.
     */
    CountDownTimer mPrevTimer = new CountDownTimer(2000, 2000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Log.d(TAG, "mPrevTimer onFinish");
            mPlayerHandler.removeMessages(PLAYER_PREV);
            mPlayerHandler.removeMessages(PLAYER_NEXT);
        }

    };

    /**
     * Runs on the player looper and reposts itself every second until it is removed; callers
     * remove it before posting so that two copies never loop at once.
     */
    private Runnable mSeekBarRunnable = new Runnable() {

        @Override
        public void run() {
            updateSeekBarProgress(getPosition());
            notifyPositionToFlyUI(getPosition());
            mPlayerHandler.postDelayed(mSeekBarRunnable, 1000);
        }

    };

    /**
     * Dispatches on the event code in the bundle: 0 click, 1 long click, 2 drag. A null bundle or
     * a missing key gives -1, which is ignored.
     */
    @Override
    public void onViewEvent(int tag, Bundle data) {
        int event = -1;
        if (data != null) {
            event = data.getInt("event", -1);
        }
        Log.d(TAG, "onViewEvent --> tag = " + Integer.toHexString(tag) + "; event = " + event);
        switch (event) {
            case 0: // click

                onViewClick(tag, data);
                break;

            case 2: // drag

                onViewDrag(tag, data);
                break;

            case 1: // long click

                onViewLongClick(tag, data);
                break;

            default:
                break;
        }
    }

    @Override
    public void onViewClick(int tag, Bundle data) {

        if (data == null) {
            data = new Bundle();
        }

        // Only the low 16 bits of the tag select the control, so tags that differ only in the high
        // half trigger the same action.
        switch (tag & 0x0000FFFF) {
            case 257: // next
                onNextBtnClick();
                break;

            case 265: // play
                onPlayBtnClick();
                break;

            case 258: // prev
                onPrevBtnClick();
                break;

            case 1026: // back

                onBackBtnClick();
                break;

            case 272: // audio

                onAudioBtnClick();
                break;

            case 266: // repeat
                changeRepeatMode();
                break;
            case 264: // shuffle

                changeShuffleMode();
                break;
            case 271: // rewind
                rewindDown(data);
                break;

            case 270: // fast forward
                fastForward(data);
                break;

            case 269: // seek bar

                processSeek(data);
                break;
        }

    }

    @Override
    public void onViewLongClick(int tag, Bundle data) {

    }

    /**
     * Dragging only stops progress polling so that updates do not move the thumb under the user;
     * the seek itself is applied by click case 269 through processSeek.
     */
    @Override
    public void onViewDrag(int tag, Bundle data) {

        switch (tag & 0x0000FFFF) {
            case 269: // seek bar

                mPlayerHandler.removeCallbacks(mSeekBarRunnable);

                Log.d(TAG, "onViewDrag");
                break;
        }

    }

    /**
     * Compares the whole tag, and its codes differ from onViewClick's (270 is prev here but fast
     * forward there). Most cases only post to mPlayerHandler, and a null bundle is replaced so
     * that createMessage and getBoolean always have one to read.
     */
    public void OnInputViewEvent(int tag, Bundle data) {
        Log.d(TAG, "OnInputViewEvent --> tag =  " + Integer.toHexString(tag));
        if (data == null) {
            data = new Bundle();
        }
        switch (tag) {
            case 270:
                onPrevBtnClick();
                break;

            case 269:
                onNextBtnClick();
                break;

            case 268:
                onPlayBtnClick();
                break;

            // Mount and unmount cancel each other's pending message, so only the last device event
            // runs: mount after 1.5 s, unmount after 0.5 s.
            case 266: // storage device mounted
                mPlayerHandler.removeMessages(PLAYER_DEVICE_UNMOUNTED);
                mPlayerHandler.removeMessages(PLAYER_DEVICE_MOUNTED);
                mPlayerHandler.sendMessageDelayed(
                        createMessage(PLAYER_DEVICE_MOUNTED, data), 1500);
                break;

            case 267: // storage device removed
                mPlayerHandler.removeMessages(PLAYER_DEVICE_MOUNTED);
                mPlayerHandler.removeMessages(PLAYER_DEVICE_UNMOUNTED);
                mPlayerHandler.sendMessageDelayed(
                        createMessage(PLAYER_DEVICE_UNMOUNTED, data), 500);
                break;

            case 517: // media scan finished

                // Ignored while a previous scanFinished is still running on the worker.
                if (mIsScanUpdateFinished) {
                    mPlayerHandler.removeMessages(PLAYER_SCAN_FINISHED);
                    mPlayerHandler.sendMessage(createMessage(
                            PLAYER_SCAN_FINISHED, data));
                }
                break;

            case 521: // track ended

                mPlayerHandler.removeMessages(PLAYER_TRACK_EDNED);
                mPlayerHandler.sendMessage(createMessage(PLAYER_TRACK_EDNED,
                        data));
                break;
            case 257: // ACC off

                // mSystemOff is set before the delayed pause runs, so that pause leaves the stored
                // seek position untouched.
                mPlayerHandler.removeMessages(PLAYER_ACC_OFF);
                mPlayerHandler.sendEmptyMessageDelayed(PLAYER_ACC_OFF, 50L);
                mSystemOff = true;
                break;
            case 258: // system run
                // Re-evaluates media focus on the worker, which may resume playback.
                mPlayerHandler.sendEmptyMessage(PLAYER_MEDIA_FOCUSE_CHANGED);
                mSystemOff = false;
                break;

            case 262: // system off
                // Stores the position first, because storing is skipped once mSystemOff is true.
                storeCurrentSeekBarPosition();
                mSystemOff = true;
                break;
            case 263: // system resume
                mSystemOff = false;
                break;

            case 259: // controlled by the media focus state
                // The focus flag is written on the calling thread; controlledByFocus then plays or
                // pauses on the worker.
                boolean mediaFocused = data.getBoolean("media_focused", false);
                getServiceModule().setEnterMedia(mediaFocused);
                mPlayerHandler.removeMessages(PLAYER_MEDIA_FOCUSE_CHANGED);
                mPlayerHandler.sendEmptyMessage(PLAYER_MEDIA_FOCUSE_CHANGED);
                break;
            case 260:
                // Works like the next button but also asks processNotify to show the track index
                // once; 261 does the same for prev.
                mNotifyOSD = true;
                onNextBtnClick();
                break;

            case 261:
                mNotifyOSD = true;
                onPrevBtnClick();
                break;


            case 264: // system power

                // Same handling as system off and system resume, chosen by the KEYBOOTSTATE
                // string.
                if (data != null) {
                    String key = data.getString("KEYBOOTSTATE");
                    Log.d(TAG, "ACTION_SYSTEM_POWER key= " + key);
                    if ("KEY_SCREEN_OFF".equals(key)) {
                        storeCurrentSeekBarPosition();
                        mSystemOff = true;
                    } else if ("KEY_SCREEN_ON".equals(key)) {
                        mSystemOff = false;
                    }
                } else {
                    Log.d(TAG, "ACTION_SYSTEM_POWER bundle is NULL!!!");
                }
                break;
        }
    }

    /**
     * Takes the application context from MediaApplication and looks up the AudioManager used for
     * focus requests.
     */
    public MusicPlayerModule(String name) {
        super(name);

        mContext = MediaApplication.getInstance().getContext();

        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);

        printCurrentThreadInfo();
    }

    /**
     * Synchronized so that two first callers cannot build two modules, each with its own pair of
     * worker threads.
     */
    public static synchronized MusicPlayerModule getInstance() {

        if (mPlayerModule == null) {
            mPlayerModule = new MusicPlayerModule("music");
        }

        return mPlayerModule;
    }

    /**
     * Runs on the player worker. It does nothing unless media focus is held, the service is bound,
     * curTrack is set and its file exists.
     */
    @Override
    public void play() {

        Log.d(TAG, "play");

        // Media not focused
        if (!getServiceModule().getEnterMedia() || getService() == null) {
            return;
        }

        if (curTrack == null) {
            return;
        }

        // A missing file only shows the track-missing text; the player is left as it is.
        if (!isCurTrackExist()) {

            setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
            return;
        }

        mPlayerHandler.removeMessages(PLAYER_PAUSE);

        // After a completed track the file is reopened, which fades out, opens again and later
        // comes back here through onPrepared with the flag cleared.
        if (trackended) {
            processOpenFile();
            trackended = false;
            Log.d(TAG, "play()-->trackended");
            return;
        }

        getServiceModule().play();


        // Applies the pending memory seek once, right after the player starts.
        handleSeek();
        if (mHandler!=null){
            mHandler.sendEmptyMessage(22);
        }

        // Fades up from the current working volume; after a track change that is 0, so the new
        // track fades in over about two seconds.
        mPlayerHandler.sendEmptyMessage(PLAYER_FADEUP);
        mManualPause = false;
        mAudioFocusLoss = false;
        cancleMemoryPlay();

        // Saving the position, track and list tab here means a later memory play resumes what was
        // last started.
        storeCurrentSeekBarPosition();

        updatePlayButtonState(isPlaying());

        TrackUtils.notifyStatusToFlyUI("play");
        saveMemoryTrackInfo(curTrack);
        showMusicNotification(isPlaying());
        notifyAppWidget(curTrack, true);

        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        mPlayerHandler.post(mSeekBarRunnable);

        // Focus is requested after playback has already started; the result is only reported
        // through TrackUtils.
        int result = mAudioManager.requestAudioFocus(
                mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        TrackUtils.notifyAudioFocusState(result);

        Log.d(TAG, "play()--> mAudioManager.requestAudioFocus");

    }

    /**
     * Replaces curTrack and schedules play() 500 ms later without opening a file, so play()
     * resumes whatever the player already has loaded.
     */
    public void playByCheck(Track curTrack){
        this.curTrack=curTrack;
        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_PLAY,500);
    }

    /**
     * Pauses the player, stops polling, saves the position unless mSystemOff is set, and hides or
     * refreshes the notification depending on mAudioFocusLoss.
     */
    @Override
    public void pause() {

        if (getService() == null) {
            return;
        }

        Log.d(TAG, "pause");

        if (mHandler!=null){
            mHandler.sendEmptyMessage(33);
        }
        getServiceModule().pause();

        mPlayerHandler.removeCallbacks(mSeekBarRunnable);

        updatePlayButtonState(isPlaying());
        TrackUtils.notifyStatusToFlyUI("stop");


        storeCurrentSeekBarPosition();

        if (mAudioFocusLoss) {
            hideMusicNotification();
        } else {
            showMusicNotification(isPlaying());
        }

        notifyAppWidget(curTrack, true);

    }

    /**
     * Turns the button off at once, stops a fade-up that is still climbing, and queues the actual
     * pause on the worker.
     */
    private void processPause() {
        updatePlayButtonState(false);
        mPlayerHandler.removeMessages(PLAYER_FADEUP);
        mPlayerHandler.sendEmptyMessage(PLAYER_PAUSE);
    }

    @Override
    public void release() {

        if (getService() != null) {
            getServiceModule().release();
            Log.d(TAG, "release");
        }
    }

    @Override
    public void stop() {

        if (getService() != null) {
            getServiceModule().stop();

            Log.d(TAG, "stop");
        }
    }

    /**
     * Runs on the worker once the volume has faded to 0. It switches to the full list when
     * prepareList calls for it, stops the old track, steps the selection back, and for an existing
     * file shows its info and opens it one second later.
     */
    @Override
    public void prev() {

        Log.d(TAG, "prev()");

        prepareList();
        // The message appears only when a track was set, but the method returns either way when
        // there is no list.
        if (!playlistExisted() && curTrack != null) {
            setUnavailableMediaInfo(SkinResource.getSkinStringByName("noplaylist"));
        }
        if (!playlistExisted()) {
            return;
        }

        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        stopCurrentTrack();

        getPlayList().selectPrev();

        curTrack = (Track) getPlayList().getSelectedItem();

        // A missing selection stops playback and shows the track-missing text instead of skipping
        // further.
        if (curTrack == null || !isCurTrackExist()) {
            curTrackInExistence();
            return;
        }

        updateSeekBarProgress(0);
        Log.d(TAG, "Select PREV Track :" + curTrack.getTrackName());

        processNotify();

        processOpenFile();
    }

    /**
     * Mirror of prev() that steps the selection forward with selectNext.
     */
    @Override
    public void next() {
        Log.d(TAG, "next()");

        prepareList();
        if (!playlistExisted() && curTrack != null) {
            setUnavailableMediaInfo(SkinResource.getSkinStringByName("noplaylist"));
        }

        if (!playlistExisted()) {
            return;
        }
        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        stopCurrentTrack();

        getPlayList().selectNext();

        curTrack = (Track) getPlayList().getSelectedItem();

        if (curTrack == null || !isCurTrackExist()) {
            curTrackInExistence();
            return;
        }

        updateSeekBarProgress(0);
        Log.d(TAG, "Select NEXT Track :" + curTrack.getTrackName());

        processNotify();
        processOpenFile();
    }

    /**
     * Restarts the two-second guard timer and stops any fade-up so it cannot raise the volume the
     * fade-down is lowering; PLAYER_NEXT then fades out before next() runs.
     */
    private void processNext() {
        Log.d(TAG, "processNext");
        mPrevTimer.cancel();
        mPrevTimer.start();

        mPlayerHandler.removeMessages(PLAYER_FADEUP);
        mPlayerHandler.sendEmptyMessage(PLAYER_NEXT);
    }

    /**
     * Clears manual pause and asks for media focus first; the track change goes ahead regardless,
     * but play() will not start until focus is held.
     */
    public void onNextBtnClick() {
        requestMediaFocus();
        processNext();
    }

    private void processPrev() {
        Log.d(TAG, "processPrev");
        mPrevTimer.cancel();
        mPrevTimer.start();

        mPlayerHandler.removeMessages(PLAYER_FADEUP);
        mPlayerHandler.sendEmptyMessage(PLAYER_PREV);
    }

    public void onPrevBtnClick() {
        requestMediaFocus();
        processPrev();
    }

    /**
     * A pending open is replaced and the open waits one second, so rapid skips open only the last
     * selected track.
     */
    private void processOpenFile() {
        mPlayerHandler.removeMessages(PLAYER_OPENFILE);
        mPlayerHandler.sendEmptyMessageDelayed(PLAYER_OPENFILE, 1000);
    }

    /**
     * Updates views, system info, notification and widget for the new selection before its file
     * opens.
     */
    private void processNotify() {
        if (mNotifyOSD) {
            notifyFlyUIToUpdateOSD();
            mNotifyOSD = false;
        }
        setMediaInfo(curTrack);
        notifyTrackInfoToSystem();
        showMusicNotification(isPlaying());
        notifyAppWidget(curTrack, false);
    }

    /**
     * Queues playMemoryTrack on the worker, replacing any pending request.
     */
    @Override
    public void playMemoryFile() {

        mPlayerHandler.removeMessages(PLAYER_MEMORY_TRACK_PLAY);
        mPlayerHandler.sendEmptyMessage(PLAYER_MEMORY_TRACK_PLAY);

    }

    /**
     * Rebuilds the remembered list from the stored tab, finds the stored path in it, selects it
     * and opens it with mHandleSeek set, so the following play() seeks to the saved position.
     * Memory play stays enabled when the list is empty or the file is gone.
     */
    private void playMemoryTrack() {

        Log.d(TAG, "playMemoryMusic --> execMemoryPlay = " + execMemoryPlay());

        if (!execMemoryPlay()) {
            return;
        }

        if (!TrackUtils.memoryTrackExisted()) {
            return;
        }

        Log.d(TAG, "Exec Track Memory Play!!!");

        // generateMemoryTrackList returns true when the rebuilt list is empty.
        if (generateMemoryTrackList()) {
            setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
            enableMemoryPlay();
            return;
        }

        // A non-empty remembered list was found, so no fallback to the full list is needed.
        mTracksExisted = false;

        if (!memoryTrackInList()) {

            setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));

            Log.d(TAG, "Memory Track Not Found In List");
            return;
        }

        int trackIndex = getMemoryTrackIndexInList();
        getPlayList().select(trackIndex);
        mHandleSeek = true;
        Log.d(TAG, "Memory Track Index In List : " + trackIndex + "; getPlayList().size() = "
                + getPlayList().size());

        curTrack = (Track) getPlayList().getSelectedItem();

        if (isCurTrackExist()) {
            Log.d(TAG,"curTrack is  exist");
            openFile(curTrack);
        } else {
            // The file is missing, so memory play stays enabled and the pending seek is dropped.
            enableMemoryPlay();
            mHandleSeek = false;
            Log.d(TAG,"enableMemoryPlay");
        }

    }

    /**
     * Fails with the track-missing state when the track, service, path or file is absent.
     * Otherwise it creates the player, attaches listeners, resets progress, shows info and opens
     * the path; playback starts only when onPrepared posts PLAYER_PLAY.
     */
    private void openFile(Track track) {

        if (track == null || getService() == null
                || StringUtils.isEmpty(track.getFilePath())
                || !isFileExist(track.getFilePath())) {

            curTrackInExistence();

            Log.d(TAG, "openFile Failed!!! getService() = " + getService() + "; track = " + track);
            Log.d(TAG, "openFile Failed!!! !FileUtils.getInstance().fileExisted(track) = "
                    + !FileUtils.getInstance().fileExisted(track));
            return;
        }

        // Order here is init, listeners, then openFile, so the listeners are set before the file
        // is opened.
        initMediaPlayer();


        setMediaPlayerListener();

        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        updateSeekBarProgress(0);
        setMediaInfo(track);
        getServiceModule().openFile(track.getFilePath());
        setAlbumBitmap(track);
        notifyTrackInfoToSystem();
    }

    /**
     * Shared failure path: stops polling and the player, hides the notification, turns the button
     * off and shows the track-missing text.
     */
    private void curTrackInExistence() {
        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        stopCurrentTrack();
        hideMusicNotification();
        updatePlayButtonState(false);
        TrackUtils.notifyStatusToFlyUI("stop");
        setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
    }

    /**
     * Runs only for an initialized player; the listener reset comes before stop and reset.
     */
    private void stopCurrentTrack() {

        if (isInitialized()) {
            getServiceModule().resetMediaListener();
            getServiceModule().stop();
            getServiceModule().reset();

            Log.d(TAG, "stopCurrentTrack()");
        }
    }

    private void updatePlayButtonState(boolean state) {
        getViewModule().setBoolState(589365513,
                state);
    }

    /**
     * Always stores the track, but stores the list tab only for the full list or when the track
     * path begins with the tab path. For example, tab FLODER_LIST@@@/music with track /music/a.mp3
     * is stored, while track /other/b.mp3 is not.
     */
    private void saveMemoryTrackInfo(Track track) {

        TrackUtils.saveCurTrack(track);
        if (!StringUtils.isEmpty(curListTab)) {
            String[] params = curListTab.split("@@@");
            if (curListTab.equals(DEFAULT_LIST_TAB)
                    || track.getFilePath().startsWith(params[1])) {
                SharedPreferencesHelper.storeMemoryListTab("music", curListTab);
            }
        }

        Log.d(TAG, "saveMemoryTrackInfo-->curListTab = " + curListTab);
    }

    private void initMediaPlayer() {

        getServiceModule().initMediaPlayer();
    }

    private void setMediaPlayerListener() {
        Log.d(TAG, "setMediaPlayerListener()");
        getServiceModule().setOnPreparedListener(mFlyPreparedListener);
        getServiceModule().setOnCompletionListener(mFlyOnCompletionListener);
        getServiceModule().setOnErrorListener(mFlyOnErrorListener);
        getServiceModule().setOnBufferingUpdateListener(
                mFlyOnBufferingUpdateListener);
        getServiceModule().setOnSeekCompleteListener(mFlyOnSeekCompleteListener);
        getServiceModule().setOnExceptionListener(mFlyOnExceptionListener);
    }

    /**
     * Ignored without a service or when the current file is missing; the position is also written
     * to the first view id that updateSeekBarProgress uses.
     */
    @Override
    public void seek(int position) {

        if (getService() == null || !isCurTrackExist()) {
            return;
        }

        Log.d(TAG, "Music Seek To : " + position);
        getServiceModule().seek(position);
        getViewModule().setIntText(85065995, position);
    }

    /**
     * A newer seek replaces one still queued, so only the latest drag position is applied.
     */
    private void processSeek(Bundle bundle) {

        mPlayerHandler.removeMessages(PLAYER_SEEK_TO_POSITION);
        mPlayerHandler.sendMessage(createMessage(PLAYER_SEEK_TO_POSITION,
                bundle));
    }

    @Override
    public boolean isPlaying() {

        return getServiceModule().isPlaying();
    }

    @Override
    public boolean isInitialized() {

        return getServiceModule().isInitialized();
    }

    /**
     * Raw player position passed through handleErrorPosition, so callers get 0 when no duration is
     * known.
     */
    @Override
    public int getPosition() {
        int time = getServiceModule().getPosition();
        return handleErrorPosition(time);
    }

    /**
     * The index is reported one-based, so the first list item shows as 1 of size.
     */
    @Override
    public void notifyFlyUIToUpdateOSD() {

        int index = getPlayList().getCurItemPosition() + 1;
        int totals = getPlayList().size();

        Log.d(TAG, "notifyFlyUIToUpdateOSD --> index = " + index
                + "; totals = " + totals + "; curTrack = " + curTrack);

        TrackUtils.notifyFlyUIToUpdateOSD(totals, index, curTrack);
    }

    /**
     * Any exception from the playlist or TrackUtils is caught and ignored, so callers continue.
     */
    @Override
    public void notifyTrackInfoToSystem() {
        try {
            int index = getPlayList().getCurItemPosition() + 1;
            int totals = getPlayList().size();
            TrackUtils.notifyTrackInfoToFlyUI(totals, index, curTrack);
        } catch (Exception e) {

        }
    }

    @Override
    public void notifyPositionToFlyUI(long curTime) {

        TrackUtils.notifyPositionToFlyUI(curTime, curTrack);

    }

    @Override
    public void deleteSelectedTrack(int trackIndex) {

    }

    @Override
    protected void notifyChanged() {

    }

    /**
     * Pushes a placeholder track named with the track-missing text to the widget.
     */
    public void resetAppWidget() {
        Track track = new Track();
        track.setTrackName(SkinResource.getSkinStringByName("track_missing"));
        notifyAppWidget(track, true);
    }

    /**
     * Runs on the worker. For the listed codes it stops polling, releases the player and skips
     * ahead through processNext; other codes are only logged. The toast has already been shown
     * from the callback.
     */
    @Override
    public void handlePlayerError(int what, int extra) {

        Log.d(TAG, "handlePlayerError what = " + what);
        switch (what) {

            case -1010:
            case -1004:
            case 1:
            case 100:
            case 2001:
            case 2002:
                mPlayerHandler.removeCallbacks(mSeekBarRunnable);
                updatePlayButtonState(false);
                release();
                processNext();
                break;
        }
    }

    /**
     * Maps the same codes to skin strings; 100 and unlisted codes leave msg empty, so no toast
     * appears.
     */
    private void showPlayerErrorToast(int what, int extra) {
        String msg = "";
        switch (what) {
            case -1010:
                msg = SkinResource.getSkinStringByName("media_error_unsuppported");
                break;

            case -1004:
                msg = SkinResource.getSkinStringByName("media_error_init");
                break;

            case 1:
                msg = SkinResource.getSkinStringByName("media_error_unknown");
                break;

            case 100:
                break;

            case 2001:
            case 2002:
                msg = SkinResource.getSkinStringByName("media_error_init");
                break;
        }

        if (!StringUtils.isEmpty(msg)) {
            getViewModule().showToast(mContext, msg, 0);
        }
    }

    /**
     * Writes type 1 into the caller's bundle (rewindDown writes 0) and hands it to backwardForward
     * on the worker; the bundle must also carry the repeat count under data.
     */
    @Override
    public void fastForward(Bundle data) {

        data.putInt("type", 1);
        mPlayerHandler.sendMessage(createMessage(PLAYER_BACKWARD_FORWARD, data));
    }

    @Override
    public void rewindDown(Bundle data) {

        data.putInt("type", 0);
        mPlayerHandler.sendMessage(createMessage(PLAYER_BACKWARD_FORWARD, data));
    }

    /**
     * Sets mIsBackwardForward for the whole key sequence so that completion is deferred; each
     * early return clears it again.
     */
    private void backwardForward(int repeatCount, int type) {
        mIsBackwardForward = true;

        if (getService() == null || repeatCount == 0) {
            mIsBackwardForward = false;
            return;
        }

        // Acts only while playing, or after the track completed during this sequence.
        if ((!mIsTrackCompletion && !isPlaying())
                || curTrack == null) {

            mIsBackwardForward = false;
            return;
        }

        Log.d(TAG, "backwardForward--> repeatCount = " + repeatCount
                + "; type = " + type);

        // The jump grows with how long the key has been held: repeatCount times
        // Constants.REPEAT_INTERVAL, then scaled below.
        int duration = (int) (repeatCount * Constants.REPEAT_INTERVAL);
        int position = 0;

        switch (type) {

            case 0: // backward
                // Below 5000 the jump is five times the total; above it, 25000 plus ten times the
                // excess. For example, a total of 2000 jumps 10000, and a total of 7000 jumps
                // 25000 + 2000×10 = 45000.
                if (duration < 5000) {
                    duration *= 5;
                } else {
                    duration = 25000 + (duration - 5000) * 10;
                }

                position = getPosition();
                position -= duration;
                if (position < 0) {
                    position = 0;
                }
                break;

            case 1: // forward
                if (duration < 5000) {
                    duration *= 5;
                } else {
                    duration = 25000 + (duration - 5000) * 10;
                }

                position = getPosition();
                position += duration;

                // Forward stops at the track end (duration in seconds times 1000); backward stops
                // at 0 above.
                if (curTrack.getDuration() != null
                        && position > curTrack.getDuration() * 1000) {
                    position = curTrack.getDuration() * 1000;
                }

                break;

            default:
                return;
        }

        mPlayerHandler.removeCallbacks(mSeekBarRunnable);

        // The seek is applied only while playing and while the key is still held.
        if (isPlaying() && repeatCount > 0) {
            seek(position);
            // Progress shows the position read back from the player after the seek.
            updateSeekBarProgress(getPosition());
        }

        // -1 ends the sequence: a completion deferred during it is delivered now as a track-ended
        // event; otherwise progress polling resumes, since it was removed above.
        if (repeatCount == -1) {
            if (mIsTrackCompletion) {
                mIsTrackCompletion = false;
                OnInputViewEvent(521, null);
            } else {
                mPlayerHandler.post(mSeekBarRunnable);
            }

            mIsBackwardForward = false;
        }
    }

    /**
     * One fade-out step before a track change or open: 0.3 per step above 0.6 and 0.06 below,
     * every 100 ms. Once at or below 0 it clamps to 0 and sends the tag at once, so the handler
     * sees 0 and acts. From 1.0 the steps are 0.7, 0.4, 0.34 … 0.04, then 0: eight delayed steps,
     * about 0.8 s.
     */
    private void volumeFadeDown(int tag) {
        float volume = 0.1f;
        if (mCurrentVolume > 0.6f) {
            volume = 0.3f;
        } else {

            volume = 0.06f;
        }

        mCurrentVolume -= volume;
        if (mCurrentVolume > 0) {
            mPlayerHandler.sendEmptyMessageDelayed(tag, 100);
        } else {
            mCurrentVolume = 0;
            mPlayerHandler.sendEmptyMessage(tag);
        }

        getServiceModule().setVolume(mCurrentVolume);
    }

    /**
     * Repeat-one seeks to 0 and calls play(), which sees trackended and reopens the file. A serial
     * list pauses as a manual pause, so focus regain will not resume it, and leaves trackended set
     * for the next play. Any other mode advances with next().
     */
    public void onTrackEnded() {
        Log.d(TAG, "onTrackEnded");

        if (repeatCurrent()) {
            seek(0);
            trackended = true;
            play();
        } else if (playlistSerial()) {

            Log.d(TAG, "Current RepeatMode Is REPEAT_NONE");
            processPause();
            mManualPause = true;
            trackended = true;
        } else {
            next();
        }
    }

    private void closeExternalStorageFiles() {
        if (getService() == null) {
            return;
        }
        getServiceModule().closeExternalStorageFiles();
    }

    /**
     * Each accessor returns the shared singleton on every call; no references are cached here.
     */
    private ViewModel getViewModule() {
        return ViewModel.getInstance();
    }

    private MusicPlayerServiceModule getServiceModule() {

        return MusicPlayerServiceModule.getInstance();
    }

    private DataModule getDataModule() {
        return DataModule.getInstance();
    }

    private MediaAppWidgetModule getAppWidgetModule() {
        return MediaAppWidgetModule.getInstance();
    }

    private MediaBrowserListModule getListModule() {
        return MediaBrowserListModule.getInstance();
    }

    /**
     * Callers use a non-null reference as the sign that the service is available.
     */
    private WeakReference<MusicPlayerService> getService() {
        return getServiceModule().getService();
    }

    /**
     * A null bundle is allowed; Message.getData then returns an empty Bundle, so reads in the
     * handler fall back to their defaults.
     */
    private Message createMessage(int what, Bundle bundle) {

        Message message = new Message();
        message.what = what;
        message.setData(bundle);

        return message;
    }

    @Override
    public void deviceMounted(String devicePath) {
        Log.d(TAG, "deviceMounted()--> devicePath = " + devicePath);

        // Any mount tries memory playback; playMemoryTrack decides whether anything happens.
        playMemoryTrack();
    }

    /**
     * Rebuilds the list first. If the current file is still present nothing more happens;
     * otherwise it stops polling, re-enables memory play for a later mount, saves the position,
     * shows the track-missing state and closes files on external storage.
     */
    @Override
    public void deviceUnMounted(String devicePath) {
        Log.d(TAG, "deviceUnMounted()--> devicePath = " + devicePath);

        rebuildCurPlayList();

        if (isCurTrackExist()) {
            return;
        }

        Log.d(TAG, "Exec deviceUnMounted");
        mPlayerHandler.removeCallbacks(mSeekBarRunnable);
        mManualPause = false;
        enableMemoryPlay();
        hideMusicNotification();
        updatePlayButtonState(false);

        storeCurrentSeekBarPosition();

        setUnavailableMediaInfo(SkinResource.getSkinStringByName("track_missing"));
        closeExternalStorageFiles();
    }

    /**
     * Skipped while mSystemOff is set, so the position saved at power-off is kept.
     */
    private void storeCurrentSeekBarPosition() {
        if (!mSystemOff) {
            int position = getPosition();
            TrackUtils.storeCurrentSeekBarPosition(position);
            Log.d(TAG, "storeCurrentSeekBarPosition()-->position = " + position);
        }

    }

    private int restoreLastSeekBarPosition() {
        return TrackUtils.restoreLastSeekBarPosition();
    }

    /**
     * Runs once per memory play. The stored position passes through handleErrorPosition, and a
     * result of 0 skips the seek.
     */
    private void handleSeek() {
        if (mHandleSeek) {

            int position = handleErrorPosition(restoreLastSeekBarPosition());
            Log.d(TAG, "###need to seek to position: " + position);
            if (position > 0) {

                seek(position);
            }

            mHandleSeek = false;
        }
    }

    public void showMusicNotification(boolean state) {
        TrackUtils.notifyStatus(curTrack, true, state);
    }

    public void hideMusicNotification() {

        TrackUtils.notifyStatus(curTrack, false, isPlaying());
    }

    /**
     * With no remembered track it rebuilds the list and advances. With one and memory play active,
     * it plays the track if the file exists, else rebuilds and advances. With memory play off it
     * only rebuilds.
     */
    public void scanFinished() {

        Log.d(TAG, "scanFinished()");

        // Blocks further scan messages and lets rebuildCurPlayList flag a missing current track
        // while this runs.
        mIsScanUpdateFinished = false;

        if (!TrackUtils.memoryTrackExisted()) {
            Log.d(TAG, "scanFinished() TrackUtils.memoryTrackExisted()");
            rebuildCurPlayList();
            next();
        } else {

            if (execMemoryPlay()) {

                if (isFileExist(TrackUtils.getMemoryTrackPath())) {
                    playMemoryTrack();
                } else {
                    rebuildCurPlayList();
                    next();
                }
            } else {
                rebuildCurPlayList();
            }
        }

        // next() clears mTracksExisted through prepareList, so this mainly fires after the
        // rebuild-only branch and moves to the full list.
        if (mTracksExisted) {
            next();
        }

        mIsScanUpdateFinished = true;

    }

    public boolean getScanUpdateFinished() {
        return mIsScanUpdateFinished;
    }

    public Track getCurTrack() {
        return curTrack;
    }

    /**
     * Called when the user picks an item: loads the list, cancels memory play, selects the index
     * and opens at once without the one-second delay, still fading out first if the volume is
     * above 0.
     */
    @Override
    public void openPlayList(ArrayList<FileInfo> list, int index) {

        openPlayList(list);

        cancleMemoryPlay();
        getPlayList().select(index);

        curTrack = (Track) getPlayList().getSelectedItem();

        Log.d(TAG, "openPlayList --> curTrack = " + curTrack);

        if (curTrack != null) {
            mPlayerHandler.removeMessages(PLAYER_OPENFILE);
            mPlayerHandler.sendEmptyMessage(PLAYER_OPENFILE);
        }
    }

    /**
     * Builds the key that saveMemoryTrackInfo later stores and getTrackList splits again; a null
     * path becomes the text null, as in DEFAULT_LIST_TAB.
     */
    public void storeCurListTab(String type, String path) {
        curListTab = type + "@@@" + path;
        Log.d(TAG, "storeCurListTab --> listTab = " + curListTab);
    }

    private void openPlayList(ArrayList<FileInfo> list) {
        getPlayList()
                .openPlayList(list, FileUtils.FileType.AUDIO);
    }

    /**
     * Returns true when the resulting playlist is empty, which is the failure case for memory
     * play.
     */
    private boolean generateMemoryTrackList() {

        ArrayList<FileInfo> list = getTrackList();

        if (list != null && list.size() > 0) {
            openPlayList(list);
        } else {
            getPlayList().clearCurPlayList();
        }

        return getPlayList().isEmpty();
    }

    /**
     * Reads the saved tab and asks the data module for that type and path; an empty tab gives an
     * empty list. A stored tab must contain @@@, since params[1] is read.
     */
    private ArrayList<FileInfo> getTrackList() {

        ArrayList<FileInfo> list = new ArrayList<FileInfo>();
        String param = SharedPreferencesHelper
                .restoreMemoryListTab("music");

        if (StringUtils.isEmpty(param)) {
            Log.d(TAG, "getMemoryList paramString = null");
            return list;
        }

        String[] params = param.split("@@@");

        Log.d(TAG, "getMemoryList params[0] = " + params[0] + ";params[1] = "
                + params[1]);

        list = getDataModule().getFileList(params[0], params[1]);

        return list;
    }

    /**
     * Reloads the saved list and reselects curTrack in it by path. If curTrack is not found, the
     * list is reloaded and, during a scan, flagged for the full-list fallback; an empty list is
     * flagged in every case.
     */
    @Override
    protected synchronized void rebuildCurPlayList() {
        Log.d(TAG, "@@rebuildList");

        mTracksExisted = false;
        ArrayList<FileInfo> list = getTrackList();
        if (list == null || list.isEmpty()) {

            getPlayList().clearCurPlayList();
            mTracksExisted = true;
            Log.d(TAG, "need to prepareRebuildTrackList ");
        } else {
            openPlayList(list);
        }

        if (curTrack != null) {
            int index = getTrackIndexInList(curTrack.getFilePath());
            if (index != TRACK_NOT_FOUND) {
                getPlayList().select(index);
                getPlayList().disableReload();
            } else {

                if (!mIsScanUpdateFinished) {
                    mTracksExisted = true;
                }
                getPlayList().reloadPlayList();
            }

            notifyTrackInfoToSystem();
        } else if (!getPlayList().isEmpty()) {
            getPlayList().reloadPlayList();
        }

    }

    /**
     * Consumes the fallback flag once: switches the playlist to all tracks and records that tab as
     * the remembered one.
     */
    private void prepareList() {
        if (mTracksExisted) {
            openPlayList(getDataModule().getFileList(
                    TrackListType.TRACK_ALL_LIST.toString(), null));
            SharedPreferencesHelper.storeMemoryListTab(
                    "music",
                    TrackListType.TRACK_ALL_LIST.toString() + "@@@" + null);
            mTracksExisted = false;
            getPlayList().reloadPlayList();
            Log.d(TAG, "prepareRebuildTrackList");
        }
    }

    private boolean memoryTrackInList() {
        return getMemoryTrackIndexInList() != TRACK_NOT_FOUND;
    }

    private int getMemoryTrackIndexInList() {
        return getTrackIndexInList(TrackUtils.getMemoryTrackPath());
    }

    /**
     * Matches by file path; a playlist without a backing list counts as not found.
     */
    private int getTrackIndexInList(String track) {

        if (getPlayList().getList() == null) {
            return TRACK_NOT_FOUND;
        }

        Log.d(TAG, "getTrackIndexInList --> trackPath = " + track);

        return getPlayList().getItemIndexOfPlayList(track);
    }

    @Override
    protected void saveRepeatMode(PlayList.RepeatMode repeatMode, PlayList.ShuffleMode shuffleMode) {

        TrackUtils.saveRepeatAndShuffleMode(repeatMode, shuffleMode);
    }

    private boolean isCurTrackExist() {
        return FileUtils.getInstance().fileExisted(curTrack);
    }

    private boolean isFileExist(String path) {
        return FileUtils.getInstance().fileExisted(path);
    }

    /**
     * Shows album, artist, title and duration (seconds times 1000); a track without a duration
     * leaves the views unchanged.
     */
    private void setMediaInfo(Track track) {

        Log.d(TAG, "setMediaInfo --> track.getAlbumName()  = " + track.getAlbumName());
        Log.d(TAG, "setMediaInfo --> track.getArtistName()  = " + track.getArtistName());
        Log.d(TAG, "setMediaInfo --> track.track.getDuration()  = " + track.getDuration());

        if (track == null || track.getDuration() == null) {
            Log.d(TAG, "track.getDuration() = " + track.getDuration());
            return;
        }

        notifyListTrackChanged();
        getViewModule().setText(269484291, track.getAlbumName());
        getViewModule().setText(269484293,
                track.getArtistName());
        getViewModule().setText(269484292, track.getTrackName());
        getViewModule().setIntText(85065996,
                track.getDuration() * 1000);
    }

    /**
     * Clears album and artist, puts the message in the title slot, sets progress, position and
     * duration to -1, turns the button off and resets the widget.
     */
    private void setUnavailableMediaInfo(String text) {

        Log.d(TAG, "setUnavailableMediaInfo() -- > text = " + text);
        notifyListTrackChanged();
        getViewModule().setText(269484291, "");
        getViewModule().setText(269484293, "");
        getViewModule().setText(269484292, text);
        updateSeekBarProgress(TRACK_NOT_FOUND);
        getViewModule().setIntText(85065995, TRACK_NOT_FOUND);
        getViewModule().setIntText(85065996, TRACK_NOT_FOUND);
        updatePlayButtonState(false);
        resetAppWidget();
    }

    private void notifyListTrackChanged() {

        getListModule().onPlayingTrackChanged(curTrack);
    }

    public void notifyTrackChangedToList() {


    }

    public void notifyAppWidget(Track track, boolean isPlaying) {

    }

    /**
     * Writes the same progress value to two views, the seek bar and the time display read by
     * seek().
     */
    private void updateSeekBarProgress(int progress) {

        getViewModule().setIntText(85065995, progress);
        getViewModule().setIntText(71303437, progress);
    }

    /**
     * Prepared hands off to PLAYER_PLAY, so play() runs on the player worker.
     */
    ObtezoMediaPlayer.OnPreparedListener mFlyPreparedListener = new ObtezoMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(ObtezoMediaPlayer mp) {

            Log.d(TAG, "onPrepared");
            mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
        }

    };

    /**
     * During a rewind/fast-forward sequence the end is held in mIsTrackCompletion and delivered
     * when the sequence ends.
     */
    ObtezoMediaPlayer.OnCompletionListener mFlyOnCompletionListener = new ObtezoMediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(ObtezoMediaPlayer mp) {

            Log.d(TAG, "onCompletionListener mIsBackwardForward = "
                    + mIsBackwardForward);

            if (!mIsBackwardForward) {

                OnInputViewEvent(521, null);
            } else {

                mIsTrackCompletion = true;
            }

        }

    };

    /**
     * Packs what and extra for handlePlayerError on the worker; the toast is shown from the
     * calling thread.
     */
    ObtezoMediaPlayer.OnErrorListener mFlyOnErrorListener = new ObtezoMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(ObtezoMediaPlayer mp, int what, int extra) {
            Log.d(TAG, "onError what =  " + what + "; extra = " + extra);

            Bundle data = new Bundle();
            data.putInt("player_error_what", what);
            data.putInt("player_error_extra", extra);

            mPlayerHandler.sendMessage(createMessage(
                    PLAYER_HANDLE_PLAYER_ERROR, data));
            showPlayerErrorToast(what, extra);

            return true;
        }
    };

    ObtezoMediaPlayer.OnBufferingUpdateListener mFlyOnBufferingUpdateListener = new ObtezoMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(ObtezoMediaPlayer mp, int percent) {

            Log.d(TAG, "onBufferingUpdate percent = " + percent);

        }
    };

    ObtezoMediaPlayer.OnSeekCompleteListener mFlyOnSeekCompleteListener = new ObtezoMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(ObtezoMediaPlayer mp) {

            Log.d(TAG, "onSeekComplete currentPosition = " + getPosition());
        }
    };

    /**
     * Routed like a player error, with extra set to -1.
     */
    ObtezoMediaPlayer.OnExceptionListener mFlyOnExceptionListener = new ObtezoMediaPlayer.OnExceptionListener() {

        @Override
        public void onException(ObtezoMediaPlayer mp, int what) {
            Log.d(TAG, "mFlyOnExceptionListener what = " + what);
            Bundle data = new Bundle();
            data.putInt("player_error_what", what);
            data.putInt("player_error_extra", -1);

            mPlayerHandler.sendMessage(createMessage(
                    PLAYER_HANDLE_PLAYER_ERROR, data));
            showPlayerErrorToast(what, -1);
        }

    };

    /**
     * GAIN undoes ducking and resumes unless the user paused. LOSS pauses and hides the
     * notification. A transient loss pauses through processPause without setting mManualPause, so
     * a later GAIN resumes. CAN_DUCK fades down toward MIN_VOLUME.
     */
    private void onAudioFocusChanged(Bundle bundle) {

        int focusChanged = bundle.getInt("focusChange");
        Log.i("voice","media player focusChanged============:" + focusChanged);
        switch (focusChanged) {

            case AudioManager.AUDIOFOCUS_GAIN:

                Log.i("voice","media audio focus gain");
                Log.d(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");

                TrackUtils.notifyAudioFocusState(AudioManager.AUDIOFOCUS_GAIN);

                handleVolumeFadingUp();
                if (!isPlaying() && !mManualPause) {
                    play();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
                TrackUtils.notifyAudioFocusState(AudioManager.AUDIOFOCUS_LOSS);

                if (isPlaying()) {
                    pause();
                }
                // Set after pause(), so that pause refreshed the notification; the explicit hide
                // below removes it.
                mAudioFocusLoss = true;

                hideMusicNotification();

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                processPause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                handleVolumeFadingDn();
                break;

            default:
                Log.e(TAG, "Unknown audio focus change code");
        }
        Log.d(TAG, "onAudioFocusChanged()--->focusChanged = " + focusChanged);
    }

    /**
     * Only forwards the code to the worker, so focus handling stays ordered with other playback
     * messages.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "focusChange:" + focusChange);

            Bundle data = new Bundle();
            data.putInt("focusChange", focusChange);
            mPlayerHandler.sendMessage(createMessage(PLAYER_AUDIO_FOCUSCHANGE,data));


        }

    };

    /**
     * Clears manual pause, and broadcasts a focus request only when media is not already entered.
     */
    public void requestMediaFocus() {

        mManualPause = false;

        if (!getServiceModule().getEnterMedia()) {

            Intent intent = new Intent(
                    "cn.obtezo.action.MEDIA_REQUEST_FOCUS");

            mContext.sendBroadcast(intent);

            Log.d(TAG, "requestMediaFocus()");
        }
    }

    /**
     * Plays on the worker when media is entered and idle, and pauses and hides the notification
     * when media is not entered but playing.
     */
    private void controlledByFocus() {
        notifyTrackInfoToSystem();
        if (getServiceModule().getEnterMedia()) {
            // media mode: resume playback
            if (!isPlaying()) {
                mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
                Log.i("controlledByFocus","controlledByFocus===播放");
            }
        } else {
            if (isPlaying()) {

                Log.i("controlledByFocus","controlledByFocus====暂停");
                pause();
                hideMusicNotification();
            }
        }
    }

    /**
     * Replaces any pending cover load with this track's path.
     */
    private void setAlbumBitmap(Track track) {

        mAlbumHandler.removeMessages(PLAYER_GET_ALBUM_BITMAP);
        Bundle data = new Bundle();
        data.putString("album_path", track.getFilePath());
        mAlbumHandler.sendMessage(createMessage(PLAYER_GET_ALBUM_BITMAP, data));
    }

    public Bitmap getAlbumViewBitmap() {
        return AlbumBitmap;
    }

    /**
     * Runs on the album worker. A failure sets the bitmap to null, and an empty path keeps the
     * previous one; the result goes out as what 11 with the bitmap in obj.
     */
    private void setAlbumViewBitmap(String path) {


        if (!StringUtils.isEmpty(path)) {
            try {
                this.AlbumBitmap = Helper.getAlbumBitmap(path);
                Log.i("setMediaInfo", "setMediaInfo getAlbumBitmap = " + this.AlbumBitmap);
            } catch (Exception e) {
                this.AlbumBitmap = null;
                e.printStackTrace();
            }
        }
        Message msg=new Message();
        msg.obj=this.AlbumBitmap;
        msg.what=11;
        if (mHandler!=null){

            mHandler.sendMessage(msg);
        }


    }
    public void HandlerBitmap(Handler handler){
        this.mHandler=handler;
    }

    /**
     * Integer seconds past the duration: duration 200 and position 202500 give 202 − 200 = 2,
     * which is within 3.
     */
    private boolean deviationInRange(int position) {

        int deviation = position / 1000 - curTrack.getDuration();
        return deviation > 0 && deviation <= POSITION_DEVIATION;
    }

    /**
     * Compares whole seconds, so 200999 ms on a 200-second track is 200 and not an error.
     */
    private boolean positionError(int position) {
        return (position / 1000) > curTrack.getDuration();
    }

    /**
     * Returns a plausible position unchanged, clamps an overshoot of up to 3 s to the end, and
     * turns a larger one into 0; for example, 205000 on a 200-second track gives 0. With no track
     * or duration it returns 0.
     */
    private int handleErrorPosition(int position) {

        if (curTrack == null || curTrack.getDuration() == null) {
            return 0;
        }
        if (!positionError(position)) {
            return position;
        }

        if (deviationInRange(position)) {
            position = curTrack.getDuration() * 1000;
        } else {
            Log.d(TAG, "##HandleErrorPosition GetPosition ERROR : " + position);
            position = 0;
        }

        return position;
    }

    /**
     * Releases focus through the listener registered in play(), then hides the notification.
     */
    public void abandonAudioFocus() {

        if (mAudioManager != null) {

            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }

        hideMusicNotification();

        notifyAppWidget(curTrack, true);
    }

    /**
     * Pausing sets mManualPause so that regained focus will not resume. Play requires an
     * initialized player and requests focus first; when neither playing nor initialized, the press
     * does nothing.
     */
    public void onPlayBtnClick() {
        Log.i("MusicPlayerModule","isPlaying = "+isPlaying());
        if (isPlaying()) {
            mManualPause = true;
            processPause();
        } else if (isInitialized()) {
            requestMediaFocus();
            mPlayerHandler.sendEmptyMessage(PLAYER_PLAY);
        }
    }

    /**
     * Broadcasts an ID byte to the launcher: 10 here, 12 for back.
     */
    public void onAudioBtnClick() {

        Intent intent = new Intent("cn.flyaudio.launcher.senddata");
        intent.putExtra("ID", (byte) 10);
        mContext.sendBroadcast(intent);

    }

    public void onBackBtnClick() {
        Intent intent = new Intent("cn.flyaudio.launcher.senddata");
        intent.putExtra("ID", (byte) 12);
        mContext.sendBroadcast(intent);

    }

    public void printCurrentThreadInfo() {
        Thread thread = Thread.currentThread();
        Log.d(TAG, "Thread Id: " + thread.getId());
        Log.d(TAG, "Thread Name: " + thread.getName());
        Log.d(TAG, "Thread Group: " + thread.getThreadGroup());
        Log.d(TAG, "Thread Priority: " + thread.getPriority());
    }

    /**
     * Keeps repeated fade steps out of the log: fade-up is logged only once the volume is 1.0, and
     * pause, next and prev only once it is 0.
     */
    private void printPlayerHandlerTag(int tag) {

        switch (tag) {

            case PLAYER_FADEUP:

                if (mCurrentVolume == 1.0f) {

                    Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
                }
                break;

            case PLAYER_PAUSE:

                if (mCurrentVolume == 0) {

                    Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
                }
                break;

            case PLAYER_PREV:

                if (mCurrentVolume == 0) {

                    Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
                }
                break;

            case PLAYER_NEXT:

                if (mCurrentVolume == 0) {

                    Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
                }
                break;
            default:
                Log.d(TAG, "mPlayerHandler -- tag = " + Integer.toHexString(tag));
                break;
        }

    }

    private void parseLrc_test(String path) {

        String format = ".lrc";
        String lrcPath = path.substring(0, path.lastIndexOf(".")) + format;

        Log.d(TAG, "lrcPath = " + lrcPath);

        File lrcFile = new File(lrcPath);

        if (lrcFile.exists()) {
            LyricModule.getLyricModule().parser(lrcPath);
        }

    }

    /**
     * Restores from ducking by 0.05 every 50 ms until MAX_VOLUME and cancels any pending duck
     * step; from 0.3 this takes 14 steps, about 0.7 s.
     */
    private void handleVolumeFadingUp() {

        if (mCurrentVolume >= MAX_VOLUME) return;

        mCurrentVolume += 0.05f;
        mPlayerHandler.removeMessages(VOLUME_FADING_DN);
        mPlayerHandler.sendEmptyMessageDelayed(VOLUME_FADING_UP, 50L);
        getServiceModule().setVolume(mCurrentVolume);
    }

    /**
     * Ducks by 0.05 every 50 ms down to MIN_VOLUME and cancels any pending restore step; from 1.0
     * this takes 14 steps.
     */
    private void handleVolumeFadingDn() {

        if (mCurrentVolume <= MIN_VOLUME) return;

        mCurrentVolume -= 0.05f;
        mPlayerHandler.removeMessages(VOLUME_FADING_UP);
        mPlayerHandler.sendEmptyMessageDelayed(VOLUME_FADING_DN, 50L);
        getServiceModule().setVolume(mCurrentVolume);
    }

    /**
     * Marks the pause as manual even when nothing is playing, so regained focus will not start
     * playback.
     */
    public void manualPauseMusic() {
        mManualPause = true;
        if (isPlaying()) {
            processPause();
        }
    }


}
