/*
 * Checks the voice path over the player screen. A scripted wake word is fed through
 * UtteranceSource and advanced with VoiceRig.run, and it must open the player's ManMachineDlg with
 * its recording animation. A scripted recognition result for "下一首" must then close the dialog and
 * move the player from A to B, and a second wake must show the same dialog object, whose close
 * button hides it. The MediaKeys shadow, active on SDK 34 and above, turns injected input events
 * into media button intents handled by MediaButtonReceiver.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.view.activity.ManMachineDlg;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.model.voice.VoiceRig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MusicVoiceTest.MediaKeys.class)
public class MusicVoiceTest {
	/** The wake word over the player screen opens the player's own voice dialog; a command moves the player on; close dismisses it. */
	@Test
	public void wakeWordOverPlayerOpensItsDialog() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a.mp3", "A", "X", "Y", 100000);
		MediaHost.song(usb, "b.mp3", "B", "Z", "Y", 100000);
		MediaHost.start();
		MediaHost.settle(3000);
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		// A is expected to be current after the first scan, ahead of b.mp3.
		assertEquals("A", player.getCurTrack().getTrackName());
		Robolectric.buildActivity(MusicPlaybackActivity.class).setup();

		Dialog dlg = wake();
		// The understood result pairs the spoken text with a three-part command whose JSON carries
		// an action_type for the player.
		UtteranceSource.say(VoiceRig.understood("下一首", new String[] {"player", "set", "{\"action_type\":\"next\"}"}));
		VoiceRig.run(2500);
		assertEquals("下一首", VoiceRig.text(dlg, R.id.txtResult));
		// The dialog is already closed by the time the result text is checked, so a command
		// dismisses it.
		assertFalse(dlg.isShowing());
		MediaHost.settle(2500);
		assertEquals("B", player.getCurTrack().getTrackName());

		// assertSame shows the second wake reshows the same dialog object rather than a new one.
		assertSame(dlg, wake());
		dlg.findViewById(R.id.voice_close).performClick();
		VoiceRig.run(500);
		assertFalse(dlg.isShowing());
	}

	/** Says the wake word; the player's dialog opens and shows recording. */
	static Dialog wake() {
		// Each wake gives the rig 3000 of run time and then takes whatever dialog was shown last.
		// The test fails if that dialog is not a showing ManMachineDlg or if its recording
		// animation is not visible.
		UtteranceSource.say("小度小度");
		VoiceRig.run(3000);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ManMachineDlg && dlg.isShowing());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.anim_recording).getVisibility());
		return dlg;
	}

	/** The system's part: an injected media key reaches the media button receiver the player registered. */
	@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false, minSdk = 34)
	public static class MediaKeys extends ShadowInputManagerGlobal {
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			final Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) event);
			new Handler(Looper.getMainLooper()).post(() -> new MediaButtonReceiver().onReceive(MediaHost.app, key));
			return true;
		}
	}
}
