/*
 * Application object that sets up the car assistant only in the process named APP_PKG_NAME and
 * keeps app-wide state for it. onCreate registers an activity counter, the crash handler, saved
 * settings and voice, then runs initApp on its own thread with a Looper. The counter tells
 * foreground from background, and each change switches speech recognition and the float menu. exit
 * tears the models down, finishes the tracked activities, stops CarAssistService and ends the
 * process.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.communication.broadcast.ObtezoBroadcastHandler;
import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.model.voice.BaiduAsrHelper;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.utils.CrashHandler;
import cn.obtezo.utils.OsUtils;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.AutoAmapReceiver;
import com.amap.navi.NaviModel;

import java.util.LinkedList;
import java.util.List;

public class ObtezoApplication extends android.app.Application{

    /**
     * Filled by addActivity and deleteActivity; both exit and onTerminate finish every entry and
     * then empty the list.
     */
    private List<Activity> activities = new LinkedList<Activity>();
    /**
     * Assigned only in the main process's onCreate, so getInstance returns null in other processes
     * and before onCreate runs.
     */
    private static ObtezoApplication instance;
    ObtezoBroadcastHandler mObtezoBroadcastReceiver;
    MessageClient mMessageClient = null;
    public final static String APP_PKG_NAME="cn.obtezo.mazdacarassist";
    public static ObtezoApplication getInstance() {
        return instance;
    }
    /**
     * Count of activities started but not yet stopped, kept by the lifecycle callbacks; 0 means
     * the app is in the background.
     */
    int mActivityCount = 0;
    boolean mAppBackground = false;
    AutoAmapReceiver mAutoAmapReceiver = new AutoAmapReceiver();
    /**
     * Set once initMediaPlayer posts the media start and cleared by onMediaPlayerExit; it blocks a
     * second start and tells exit whether the media process must be stopped.
     */
    boolean mIsMediaPlayerRunning = false;

    /**
     * 添加Activity到容器中
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 从容器删除Activity
     * @param activity
     */
    public void deleteActivity(Activity activity) {
        activities.remove(activity);
    }

    public MessageClient getMsgClient() {
        return mMessageClient;
    }

    public void exit() {
    	if(mIsMediaPlayerRunning){
    		MediaApplication.getInstance().exitProcess();
    	}
    	// Needs initApp to have finished, since both receivers are registered there and the
    	// broadcast handler is created there.
    	mAutoAmapReceiver.unregisterReceiver();
    	mObtezoBroadcastReceiver.uninitReceiver();
        NaviModel.getInstance().deInit();
        CarModel.getInstance().deInit();
        AppModel.getInstance().deInit();
        PhoneModel.getIns(this).uninit();
        BDVoiceModel.getInstance().deInit();
        BluetoothModel.getInstance().clearBTMode();
        for (Activity activity: activities) {
            activity.finish();
        }
        activities.clear();
        stopService(new Intent(getApplicationContext(), CarAssistService.class));
        // Ends the VM with status 1 after cleanup, so no code after this line runs.
        System.exit(1);

    }

    @Override
    public void onCreate() {
    	super.onCreate();

    	// Application.onCreate runs in every process of the package, so the process name decides
    	// whether setup happens here; an unknown name (null) skips it.
    	String pn = OsUtils.getProcessName(this,  android.os.Process.myPid());
    	if(pn == null)
    		return;
    	Log.d("app", "onCreate process name:" + pn);
    	
    	if(!pn.equals(APP_PKG_NAME))
    		return;

    	// Registered before the rest of setup so activity starts are counted from the first one.
    	registerActivityLifecycle();

	    CrashHandler.getInstance().init(getApplicationContext());
	    instance = this;
	    AppModel.getInstance().restoreSettingData(this);
	    BDVoiceModel.getInstance().init(this);
	    
	    // initApp runs off the main thread; Looper.prepare gives the thread a message queue for
	    // anything set up in initApp, and Looper.loop keeps the thread alive serving it.
	    new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					initApp();
					Looper.loop();
					
				}
			}.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        mObtezoBroadcastReceiver.uninitReceiver();
        for (Activity activity: activities) {
            activity.finish();
        }
        activities.clear();
    }
    
    public void initApp(){
	    ViewModel.getIns();
	    AppModel.getInstance().init(this);
        NaviModel.getInstance().init(getApplicationContext());
	   
	    mMessageClient = new MessageClient(this);
	    mMessageClient.init(this);
        mObtezoBroadcastReceiver = new ObtezoBroadcastHandler(this);
        mObtezoBroadcastReceiver.initReceiver();
        mAutoAmapReceiver.registerAutoAmapReceiver(this);
	    CarModel.getInstance().init(this);
	    PhoneModel.getIns(this);
		Log.d("app", "App onCreate initApp done");
    }
    
    /**
     * Does nothing when no current context is known, and the flag stays false so a later call can
     * retry; the context is cast to Activity so the start runs on its UI thread.
     */
    public void initMediaPlayer(){
    	if(mIsMediaPlayerRunning)
    		return;
		Context curContext = ViewModel.getIns().getCurContext();
		
		if(curContext != null){
			((Activity)curContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	BaiduAsrHelper.initAsrAboutMediaPlayer();
                	MediaApplication.getInstance().onCreate(ObtezoApplication.this);
                }
            });
			// Set at once, before the posted runnable has run, so a second call in between returns
			// early.
			mIsMediaPlayerRunning = true;
		}
    }

    /**
     * Meant to be called when the media player shuts down, so the next initMediaPlayer starts it
     * again.
     */
    public void onMediaPlayerExit() {
    	mIsMediaPlayerRunning = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("test", "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("test", "onTrimMemory:"+level);
        // Only levels at or above TRIM_MEMORY_BACKGROUND save data: TRIM_MEMORY_UI_HIDDEN (20) is
        // skipped, while TRIM_MEMORY_BACKGROUND (40) and TRIM_MEMORY_COMPLETE (80) call
        // storeAppData.
        if(level >= TRIM_MEMORY_BACKGROUND)
        	AppModel.getInstance().storeAppData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("ui","orientation:"+newConfig.orientation);
        // mFloatMenu stays null until the first delayed show creates it.
        if(mFloatMenu != null)
        	mFloatMenu.onOrientationChanged(newConfig.orientation);
    }

    FloatMenu mFloatMenu = null;
    public void showFloatMenu(boolean b){
    	if(b){
            // new Handler() binds to the calling thread's Looper, and the menu is created lazily
            // one second later; a hide issued within that second does not cancel a pending show.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                	if(mFloatMenu == null)
                		mFloatMenu = new FloatMenu(ObtezoApplication.this);
                	mFloatMenu.show();
                }
            }, 1000);
    	}
    	else {
    		if(mFloatMenu != null)
    			mFloatMenu.hide();
    	}
    }

    private void registerActivityLifecycle() {
   		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

   			  @NonNull
   			  @Override
   			  public String toString() {
   				  return super.toString();
   			  }
   					  
   			  @Override
   			  public void onActivityStopped(Activity activity) {
   		     
   				mActivityCount--;
   				Log.i("app", "onActivityStopped count:"+mActivityCount);
   				// Only the drop to zero counts: A started (1), B started (2), A stopped (1) stays
   				// foreground, B stopped (0) switches to background.
   				if(mActivityCount == 0){
   					Log.i("app", "app background");
   					mAppBackground = true;
   					handleBackgroundChanged();
   				}
   			  }

   			  @Override
   			  public void onActivityStarted(Activity activity) {
   				  
   				mActivityCount++;//统计已启动的Activity数量
   				  
   				Log.i("app", "onActivityStarted count:"+mActivityCount);
   				// Only the rise from 0 to 1 marks the return to the foreground; later starts just
   				// raise the count.
   				if(mActivityCount == 1){
   					Log.i("app", "app forground ");
   					mAppBackground = false;
   					handleBackgroundChanged();
   				}
   				
   			  }

   	          // 以下代码没有处理：
   			  @Override
   			  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

   			  @Override
   			  public void onActivityResumed(Activity activity) {}

   			  @Override
   			  public void onActivityPaused(Activity activity) {}

   			  @Override
   			  public void onActivityDestroyed(Activity activity) {}

   			  @Override
   			  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
   		  });
   	}//registerActivityLifecycle
    
    /**
     * Speech recognition is kept running only while the app is in the foreground; in the
     * background the float menu offers the way back.
     */
    private void handleBackgroundChanged(){
        if(mAppBackground) {
        	BaiduAsrHelper.deInitBaiduAsr();
        	showFloatMenu(true);
        } else
        	BaiduAsrHelper.initBaiduAsr();
    }
}
