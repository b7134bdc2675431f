/*
 * Controls a wake-word engine (MyWakeup). It creates and starts the engine only when the
 * voice-wakeup setting is on, and dispatches each detected wake word to a registered listener or,
 * if none is registered, to the application. init and deInit run under the instance lock and use
 * mIsInited so repeated calls do nothing, while mIsWakeupStarted guards start and stop separately.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.model.carassist.AppModel;

import com.baidu.android.voicedemo.control.MyWakeup;
import com.baidu.android.voicedemo.util.Logger;
import com.baidu.android.voicedemo.wakeup.IWakeupListener;
import com.baidu.android.voicedemo.wakeup.WakeUpResult;
import com.baidu.android.voicedemo.wakeup.WakeupParams;

import java.util.Map;

public class BaiduWakeup {
	static final String tag = "BaiduWakeup";
	MyWakeup myWakeup = null;
	Context context = null;
	private boolean mIsWakeupStarted = false;
	private boolean mIsInited = false;
    
	public void init(Context context){
		
		synchronized (this) {
			if(mIsInited) return;//already inited,then return
			// Returns without setting mIsInited, so a later init can still succeed once the
			// setting is turned on.
			if(!AppModel.getInstance().getSettings().mVoiceWakeup) return;
			
			if(myWakeup == null) {
				Log.i(tag, "initWakeup mywakup ==null");
				MyWakeupListener listener = new MyWakeupListener();
				myWakeup = new MyWakeup(context, listener);
			}
			startWakeup();
			
			mIsInited = true;
		}
		
	}
	
	public boolean isWakeupInited() {
		return mIsInited;
	}
	
	/**
	 * Only wake-word success is acted on; stop, error and audio callbacks are ignored.
	 */
	class MyWakeupListener implements IWakeupListener {

    	@Override
        public void onSuccess(String word, WakeUpResult result) {
    		Logger.info("voice", "唤醒成功，唤醒词：" + word);
    		// A registered listener takes precedence. The application's own handler runs only when
    		// none is set.
    		if(mIWakeupSuccessListener != null){
    			mIWakeupSuccessListener.onWakeupSuccess();
    		}else
    		{
    			MediaApplication.getInstance().onWakeupSuceess();
    		}
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onError(int errorCode, String errorMessage, WakeUpResult result) {
        }

        @Override
        public void onASrAudio(byte[] data, int offset, int length) {
        
        }
    }
    
    public void deInit(){
    	
    	synchronized (this) {

    		Log.i(tag, "deInit BaiduWakeup");
    		
			if(!mIsInited) return;//already deinited,return ;
			
			// Stop comes before release, and the engine is then dropped so the next init builds a
			// new one.
			stopWakeup();
			releaseWakeup();
			myWakeup = null;
			
			mIsInited = false;
		}
    
    }

	 /**
	  * Does nothing if already started or if no engine exists yet.
	  */
	 public void startWakeup() {
	
	        if (this.mIsWakeupStarted) {
	            return;
	        }
	        if(myWakeup == null) return;
	        
	        Map<String, Object> params = new WakeupParams(this.context).fetch();
	        myWakeup.start(params);
	        this.mIsWakeupStarted = true;

	}
	 public void stopWakeup() {
		 
	        Log.i(tag, "stop Wakeup");
	        // Skips stop if the engine was never started, and the flag is cleared so startWakeup
	        // can run again.
	        if (!this.mIsWakeupStarted) {
	            return;
	        }
	        if (myWakeup != null) {
	            myWakeup.stop();
	        }
	        this.mIsWakeupStarted = false;
	}
	 public void releaseWakeup() {
		   
		    if (myWakeup != null) {
	            myWakeup.release();
	        }
		
	 }

    public static interface IWakeupSuccessListener{
    	public void onWakeupSuccess();
    }
    
    IWakeupSuccessListener mIWakeupSuccessListener = null;
    public void  setIWakeupSuccessListener(IWakeupSuccessListener listener){
    		mIWakeupSuccessListener = listener;
    }
    
}
