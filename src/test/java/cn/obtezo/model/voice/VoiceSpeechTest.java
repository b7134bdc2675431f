/*
 * Checks speech output as settings change, within one running app. A navigation prompt asks for
 * ducking audio focus, and the pause-music and speaker settings change the focus kind and voice. A
 * seat-belt frame from the car is spoken with transient focus, navigation stays silent while the
 * voice dialog is open, and the wake-up setting decides whether the wake word opens the dialog.
 * Settings change through click, which sends a view event through ViewModel.
 */
package cn.obtezo.model.voice;

import static cn.obtezo.model.voice.VoiceRig.run;
import static cn.obtezo.model.voice.VoiceRig.spoken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.amap.navi.NaviModel;
import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class VoiceSpeechTest {

	/** Prompts and warnings are spoken with their audio focus; speaker and wake-up settings take effect. */
	@Test
	public void promptsWarningsSpeakerAndWakeupSetting() throws Exception {
		HostApplication app = HostApplication.started();
		ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

		NaviModel.getInstance().playNaviText("前方路口右转");
		run(3000);
		assertEquals("前方路口右转", last());
		// Before any setting is clicked, the prompt is spoken holding
		// AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);

		click(R.id.voice_pause_music);
		click(R.id.speaker_normal_man);
		NaviModel.getInstance().playNaviText("到达目的地");
		run(3000);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);
		// The log line names the chosen speaker, 1 here, ahead of the text.
		assertEquals("speaker 1 says [0]: 到达目的地", last(ShadowLog.getLogsForTag("SpeechSynthesizer")).msg);

		// a seat-belt warning from the car, spoken even with music ducking set
		click(R.id.voice_lower_music);
		// The frame goes in as if the car had sent it. The focus stays transient even after the
		// lower-music setting.
		byte[] seatbelt = {(byte) 0xFF, 0x55, 0x05, 0x31, 0x05, 0x00, 0x00, 0x01, 0x3C};
		CarModel.getInstance().onRecvMsgFromDevice(seatbelt, seatbelt.length);
		run(3000);
		assertEquals("请系好安全带", last());
		assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, audio.getLastAudioFocusRequest().durationHint);

		// navigation keeps quiet while the voice dialog is open
		Dialog dlg = VoiceRig.openDialog(home);
		NaviModel.getInstance().playNaviText("前方限速六十");
		run(1000);
		assertFalse(spoken().contains("前方限速六十"));
		dlg.findViewById(R.id.voice_close).performClick();
		run(500);

		// The first click turns wake-up off, so the wake word leaves the dialog closed. clear
		// drops that unused utterance so it cannot reach the next listener, and the second click
		// turns wake-up back on.
		click(R.id.wake_up_on);
		UtteranceSource.say("小度小度");
		run(1000);
		assertFalse(dlg.isShowing());
		UtteranceSource.clear();
		click(R.id.wake_up_on);
		UtteranceSource.say("小度小度");
		assertTrue(VoiceRig.listening().isShowing());
	}

	private static void click(int id) {
		// Sends the id with value 1 to ViewModel's event handler, then lets 300 ms pass so the
		// change takes effect before the next step.
		ViewModel.getIns().onViewEvent(new ViewEvent(id, 1));
		run(300);
	}

	private static String last() {
		return last(spoken());
	}

	private static <T> T last(java.util.List<T> l) {
		return l.get(l.size() - 1);
	}
}
