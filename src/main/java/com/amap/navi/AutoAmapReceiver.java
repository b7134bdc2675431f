/*
 * Holds at most one registration at a time: mContext is both the context used and the sign that
 * the receiver is registered. registerAutoAmapReceiver and unregisterReceiver must be paired on
 * the same instance, and after unregistering the receiver can be registered again. onReceive
 * checks the action, the key type and the state in turn, logs every state it reads, and passes
 * only the four guidance states on to the message client.
 */
package com.amap.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;

/**
 * Listens to the state broadcasts of the AMap car navigation app and passes its guidance state on
 * to the car (MessageClient.onAutoamapNavigating). The app sends action
 * AUTONAVI_STANDARD_BROADCAST_SEND; KEY_TYPE 10019 carries EXTRA_STATE, where 8 and 10 start real
 * and emulated guidance and 9 and 12 end them.
 */
public class AutoAmapReceiver extends BroadcastReceiver {
	private static final String tag = "navi";
	public static final String ACTION_SEND = "AUTONAVI_STANDARD_BROADCAST_SEND";
	static final int KEY_TYPE_STATE = 10019;
	static final int STATE_START_NAVI = 8;
	static final int STATE_END_NAVI = 9;
	static final int STATE_START_EMULATOR = 10;
	static final int STATE_END_EMULATOR = 12;

	private Context mContext = null;

	/**
	 * A second call while registered is ignored, even when it comes with a different context.
	 */
	public void registerAutoAmapReceiver(Context context) {
		if (mContext != null)
			return;
		mContext = context;
		IntentFilter filter = new IntentFilter(ACTION_SEND);
		// The sender is another app, so from API 33 the receiver has to be exported.
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(this, filter);
		}
	}

	/**
	 * Does nothing when the receiver is not registered, so a second call is harmless.
	 */
	public void unregisterReceiver() {
		if (mContext == null)
			return;
		// The stored context is used, because unregistering must go through the same context that
		// registered.
		mContext.unregisterReceiver(this);
		mContext = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_SEND.equals(intent.getAction()))
			return;
		// A broadcast without KEY_TYPE reads as 0 and is ignored.
		if (intent.getIntExtra("KEY_TYPE", 0) != KEY_TYPE_STATE)
			return;
		// A missing state reads as -1, which matches none of the four states, so it is only
		// logged.
		int state = intent.getIntExtra("EXTRA_STATE", -1);
		Log.i(tag, "auto amap state:" + state);
		// Before the application or its message client exists, states are logged but not
		// forwarded.
		if (ObtezoApplication.getInstance() == null || ObtezoApplication.getInstance().getMsgClient() == null)
			return;
		// Example: state 10 sends true, state 12 sends false, and any other state sends nothing.
		if (state == STATE_START_NAVI || state == STATE_START_EMULATOR) {
			ObtezoApplication.getInstance().getMsgClient().onAutoamapNavigating(true);
		} else if (state == STATE_END_NAVI || state == STATE_END_EMULATOR) {
			ObtezoApplication.getInstance().getMsgClient().onAutoamapNavigating(false);
		}
	}
}
