/*
 * Checks the settings pages through their views. Each toggle must flip its field in the app
 * model's Settings, paired options must exclude each other, and what deInit stores under "hudnavi"
 * must read back into a new Settings. Every test first opens page 6 and then moves between pages
 * with jumps that keep the same activity, so page stays the view to search.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
	Activity page;
	/**
	 * Read after taps, so the tests expect this to be the model's live object.
	 */
	Settings s;

	@Before
	public void setUp() throws Exception {
		HostApplication.started();
		page = Screens.open(6);
		s = AppModel.getInstance().getSettings();
	}

	private void jump(int pageId) {
		ViewModel.getIns().jumpPage(pageId);
		ShadowLooper.idleMainLooper();
	}

	/** Taps a toggle and returns the state its view then shows. */
	private boolean tap(int id) {
		page.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		// Reads the checked state only after the looper has run the click's posted work.
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	@Test
	public void togglesFlipTheirSettingShowItAndSurviveRestart() {
		// Each value is read before its tap, so the test holds whatever state earlier tests left.
		boolean gps = s.bAutoOpenGps, wake = s.mVoiceWakeup;
		assertEquals(!gps, tap(R.id.gps_auto_open));
		assertEquals(!wake, tap(R.id.wake_up_on));
		assertTrue(tap(R.id.voice_pause_music));
		// Turning music pausing on leaves music lowering off, so the two are never both on here.
		assertFalse(((CompoundButton) page.findViewById(R.id.voice_lower_music)).isChecked());
		jump(5);
		boolean d3 = s.is3DNaviOn, traffic = s.isTrafficVoiceOn, naviVoice = s.isNaviVoiceOn, bt = s.bAutoOpenBT,
				screen = s.isKeepScreenOn;
		assertEquals(!d3, tap(R.id.navi_set_3d_navi));
		assertEquals(!traffic, tap(R.id.navi_set_traffic_voice));
		assertEquals(!naviVoice, tap(R.id.navi_set_navi_voice));
		assertEquals(!bt, tap(R.id.bt_auto_open));
		assertEquals(!screen, tap(R.id.keep_screen_on));
		jump(7);
		boolean gearP = tap(R.id.gear_p_unlock_onoff);
		// Two taps must give opposite states: for example, true after the first needs false after
		// the second.
		assertEquals(gearP ? 0 : 1, tap(R.id.gear_p_unlock_onoff) ? 1 : 0);
		jump(14);
		int[] alarms = { R.id.temperature_voice_on, R.id.voltage_voice_on, R.id.tpms_voice_on,
				R.id.handbrake_voice_on, R.id.seatbelt_voice_on, R.id.doors_voice_on };
		// Every alarm voice starts on, and a single tap turns each one off.
		for (int id : alarms) {
			assertFalse(tap(id));
		}
		assertEquals(0, s.mTempVoiceOn + s.mVoltageVoiceOn + s.mTpmsVoiceOn + s.mHandbrakeVoiceOn
				+ s.mSeatbeltVoiceOn + s.mDoorVoiceOn);

		// what exit stores, the next start reads back from "hudnavi"
		AppModel.getInstance().deInit();
		Settings next = new Settings();
		next.restoreSettings(page.getSharedPreferences("hudnavi", Context.MODE_PRIVATE));
		assertEquals(!gps, next.bAutoOpenGps);
		assertEquals(!wake, next.mVoiceWakeup);
		assertTrue(next.voicePauseMusic);
		assertEquals(!d3, next.is3DNaviOn);
		assertEquals(!traffic, next.isTrafficVoiceOn);
		assertEquals(!naviVoice, next.isNaviVoiceOn);
		assertEquals(!bt, next.bAutoOpenBT);
		assertEquals(!screen, next.isKeepScreenOn);
		assertEquals(0, next.mTempVoiceOn + next.mDoorVoiceOn + next.mSeatbeltVoiceOn);
	}

	@Test
	public void routeStrategyExcludesHighwayAgainstAvoidHighwayAndCost() {
		jump(11);
		// Trace: highway on; avoid-highway on turns highway off; cost on; congestion on; highway
		// on again turns both avoid-highway and cost off, leaving congestion on.
		assertTrue(tap(R.id.navi_strategy_highspeed));
		assertTrue(tap(R.id.navi_strategy_avoid_highspeed));
		assertFalse(((CompoundButton) page.findViewById(R.id.navi_strategy_highspeed)).isChecked());
		assertTrue(tap(R.id.navi_strategy_cost));
		assertTrue(tap(R.id.navi_strategy_congestion));
		assertTrue(tap(R.id.navi_strategy_highspeed));
		assertFalse(((CompoundButton) page.findViewById(R.id.navi_strategy_avoid_highspeed)).isChecked());
		assertFalse(((CompoundButton) page.findViewById(R.id.navi_strategy_cost)).isChecked());
		// The fields follow the boxes: highway and congestion are 1, while avoid-highway and cost
		// sum to 0.
		assertEquals(1, s.mHighSpeed);
		assertEquals(0, s.mAvoidHighSpeed + s.mCost);
		assertEquals(1, s.mCongestion);
	}

	@Test
	public void dayNightDialogSetsModeAndLabelAndStartShowsTheStoredOne() {
		jump(5);
		page.findViewById(R.id.navi_set_day_night_mode).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dlg);
		// Item 2 of the list is night, and the model keeps that index as its mode.
		shadowOf(dlg).clickOnItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(2, AppModel.getInstance().getDayNightMode());
		assertEquals(page.getString(R.string.night_mode), dayNightLabel());

		// a start with day stored pushes its label, as the app's start does with the stored settings
		s.dayNightMode = 1;
		AppModel.getInstance().init(page.getApplicationContext());
		ShadowLooper.idleMainLooper();
		assertEquals(page.getString(R.string.day_mode), dayNightLabel());
	}

	private String dayNightLabel() {
		return ((TextView) page.findViewById(R.id.navi_set_day_night_mode_value)).getText().toString();
	}

	@Test
	public void speakerChoiceSelectsOneImageAndClassicKeepsTheVoice() {
		jump(60);
		int[] ids = { R.id.speaker_normal_woman, R.id.speaker_normal_man, R.id.speaker_specific_woman,
				R.id.speaker_specific_man, R.id.speaker_child };
		// ids[1] is the second voice. Its index becomes the stored speaker, and only its image
		// gets drawable level 1.
		page.findViewById(ids[1]).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, s.mSpeakerIndex);
		for (int i = 0; i < ids.length; i++) {
			assertEquals(i == 1 ? 1 : 0, ((ImageView) page.findViewById(ids[i])).getDrawable().getLevel());
		}
		// 经典声音 is none of the speech engine's voices (0..4): the stored voice stays
		page.findViewById(R.id.speaker_classic).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, s.mSpeakerIndex);
	}

	@Test
	public void tryPlayCyclesAlarmTextsAndMuteKeyFollowsVolume() throws Exception {
		jump(14);
		// Four taps on try-play. The spoken texts go round three alarm messages and back to the
		// first.
		for (int i = 0; i < 4; i++) {
			page.findViewById(R.id.car_anormal_play).performClick();
		}
		String[] said = { "水温偏高", "电瓶电压偏低", "左前轮欠压", "水温偏高" };
		// Waits for four SpeechSynthesizer log lines, one per tap.
		assertTrue(waitSaid(said[3], 4));
		String log = spoken();
		int at = 0;
		for (String t : said) {
			// Each search starts after the previous match, so the texts must appear in this order,
			// though other lines may come between them.
			at = log.indexOf(t, at);
			assertTrue(t, at >= 0);
			at += t.length();
		}

		jump(6);
		AudioManager am = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
		// At volume 5 the mute toggle turns on and mutes the music stream; at volume 0 a tap turns
		// it off and unmutes the stream.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(tap(R.id.virtual_mute));
		assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertFalse(tap(R.id.virtual_mute));
		assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	private static String spoken() {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			b.append(i.msg).append('\n');
		}
		return b.toString();
	}

	/** The voice model speaks from its own thread; waits until the text was said n times. */
	private static boolean waitSaid(String text, int lines) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			// Advancing virtual time by 5 s each round lets delayed main-looper work fire, and the
			// real sleep gives the voice thread time to log.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
			if (ShadowLog.getLogsForTag("SpeechSynthesizer").size() >= lines) return true;
			Thread.sleep(20);
		}
		// After 100 rounds without enough lines, the caller's assert fails.
		return false;
	}
}
