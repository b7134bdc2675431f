/*
 * Holds process-wide media-player state as a lazily created singleton. onCreate stores the
 * context, starts the message module, skin resources and media service, and registers
 * MediaButtonReceiver for hardware media buttons. It must run before getContext or anything that
 * needs the context. Open activities are tracked so exitProcess can finish them and then stop
 * playback and the service. Speech-dialog and wakeup listeners and an IMediaPlayerCallback are set
 * by other code, and each forwarding method does nothing while its target is null.
 */
package cn.obtezo.mediaplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.MediaBrowserListModule;
import cn.obtezo.mediaplayer.module.MediaMessageModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.MusicPlayerServiceModule;
import cn.obtezo.myview.SkinResource;

import java.util.LinkedList;
import java.util.List;

public class MediaApplication
{
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed object
	 * to other threads.
	 */
	public static volatile MediaApplication instance = null;
    public final static String tag = "ObtezoMedia";
	Context mContext = null;
    public static final int BTN_RECORD = 1;
    public static final int BTN_CLOSE = 2;
    public static final int BTN_SETTING = 3;
    public static final int BTN_BLANK = 4;
    //the default music list
    public static int mCurListType = 8389124;
    OnAsrDlgListener onAsrDlgListener = null;
    OnAsrWakeupListener onAsrWakeupListener = null;
    /**
     * exitProcess calls finish on every activity still listed here, so entries must be removed
     * through deleteActivity when an activity goes away.
     */
    private List<Activity> activities= new  LinkedList<Activity>();
    
    IMediaPlayerCallback mediaplayerCallback = null;
    public interface IMediaPlayerCallback
    {
    	void onSetCurContext(Context context);
    	void onAsrShowUIHandler(Handler mHandler);
    }
    
    public Context getContext()
    {
    	if(mContext == null)
    		Log.e(tag, "err !!! context == null");
    	return mContext;
    }
    
    /**
     * Plays only when MediaBrowserListModule finds a track with a similar name; otherwise only the
     * log line is written.
     */
    public void playTrackByKeyWord(String keyword)
    {
    	Log.i("voice", "playTrackby Name:" + keyword);
    	Track track =MediaBrowserListModule.getInstance().getSimilarNameTrack(keyword);
		if(track!=null)
		{
			Log.i("voice", "found Track by Name:" + track.getTrackName());
			MusicPlayerModule.getInstance().playByCheck(track);
		}
    }
	
	public void setCurContext(Context context)
	{
		if (mediaplayerCallback != null)
		{
			mediaplayerCallback.onSetCurContext(context);
		}
	}
    
    public void addActivity(Activity activity)
    {
    	this.activities.add(activity);
    }
    
    public void deleteActivity(Activity activity)
    {
    	this.activities.remove(activity);
    }
    
    /**
     * Finishes every tracked activity and clears the list before stopping playback, hiding the
     * notification and stopping the service; re-enabling memory play is the last step.
     */
    public void exitProcess()
    {
    	for (Activity activity:activities)
    	{
    		activity.finish();
    	}
    	activities.clear();
    	MusicPlayerModule.getInstance().stop();
    	MusicPlayerModule.getInstance().hideMusicNotification();
    	MusicPlayerServiceModule.getInstance().stopMediaService();
    	MusicPlayerModule.getInstance().enableMemoryPlay();
    }
    
    public interface OnAsrDlgListener
    {
        abstract public void onClkButton(int which);
        abstract public void onShow();
        abstract public void onDismiss();
    }

    public interface OnAsrWakeupListener
    {
        abstract public void onWakeupSucceed();
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static MediaApplication getInstance()
    {
        if (instance == null)
        {
            synchronized (MediaApplication.class)
            {
                if (instance == null)
                {
                    instance = new MediaApplication();
                }
            }
        }
        return instance;
    }
    
    public void onCreate(Context context)
    {
    	mContext = context;
    	Log.d(tag, "MediaApplication onCreate");
    	// The instance is not stored here; only its construction with the context is used.
    	new MediaMessageModule(mContext);
    	
		SkinResource.initSkinResource(mContext);
		MusicPlayerServiceModule.getInstance().startMediaService(mContext);
    	ComponentName mediaButtonReceiver = new ComponentName(mContext, MediaButtonReceiver.class.getName());
        ((AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    public void onWakeupSuceess()
    {
        if (onAsrWakeupListener != null)
        {
            onAsrWakeupListener.onWakeupSucceed();
        }
    }

    public void setOnAsrDlgListener(OnAsrDlgListener listener)
    {
        onAsrDlgListener = listener;
    }

    public OnAsrDlgListener getOnAsrDlgListener()
    {
        return onAsrDlgListener;
    }

    public void setOnAsrWakeupListener(OnAsrWakeupListener listener)
    {
        onAsrWakeupListener = listener;
    }

    synchronized public void setUIHandler(Handler handler)
    {
    	if(mediaplayerCallback!=null)
    		mediaplayerCallback.onAsrShowUIHandler(handler);
    }

   
 	public void setIMediaPlayerCallback(IMediaPlayerCallback callback)
	{
		this.mediaplayerCallback = callback;
	}
		
}
