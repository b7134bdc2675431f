/*
 * Holds the user preferences as public fields with their defaults, and moves them between
 * SharedPreferences and the UI. restoreSettings reads every key, using the current field value as
 * the fallback. storeSettings writes every key and commits. initUI pushes the values to their
 * views through ViewModel, so it must run after restoreSettings, or the views show the defaults.
 */
package cn.obtezo.model.carassist;

import android.content.SharedPreferences;
import android.content.res.Resources;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

/**
 * User settings, kept in the "hudnavi" preferences (keys shared with SharedPreferenceUtil where it
 * has them).
 */
public class Settings {
	public int dayNightMode = 0;		// 0 auto, 1 day, 2 night
	public boolean isTrafficVoiceOn = true;
	public boolean isKeepScreenOn = false;
	public boolean isNaviVoiceOn = true;
	public boolean is3DNaviOn = false;
	public boolean bAutoOpenGps = false;
	public boolean bAutoOpenBT = false;
	public boolean voicePauseMusic = false;
	public boolean mVoiceWakeup = true;
	public boolean mRestriction = false;

	// route strategy, 0/1
	public int mAvoidHighSpeed = 0;
	public int mCongestion = 0;
	public int mCost = 0;
	public int mHighSpeed = 0;

	// voice alarms, 0/1
	public int mTempVoiceOn = 1;
	public int mVoltageVoiceOn = 1;
	public int mTpmsVoiceOn = 1;
	public int mHandbrakeVoiceOn = 1;
	public int mSeatbeltVoiceOn = 1;
	public int mDoorVoiceOn = 1;

	/**
	 * Index into the five speaker views of initUI; a value outside 0..4 leaves every speaker view
	 * at 0.
	 */
	public int mSpeakerIndex = 0;		// 0..4
	public String mCarNumber = "";
	public String mCarType = "0";

	/**
	 * Each read falls back to the field's present value, so a missing key keeps the initializer
	 * default. A key stored with a different type makes the getter throw ClassCastException.
	 */
	public void restoreSettings(SharedPreferences sp) {
		dayNightMode = sp.getInt("DayNightMode", dayNightMode);
		isTrafficVoiceOn = sp.getBoolean("TrafficVoice", isTrafficVoiceOn);
		isKeepScreenOn = sp.getBoolean("KeepScreenOn", isKeepScreenOn);
		isNaviVoiceOn = sp.getBoolean("NaviVoice", isNaviVoiceOn);
		is3DNaviOn = sp.getBoolean("3DNavi", is3DNaviOn);
		bAutoOpenGps = sp.getBoolean("AutoOpenGps", bAutoOpenGps);
		bAutoOpenBT = sp.getBoolean("AutoOpenBT", bAutoOpenBT);
		voicePauseMusic = sp.getBoolean("VoicePauseMusic", voicePauseMusic);
		mVoiceWakeup = sp.getBoolean("VoiceWakeup", mVoiceWakeup);
		mRestriction = sp.getBoolean("Restriction", mRestriction);
		// Route flags round-trip through booleans: a stored true gives 1 and false gives 0, and
		// the current 0/1 value serves as the default.
		mAvoidHighSpeed = sp.getBoolean("NoExpressWay", mAvoidHighSpeed == 1) ? 1 : 0;
		mCongestion = sp.getBoolean("AvoidJam", mCongestion == 1) ? 1 : 0;
		mCost = sp.getBoolean("SaveMoney", mCost == 1) ? 1 : 0;
		mHighSpeed = sp.getBoolean("HighWayFirst", mHighSpeed == 1) ? 1 : 0;
		mTempVoiceOn = sp.getInt("TempVoice", mTempVoiceOn);
		mVoltageVoiceOn = sp.getInt("VoltageVoice", mVoltageVoiceOn);
		mTpmsVoiceOn = sp.getInt("TpmsVoice", mTpmsVoiceOn);
		mHandbrakeVoiceOn = sp.getInt("HandbrakeVoice", mHandbrakeVoiceOn);
		mSeatbeltVoiceOn = sp.getInt("SeatbeltVoice", mSeatbeltVoiceOn);
		mDoorVoiceOn = sp.getInt("DoorVoice", mDoorVoiceOn);
		mSpeakerIndex = sp.getInt("SpeakerIndex", mSpeakerIndex);
		mCarNumber = sp.getString("CarNumber", mCarNumber);
		mCarType = sp.getString("CarType", mCarType);
	}

	/**
	 * Writes every field, changed or not, and commit() writes synchronously, blocking until the
	 * preferences file is saved.
	 */
	public void storeSettings(SharedPreferences.Editor editor) {
		editor.putInt("DayNightMode", dayNightMode);
		editor.putBoolean("TrafficVoice", isTrafficVoiceOn);
		editor.putBoolean("KeepScreenOn", isKeepScreenOn);
		editor.putBoolean("NaviVoice", isNaviVoiceOn);
		editor.putBoolean("3DNavi", is3DNaviOn);
		editor.putBoolean("AutoOpenGps", bAutoOpenGps);
		editor.putBoolean("AutoOpenBT", bAutoOpenBT);
		editor.putBoolean("VoicePauseMusic", voicePauseMusic);
		editor.putBoolean("VoiceWakeup", mVoiceWakeup);
		editor.putBoolean("Restriction", mRestriction);
		editor.putBoolean("NoExpressWay", mAvoidHighSpeed == 1);
		editor.putBoolean("AvoidJam", mCongestion == 1);
		editor.putBoolean("SaveMoney", mCost == 1);
		editor.putBoolean("HighWayFirst", mHighSpeed == 1);
		editor.putInt("TempVoice", mTempVoiceOn);
		editor.putInt("VoltageVoice", mVoltageVoiceOn);
		editor.putInt("TpmsVoice", mTpmsVoiceOn);
		editor.putInt("HandbrakeVoice", mHandbrakeVoiceOn);
		editor.putInt("SeatbeltVoice", mSeatbeltVoiceOn);
		editor.putInt("DoorVoice", mDoorVoiceOn);
		editor.putInt("SpeakerIndex", mSpeakerIndex);
		editor.putString("CarNumber", mCarNumber);
		editor.putString("CarType", mCarType);
		editor.commit();
	}

	/** Pushes the stored values to their views. */
	public void initUI() {
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.keep_screen_on, isKeepScreenOn ? 1 : 0);
		vm.setViewProperty(R.id.gps_auto_open, bAutoOpenGps ? 1 : 0);
		vm.setViewProperty(R.id.bt_auto_open, bAutoOpenBT ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_traffic_voice, isTrafficVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_navi_voice, isNaviVoiceOn ? 1 : 0);
		vm.setViewProperty(R.id.navi_set_3d_navi, is3DNaviOn ? 1 : 0);
		// The two music options are exclusive: voicePauseMusic true selects "pause" and clears
		// "lower", and false does the reverse.
		vm.setViewProperty(R.id.voice_lower_music, voicePauseMusic ? 0 : 1);
		vm.setViewProperty(R.id.voice_pause_music, voicePauseMusic ? 1 : 0);
		vm.setViewProperty(R.id.wake_up_on, mVoiceWakeup ? 1 : 0);
		vm.setViewProperty(R.id.navi_strategy_avoid_highspeed, mAvoidHighSpeed);
		vm.setViewProperty(R.id.navi_strategy_congestion, mCongestion);
		vm.setViewProperty(R.id.navi_strategy_cost, mCost);
		vm.setViewProperty(R.id.navi_strategy_highspeed, mHighSpeed);
		vm.setViewProperty(R.id.temperature_voice_on, mTempVoiceOn);
		vm.setViewProperty(R.id.voltage_voice_on, mVoltageVoiceOn);
		vm.setViewProperty(R.id.tpms_voice_on, mTpmsVoiceOn);
		vm.setViewProperty(R.id.handbrake_voice_on, mHandbrakeVoiceOn);
		vm.setViewProperty(R.id.seatbelt_voice_on, mSeatbeltVoiceOn);
		vm.setViewProperty(R.id.doors_voice_on, mDoorVoiceOn);
		// the label texts DialogView shows for the mode
		Resources res = ObtezoApplication.getInstance().getResources();
		String[] dayNightModes = { res.getString(cn.obtezo.mediaplayer.R.string.auto_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.day_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.night_mode) };
		// A mode of 3 or more skips the label update rather than reading past the three labels.
		if (dayNightMode < dayNightModes.length) {
			vm.setViewProperty(R.id.navi_set_day_night_mode_value, dayNightModes[dayNightMode]);
		}
		// same order as AppModel.onClkSelectSpeaker
		int[] speakers = { R.id.speaker_normal_woman, R.id.speaker_normal_man, R.id.speaker_specific_woman,
				R.id.speaker_specific_man, R.id.speaker_child };
		// Exactly one speaker view gets 1, the one at mSpeakerIndex; for example, index 2 marks
		// speaker_specific_woman and clears the other four.
		for (int i = 0; i < speakers.length; i++) {
			vm.setViewProperty(speakers[i], i == mSpeakerIndex ? 1 : 0);
		}
	}
}
