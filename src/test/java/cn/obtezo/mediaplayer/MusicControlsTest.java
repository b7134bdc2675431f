package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;

@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest {
	@Test
	public void mediaKeyPressActsOnce() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a.mp3", "A", "X", "Y", 100000);
		MediaHost.song(usb, "b.mp3", "B", "X", "Y", 100000);
		MediaHost.song(usb, "c.mp3", "C", "X", "Y", 100000);
		MediaHost.start();
		MediaHost.settle(3000); // a fresh library starts playing its first track
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		assertEquals("A", player.getCurTrack().getTrackName());

		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		MediaHost.settle(2500);
		assertEquals("B", player.getCurTrack().getTrackName());
		assertTrue(player.isPlaying());

		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		MediaHost.settle(500);
		assertFalse(player.isPlaying());
	}

	static void press(int code) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			new MediaButtonReceiver().onReceive(MediaHost.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		}
	}
}
