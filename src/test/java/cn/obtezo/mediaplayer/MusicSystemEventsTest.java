/*
 * Drives the music player through system events after MediaHost has started it on a single song.
 * The events are audio focus changes delivered straight to the listener the player registered, ACC
 * off and on broadcasts, the head unit's media-focus broadcast, removal and remount of the volume,
 * and an exit broadcast followed by a relaunch. Each event is followed by MediaHost.settle, so the
 * player's queued work runs before playing state, volume or service is checked. The volume helper
 * reads the player's current volume by reflection.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.util.TrackUtils;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicSystemEventsTest {
	/** Audio focus loss, ducking and gain; ACC off and on; storage removed and mounted; exit. */
	@Test
	public void focusAccStorageAndExit() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		String a = MediaHost.song(usb, "a.mp3", "A", "X", "Y", 100000);
		MediaHost.start();
		MediaHost.settle(3000);
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		// Playback has begun on its own once the host has started and settled, with no key
		// pressed.
		assertTrue(player.isPlaying());
		AudioManager am = (AudioManager) MediaHost.app.getSystemService(Context.AUDIO_SERVICE);
		// The listener comes from the last focus request the player made through AudioManager, so
		// the calls below reach the player as the system's would.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

		// A transient loss pauses playback, and the gain that follows resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		MediaHost.settle(1000);
		assertFalse(player.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		MediaHost.settle(1000);
		assertTrue(player.isPlaying());
		// Ducking keeps playback running but brings the volume to MIN_VOLUME, and the next gain
		// brings it back to 1. Both checks allow 0.06 either way.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		MediaHost.settle(1000);
		assertTrue(player.isPlaying());
		assertEquals(MusicPlayerModule.MIN_VOLUME, volume(), 0.06f);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		MediaHost.settle(1000);
		assertEquals(1f, volume(), 0.06f);
		// A full loss pauses playback, and in this sequence the following gain resumes it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		MediaHost.settle(500);
		assertFalse(player.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		MediaHost.settle(1000);
		assertTrue(player.isPlaying());

		// ACC off pauses playback, and ACC on resumes it.
		MediaHost.app.sendBroadcast(new Intent("com.yecon.action.ACC_OFF"));
		MediaHost.settle(500);
		assertFalse(player.isPlaying());
		MediaHost.app.sendBroadcast(new Intent("com.yecon.action.ACC_ON"));
		MediaHost.settle(1000);
		assertTrue(player.isPlaying());

		// the head unit gives its source to another: nothing here resumes the player until it comes back
		MediaHost.app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_FOCUSED").putExtra("Entered", false));
		MediaHost.settle(500);
		assertFalse(player.isPlaying());
		// An audio focus gain does not resume playback while the head unit holds the source.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		MediaHost.settle(1000);
		assertFalse(player.isPlaying());
		MusicPlaybackActivity playing = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get();
		MediaHost.settle(500);
		playing.getWindow().getDecorView().findViewWithTag("210109").performClick(); // the play key asks for it
		MediaHost.settle(500);
		// The key leaves the player paused and instead sends ACTION_REQUEST_MEDIA_FOCUS, which is
		// found among the app's sent broadcasts.
		assertFalse(player.isPlaying());
		assertTrue(shadowOf(MediaHost.app).getBroadcastIntents().stream()
				.anyMatch(i -> TrackUtils.ACTION_REQUEST_MEDIA_FOCUS.equals(i.getAction())));
		// Playback resumes only when the head unit hands the source back with Entered set to true.
		MediaHost.app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_FOCUSED").putExtra("Entered", true));
		MediaHost.settle(1000);
		assertTrue(player.isPlaying());

		// the stick is pulled: the track goes missing; it comes back: the track plays on
		MediaHost.mount(usb, Environment.MEDIA_REMOVED);
		MediaHost.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
		MediaHost.settle(1000);
		assertFalse(player.isPlaying());
		MusicPlayerService service = MediaHost.app.running(MusicPlayerService.class);
		// This yields null if no foreground notification was ever posted or if the foreground was
		// stopped, and "foreground" otherwise. The assert therefore fails only while the service
		// is still in the foreground after removal.
		assertNull(shadowOf(service).getLastForegroundNotification() == null ? null
				: shadowOf(service).isForegroundStopped() ? null : "foreground");
		MediaHost.mount(usb, Environment.MEDIA_MOUNTED);
		MediaHost.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		MediaHost.settle(3000);
		// After the remount, the player is back on the same file and playing.
		assertEquals(a, player.getCurTrack().getFilePath());
		assertTrue(player.isPlaying());

		// the player exits while the app runs on; the 音乐 tile reopens it on the remembered song, twice
		for (int round = 0; round < 2; round++) {
			MusicPlaybackActivity screen = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get();
			MediaHost.settle(2000);
			// The exit broadcast finishes the open screen, stops playback and leaves no running
			// service.
			MediaHost.app.sendBroadcast(new Intent("cn.obtezo.action.MEDIA_EXIT_PROCESS"));
			MediaHost.settle(500);
			assertTrue(screen.isFinishing());
			assertFalse(player.isPlaying());
			assertNull(MediaHost.app.running(MusicPlayerService.class));
			// The seek position saved on exit; the resumed position must be at least this.
			int at = TrackUtils.restoreLastSeekBarPosition();

			// Relaunching is initMediaPlayer followed by opening the playback screen, which brings
			// the service back on the remembered song. The second round proves this works after an
			// earlier relaunch.
			ObtezoApplication.getInstance().initMediaPlayer();
			screen = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get();
			MediaHost.settle(3000);
			assertNotNull(MediaHost.app.running(MusicPlayerService.class));
			assertEquals(a, player.getCurTrack().getFilePath());
			assertTrue(player.isPlaying());
			assertTrue(player.getPosition() >= at);
			// The play key toggles playback: the first press pauses and the second resumes.
			View play = screen.getWindow().getDecorView().findViewWithTag("210109");
			play.performClick();
			MediaHost.settle(500);
			assertFalse(player.isPlaying());
			play.performClick();
			MediaHost.settle(500);
			assertTrue(player.isPlaying());
		}
	}

	/**
	 * Reads the player singleton's mCurrentVolume field by reflection, made accessible whatever
	 * its declared access.
	 */
	static float volume() throws Exception {
		java.lang.reflect.Field f = MusicPlayerModule.class.getDeclaredField("mCurrentVolume");
		f.setAccessible(true);
		return f.getFloat(MusicPlayerModule.getInstance());
	}
}
