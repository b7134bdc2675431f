/*
 * Receives app and system broadcasts and turns each recognised action into a call on the singleton
 * player, browser-list or scan modules. Most actions become a numbered input event passed to the
 * player module's OnInputViewEvent, sometimes with a Bundle that carries the device path, a focus
 * flag or a power bundle taken from the intent. Storage mount and eject also refresh the browser
 * list, and mount then starts the scan module as well. Actions that match no branch, and the
 * branches left empty, do nothing beyond the debug log.
 */
package cn.obtezo.mediaplayer.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.module.MediaBrowserListModule;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.module.ScanModule;
import cn.obtezo.mediaplayer.util.MyLog;

public class CommunicationReceiver extends BroadcastReceiver {
	public final static String TAG = "CommunicationReceiver";

	// for debug
	public final static boolean DEBUG = true;

	public static final String ACTION_MUSIC_APPWIDGET_APP_ONCREATE = "cn.obtezo.action.appwidget.changed";
	public static final String ACTION_MUSIC_APPWIDGET_INITIALIZATION = "cn.obtezo.action.appwidget.initialization";

	public final static String ACTION_SYSTEMUI_EXPANDED_CLOSED = "com.android.systemui.expandedclose";
	public final static String ACTION_SYSTEMUI_EXPANDED_OPENED = "com.android.systemui.expandedopen";

	public static final String ACTION_SYSTEM_RESET = "cn.obtezo.action.reset"; // 复位

	public static final String ACTION_MEDIA_CONTROL = "cn.obtezo.action.MEDIA_CONTROL";
	/**
	 * Values of the "control" int extra of ACTION_MEDIA_CONTROL; onReceive falls back to -1 when
	 * the extra is absent, which matches neither value.
	 */
	public static final int NEXT_MUSIC = 0; // control信息
	public static final int PREV_MUSIC = 1;

	public static final String ACTION_AUDIO_CHANNEL = "cn.obtezo.action.AUDIO_CHANNEL";
	public static final String ACTION_FLYAUDIO_COLORTHEME = "action.obtezo.colortheme";
	public static final String ACTION_MEDIA_PLAY_PAUSE = "cn.obtezo.action.MEDIA_PLAY_PAUSE";
	public static final String ACTION_MEDIA_NEXT = "cn.obtezo.action.MEDIA_NEXT";
	public static final String ACTION_MEDIA_PREV = "cn.obtezo.action.MEDIA_PREV";

	public static final String ACTION_TRACK_ENDED = "cn.obtezo.action.MEDIA_TRACK_ENDED";

	public static final String ACTION_PLAYER_ERROR = "cn.obtezo.action.MEDIA_PLAYER_ERROR";

	public static final String ACTION_MEDIA_FOCUSED = "cn.obtezo.action.MEDIA_FOCUSED";

	public final static String KEY_SCREEN_OFF = "KEY_SCREEN_OFF";
	public final static String KEY_SCREEN_ON = "KEY_SCREEN_ON";

	public static final String ACTION_SYSTEM_POWER = "cn.obtezo.power";

	public static final String ACTION_ACCOFF = "com.yecon.action.ACC_OFF";// 接收机熄火
	public static final String ACTION_ACCON = "com.yecon.action.ACC_ON";//接收机开启

	public static final String ACTION_SYSTEM_RESUME = "cn.obtezo.system.resume";// 系统恢复

	public static final String ACTION_EXIT_PROCESS = "cn.obtezo.action.MEDIA_EXIT_PROCESS";

	/**
	 * Filled from MediaApplication.getInstance() on the first broadcast this receiver instance
	 * handles.
	 */
	private MediaApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(null == app){
			app = MediaApplication.getInstance();
		}
		// DEBUG is a compile-time true constant, so every incoming action is logged before
		// dispatch.
		if (DEBUG) {
			Log.d(TAG, TAG + " action : " + action);
		}

		if (ACTION_MEDIA_CONTROL.equals(action)) {
			// A -1 here means the extra was missing; printLogcat reports it, and the switch then
			// reaches its default branch.
			int controlNo = intent.getIntExtra("control", -1);// control信息
			printLogcat(controlNo);
			switch (controlNo) {
			case NEXT_MUSIC:
				getPlayerModule().OnInputViewEvent(260,
						null); // 下一曲
				break;
			case PREV_MUSIC:
				getPlayerModule().OnInputViewEvent(261,
						null); // 上一曲
				break;
			default:
				MyLog.d(TAG, "ACTION_MUSIC_CONTROL Failed");
			}
		} else if (ACTION_MEDIA_PLAY_PAUSE.equals(action)) {
			getPlayerModule().OnInputViewEvent(
					268, null);
		} else if (ACTION_MEDIA_NEXT.equals(action)) {
			getPlayerModule().OnInputViewEvent(269, null);
		} else if (ACTION_MEDIA_PREV.equals(action)) {
			getPlayerModule().OnInputViewEvent(270, null);
		} else if (ACTION_TRACK_ENDED.equals(action)) {
			// nothing to do
		} else if (Intent.ACTION_MEDIA_EJECT.equals(action)
				|| Intent.ACTION_MEDIA_REMOVED.equals(action)) {
			String devicePath = intent.getData().getPath();
			Log.d(TAG, "ACTION_MEDIA_EJECT devicePath= " + devicePath);
			Bundle bundle = new Bundle();
			bundle.putString("devicePath", devicePath);
			getPlayerModule().OnInputViewEvent(267,
					bundle); // 设备拔出
			getListModule().onBrowserListChanged();
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			String devicePath = intent.getData().getPath();
			Log.d(TAG, "ACTION_MEDIA_MOUNTED devicePath= " + devicePath);
			Bundle bundle = new Bundle();
			bundle.putString("devicePath", devicePath);
			getPlayerModule().OnInputViewEvent(266,
					bundle); // 设备插入
			getListModule().onBrowserListChanged();
			// Only the mount branch starts a rescan, and it does so after the player event and the
			// list refresh.
			ScanModule.getInstance().oninputEvent();

		} else if (ACTION_MEDIA_FOCUSED.equals(action)) {
			Bundle bundle = new Bundle();
			// A missing Entered extra counts as not focused (false).
			boolean isEntered = intent.getBooleanExtra("Entered", false);
			bundle.putBoolean("media_focused", isEntered);
			Log.d(TAG, "media focused:" + isEntered);
			getPlayerModule().OnInputViewEvent(
					259, bundle); // 音源进入
		} else if (ACTION_ACCOFF.equals(action)) {
			Log.d(TAG, "ACTION_ACCOFF");
			getPlayerModule().OnInputViewEvent(
					257, null);
		} else if (ACTION_ACCON.equals(action)) {
			Log.d(TAG, "ACTION_ACCON");
			getPlayerModule().OnInputViewEvent(
					258, null);
		} else if (ACTION_PLAYER_ERROR.equals(action)) {
			// nothing to do
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			// nothing to do
		} else if (ACTION_EXIT_PROCESS.equals(action)) {
			// Fetches the application singleton again rather than using the cached app field.
			MediaApplication.getInstance().exitProcess();
		} else if (ACTION_SYSTEM_RESET.equals(action)) {
			getPlayerModule().OnInputViewEvent(262, null);
		} else if (ACTION_SYSTEM_POWER.equals(action)) {
			// The POWERBUNDLE extra is forwarded as is; when it is absent the player receives
			// null, like the events that carry no data.
			final Bundle bundle = intent.getBundleExtra("POWERBUNDLE");
			getPlayerModule().OnInputViewEvent(264, bundle);
		} else if (ACTION_SYSTEM_RESUME.equals(action)) {
			getPlayerModule().OnInputViewEvent(263, null);
		}
	}

	/**
	 * Both getters look the singleton up on every call rather than caching it, so each event
	 * reaches whatever instance getInstance returns at that moment.
	 */
	private MusicPlayerModule getPlayerModule(){
		return MusicPlayerModule.getInstance();
	}
	private MediaBrowserListModule getListModule(){
		return MediaBrowserListModule.getInstance();
	}

	/**
	 * Logs the control code of an ACTION_MEDIA_CONTROL broadcast; for -1 it logs the invalid code
	 * and returns early.
	 */
	private void printLogcat(int controlNo) {
		if (controlNo == -1) {
			Log.d(TAG, "Invailable control code : -1");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("ccontrol | ").append(
				(controlNo == NEXT_MUSIC) ? "NEXT_MUSIC" : "PREV_MUSIC");
		Log.d(TAG, sb.toString());
	}
}
