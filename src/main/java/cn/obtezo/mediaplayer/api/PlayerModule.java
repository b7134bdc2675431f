/*
 * Base for player controllers. The named constructor takes the context from MediaApplication and
 * builds a PlayList through PlayListFactory, and the protected helpers query and change that list.
 * Shuffle and repeat changes update the list first and then pass both current modes to the
 * subclass's saveRepeatMode. The memory-play flag is static, so all subclass instances share one
 * value.
 */
package cn.obtezo.mediaplayer.api;

import android.content.Context;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.util.PlayList;
import cn.obtezo.mediaplayer.util.PlayListFactory;

/**
 * 定义播放控制相关的接口
 */
public abstract class PlayerModule implements IController,IDevice
{
	public final static String TAG = "Controller";
	
	private static boolean mExecMemoryPlay =true;
	
	public boolean execMemoryPlay(){
		return mExecMemoryPlay;
	}
	
	public void enableMemoryPlay(){
		mExecMemoryPlay =true;
	}
	
	public void cancleMemoryPlay(){
		mExecMemoryPlay =false;
	}
	
	public PlayerModule(String playlistname)
	{
		// MediaApplication.onCreate must already have run, or this context is null.
		mContext = MediaApplication.getInstance().getContext();

		playlist =	PlayListFactory.getInstance().create(mContext, playlistname);
		
	}
	
	/**
	 * Leaves playlist and mContext null, so the playlist helpers throw a NullPointerException
	 * until a subclass assigns them.
	 */
	public PlayerModule(){}
	protected Context mContext;

	protected PlayList<?> getPlayList()
	{
		return playlist;
	}
	
	protected boolean playlistSerial()
	{
		return playlist.playlistSerial();
	}
	protected boolean repeatCurrent()
	{
		return playlist.getRepeatMode()==PlayList.RepeatMode.REPEAT_CURRENT;
	}
	
	protected boolean playlistExisted() 
	{
		return playlist.getList().size() > 0;
	}
	
	protected void clearCurPlayList() 
	{
		playlist.clearCurPlayList();
	}
	
	protected abstract void rebuildCurPlayList() ;
	

	public void changeShuffleMode() 
	{
		playlist.changeShuffleMode();
		saveRepeatMode(playlist.getRepeatMode(), playlist.getShuffleMode());
	}
	
	protected abstract void saveRepeatMode(PlayList.RepeatMode repeatMode, PlayList.ShuffleMode shuffleMode);
	
	public void changeRepeatMode() 
	{
		playlist.changeRepeatMode();
		saveRepeatMode(playlist.getRepeatMode(), playlist.getShuffleMode());
	}

	protected PlayList<?>playlist;
	
	protected abstract void notifyChanged();
}
