/*
 * Exercises the playback controls against three 100-second songs with the player on fake time. The
 * seek bar is driven through its tracking callbacks, held buttons get raw touch events, and media
 * keys go straight to MediaButtonReceiver. After each step MediaHost.settle lets the player and
 * its workers react, then MusicPlayerModule's current track, position and play state are checked.
 * The home screen's title and artist text are checked after start and again after a track change.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.communication.MediaButtonReceiver;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.view.widget.MySeekBar;
import cn.obtezo.view.widget.TristateButton;

@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest {
	/** The player screen's seek bar, fast-forward/rewind, repeat and shuffle; track ends; media keys; the home screen shows what plays. */
	@Test
	public void screenControlsTrackEndsAndHomeShowsWhatPlays() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		// All three songs last 100 s, so a seek to 99000 ms leaves one second to play.
		MediaHost.song(usb, "a.mp3", "A", "X", "Y", 100000);
		MediaHost.song(usb, "b.mp3", "B", "Z", "Y", 100000);
		MediaHost.song(usb, "c.mp3", "C", "X", "Y", 100000);
		MainActivity home = MediaHost.start(MainActivity.class);
		MediaHost.settle(3000);
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		// Playback is already on A after start, with no user action.
		assertEquals("A|X", homeText(home));

		MusicPlaybackActivity screen = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		MySeekBar bar = (MySeekBar) root.findViewWithTag("40010d");
		// The seek goes through start and stop tracking around setProgress, as a finger drag
		// would.
		bar.onStartTrackingTouch(bar);
		bar.setProgress(60000);
		bar.onStopTrackingTouch(bar);
		MediaHost.settle(100);
		int at = player.getPosition();
		// The ten-second window allows for playback running on after the seek.
		assertTrue(at >= 60000 && at < 70000);

		int held = hold(root.findViewWithTag("31010e"));
		// One held second on 31010e moves playback forward by more than five seconds, faster than
		// real time.
		assertTrue(player.getPosition() > at + 5000);
		assertTrue(player.getPosition() >= held); // the release does not jump back
		at = player.getPosition();
		held = hold(root.findViewWithTag("31010f"));
		assertTrue(player.getPosition() < at - 5000);
		// 31010f moves the position back by over five seconds, and after release it stays within a
		// second of the held position.
		assertTrue(player.getPosition() < held + 1000);

		// repeat all: the end of A moves on to B
		toEnd(bar);
		// In the starting repeat mode, the end of A moves on to B and playback continues.
		assertEquals("B", player.getCurTrack().getTrackName());
		assertTrue(player.isPlaying());
		assertEquals("B|Z", homeText(home));
		// repeat one: B starts again
		TristateButton repeat = (TristateButton) root.findViewWithTag("21010a");
		// The first click on the repeat button gives state 1, repeat one.
		repeat.performClick();
		MediaHost.settle(100);
		assertEquals(1, repeat.getState());
		toEnd(bar);
		assertEquals("B", player.getCurTrack().getTrackName());
		// A position under 90000 ms shows that B started again rather than staying at its end.
		assertTrue(player.isPlaying() && player.getPosition() < 90000);
		// repeat none: B moves on to C, which stops at its end
		repeat.performClick();
		MediaHost.settle(100);
		assertEquals(0, repeat.getState());
		// With state 0, the end of B moves on to C, and the end of C stops playback with C still
		// current.
		toEnd(bar);
		assertEquals("C", player.getCurTrack().getTrackName());
		toEnd(bar);
		assertEquals("C", player.getCurTrack().getTrackName());
		assertFalse(player.isPlaying());

		// repeat all again; a media key press acts once: C wraps round to A
		repeat.performClick();
		// press sends a down and then an up. The single step from C to A shows the pair counts as
		// one next, and that repeat all wraps from the last track to the first.
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		MediaHost.settle(2500);
		assertEquals("A", player.getCurTrack().getTrackName());
		assertTrue(player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		MediaHost.settle(500);
		assertFalse(player.isPlaying());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		MediaHost.settle(500);
		assertTrue(player.isPlaying());

		// shuffle: the next three tracks are the three of the list, once each
		View shuffle = root.findViewWithTag("200108");
		shuffle.performClick();
		MediaHost.settle(100);
		assertTrue(shuffle.isSelected());
		java.util.Set<String> seen = new java.util.HashSet<>();
		// Three next clicks with shuffle on must give three distinct titles, so no track repeats
		// before all three have played.
		for (int i = 0; i < 3; i++) {
			root.findViewWithTag("next").performClick();
			MediaHost.settle(2500);
			seen.add(player.getCurTrack().getTrackName());
		}
		assertEquals(3, seen.size());
	}

	static String homeText(MainActivity home) {
		return ((TextView) home.findViewById(R.id.home_music_title)).getText() + "|"
				+ ((TextView) home.findViewById(R.id.home_music_artist)).getText();
	}

	/** Holds a fast-forward/rewind button down for about one second; gives the position just before the release. */
	static int hold(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		MediaHost.settle(1000);
		int held = MusicPlayerModule.getInstance().getPosition();
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		MediaHost.settle(100);
		return held;
	}

	/** Drags the seek bar to the last second of the track and lets it end. */
	static void toEnd(MySeekBar bar) {
		bar.onStartTrackingTouch(bar);
		// 99000 of a 100000 ms track leaves one second to play; 4000 ms of settle runs well past
		// the end.
		bar.setProgress(99000);
		bar.onStopTrackingTouch(bar);
		MediaHost.settle(4000);
	}

	static void press(int code) {
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			// Each event goes to a new receiver as a standard ACTION_MEDIA_BUTTON intent carrying
			// the KeyEvent in EXTRA_KEY_EVENT, the form the system delivers.
			new MediaButtonReceiver().onReceive(MediaHost.app, new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		}
	}
}
