/*
 * Forwards navigation events received through INaviInfo callbacks to CarAssistService, which init
 * starts (as a foreground service on API 26+) and binds through its local binder. Each callback
 * packs its values into a Bundle tagged with an integer "what" code. That bundle is wrapped in a
 * Message with what 103 and passed straight to onRecvMessage on the bound service instance. Until
 * onServiceConnected supplies the service, and again after a disconnect, messages are dropped
 * without notice and getMsgHandler returns null.
 */
package cn.obtezo.carassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.INaviInfo;

public class MessageClient implements INaviInfo {

	/**
	 * Starting the service before binding keeps it running independently of the binding; API 26+
	 * requires startForegroundService for this kind of start. The bind result is only logged, and
	 * the connection arrives later through the callback.
	 */
	void init(Context context) {
		mContext = context;
		Intent intent = new Intent(mContext.getApplicationContext(),
				CarAssistService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.startForegroundService(intent);
		} else {
			mContext.startService(intent);
		}
		if (mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			Log.d(tag, "bindService succeed!");
		} else {
			Log.d(tag, "bindService fail!");
		}
	}

	void uninit() {

	}

	/**
	 * Every bundle travels in a Message with what 103; the bundle's own "what" key tells the
	 * receiver which event it is.
	 */
	void sendMsgToService(Bundle bundle) {
		if (mLocalService != null) {
			Message msg = new Message();
			msg.what = 103;
			msg.setData(bundle);
			mLocalService.onRecvMessage(msg);
		}
	}

	static final String tag = "MsgClient";
	Context mContext;

	public MessageClient(ObtezoApplication app) {
		mApp = app;
	}

	/**
	 * Null until onServiceConnected and reset to null on disconnect; every send checks it first.
	 */
	private CarAssistService mLocalService = null;

	/**
	 * Passes the caller's Message to the service exactly as given, without the 103 wrapper used
	 * for bundles.
	 */
	public void sendMsgToService(Message msg) {
		if (mLocalService != null) {
			mLocalService.onRecvMessage(msg);
		}
	}

	public android.os.Handler getMsgHandler() {
		if (mLocalService != null)
			return mLocalService.getMsgHandler();
		return null;
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mLocalService = null;
			Log.d(tag, "onServiceDisconnected!");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d(tag, "onServiceConnected!");
			// We've bound to LocalService, cast the IBinder and get
			// LocalService instance
			CarAssistService.LocalBinder binder = (CarAssistService.LocalBinder) service;
			// The cast holds only when the service's onBind returns its LocalBinder.
			mLocalService = binder.getService();
		}
	};

	@Override
	public void onStepInfo(int icontype, int distance) {
		Bundle bundle = new Bundle();
		// Codes 1 and 4 both use the key "distance", so the receiver must switch on "what" before
		// reading keys.
		bundle.putInt("what", 1);
		bundle.putInt("iconType", icontype);
		bundle.putInt("distance", distance);
		sendMsgToService(bundle);
	}

	@Override
	public void onLineInfo(int distance) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", 2);
		bundle.putInt("retainDistance", distance);
		sendMsgToService(bundle);
	}

	@Override
	public void onLimitSpeed(int curSpeed, int limitSpeed) {
		Log.i("map", "limitSpeed:" + limitSpeed);
		Bundle bundle = new Bundle();
		bundle.putInt("what", 3);
		bundle.putInt("speed", curSpeed);
		bundle.putInt("limitSpeed", limitSpeed);
		sendMsgToService(bundle);

	}

	@Override
	public void onNextRoadName(String nextRoadName) {
		Log.i("map", "next road name:" + nextRoadName);
		Bundle bundle = new Bundle();
		// Code 8 is the only event that carries a string.
		bundle.putInt("what", 8);
		bundle.putString("roadname", nextRoadName);
		sendMsgToService(bundle);
	}

	ObtezoApplication mApp;

	@Override
	public void onCameraDistance(int distance, int display, int cameratype) {
		Log.i("map", "cameraDistance:" + distance + " display:" + display);
		Bundle bundle = new Bundle();
		bundle.putInt("what", 4);
		bundle.putInt("distance", distance);
		bundle.putInt("dsp", display);
		bundle.putInt("type", cameratype);
		sendMsgToService(bundle);
	}

	@Override
	public void onLaneInfo(int[] buf) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", 5);
		// Codes 5 and 9 carry int arrays under different keys ("laneInfo" and "laneInfoex").
		bundle.putIntArray("laneInfo", buf);
		sendMsgToService(bundle);
	}

	@Override
	public void onLaneInfoEx(int[] buf) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", 9);
		bundle.putIntArray("laneInfoex", buf);
		sendMsgToService(bundle);
	}

	@Override
	public void onBaiduNavigating(boolean isNavi) {
		Bundle bundle = new Bundle();
		// Codes 6, 7 and 10 share the key "isNavigating" and differ only in their code, which
		// tells the source apart.
		bundle.putInt("what", 6);
		bundle.putBoolean("isNavigating", isNavi);
		sendMsgToService(bundle);
	}

	@Override
	public void onAmapNavigating(boolean isNavi) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", 7);
		bundle.putBoolean("isNavigating", isNavi);
		sendMsgToService(bundle);
	}

	@Override
	public void onAutoamapNavigating(boolean isNavi) {
		Bundle bundle = new Bundle();
		bundle.putInt("what", 10);
		bundle.putBoolean("isNavigating", isNavi);
		sendMsgToService(bundle);
	}
}
