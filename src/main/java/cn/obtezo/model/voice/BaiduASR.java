/*
 * Manages one Baidu speech recognizer through a fixed lifecycle: init, then any number of start
 * and stop calls, then deInit. init runs once until deInit. Under a lock on this object, it
 * creates the recognizer with a listener that reports to the given Handler, builds the request
 * parameters and loads the offline engine. start reads the current options from the default
 * SharedPreferences on every call. That needs the context and apiParams that init sets, so start
 * must follow init.
 */
package cn.obtezo.model.voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import cn.obtezo.mazdacarassist.R;

import com.baidu.android.common.logging.Log;
import com.baidu.android.voicedemo.activity.setting.AllSetting;
import com.baidu.android.voicedemo.control.MyRecognizer;
import com.baidu.android.voicedemo.recognization.CommonRecogParams;
import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;
import com.baidu.android.voicedemo.recognization.all.AllRecogParams;
import com.baidu.android.voicedemo.recognization.offline.OfflineRecogParams;
import com.baidu.android.voicedemo.recognization.online.InFileStream;

import java.util.Map;

public class BaiduASR
{
	protected Class settingActivityClass = null;
	protected MyRecognizer myRecognizer = null;
	protected boolean enableOffline = false;
	protected int status;
	protected int setting;
	protected CommonRecogParams apiParams;

	Context context;
	private boolean isInited = false;

	/**
	 * The isInited check makes repeat calls do nothing. Offline mode is switched on here, so
	 * initRecog always loads the offline engine.
	 */
	public void init(Context context,Handler handler)
	{
		synchronized (this)
		{
			if(isInited)return;
			this.context = context;
			enableOffline = true;
			settingActivityClass = AllSetting.class;
			setting = R.xml.setting_all;
			InFileStream.setContext(context);
			initRecog(handler);
			isInited = true;
		}
	}

	/**
	 * Stops, releases and then drops the recognizer, so a later init builds a fresh one instead of
	 * reusing the released instance.
	 */
	public void deInit()
	{
		synchronized (this)
		{
			if(!isInited)return;
			stop();
			release();
			myRecognizer = null;
			isInited = false;
		}
	}
	protected void initRecog(Handler handler)
	{
		Log.i("voice","initRecog()");
		MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
		// A new recognizer is created only when the field is null. After deInit clears it, a later
		// init gets a new instance.
		if (myRecognizer == null)
		{
			myRecognizer = new MyRecognizer(context, listener);
		}
		apiParams = getApiParams(this.context);
		status = 2;

		// load the offline engine resources
		if (enableOffline)
		{
			Map<String, Object> offlineParams = OfflineRecogParams.fetchOfflineParams();
			myRecognizer.loadOfflineEngine(offlineParams);
		}
	}

	private CommonRecogParams getApiParams(Context context)
	{
		return new AllRecogParams(context);
	}

	private void setStrictMode()
	{
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
	}

	/**
	 * The parameters are fetched again on each start, so preference changes apply to the next
	 * recognition without a re-init.
	 */
	public void start()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, Object> params = apiParams.fetch(pref);
		if (myRecognizer != null)
		{
			myRecognizer.start(params);
		}
	}

	public void stop()
	{
		if (myRecognizer != null)
		{
			myRecognizer.stop();
		}
	}

	private void cancel()
	{
		if (myRecognizer != null)
		{
			myRecognizer.cancel();
		}
	}

	public void release()
	{
		if (myRecognizer != null)
		{
			myRecognizer.release();
		}
	}
}
