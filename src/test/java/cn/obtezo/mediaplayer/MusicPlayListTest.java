/*
 * Checks the play list's order logic with six songs, two of which fail in different ways through
 * the player shadow. B throws IOException as soon as it is set as the data source, and E starts
 * playing, then reports an error 500 ms in. Each click settles 100 ms, and assertPlaying waits a
 * further 2500 ms before checking the track and play state, so skips caused by failures have time
 * to finish. The latest toast text shows which failure path ran.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.view.widget.TristateButton;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayListTest {
	/** Tracks that fail to open or to play are skipped with a toast; shuffle on and off keeps the place in the list; previous at the start wraps to the end; shuffle and repeat-one exclude each other. */
	@Test
	public void failingTracksSkippedShuffleKeepsPlacePrevWraps() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a.mp3", "A", "X", "Y", 100000);
		String b = MediaHost.song(usb, "b.mp3", "B", "X", "Y", 100000);
		MediaHost.song(usb, "c.mp3", "C", "X", "Y", 100000);
		MediaHost.song(usb, "d.mp3", "D", "X", "Y", 100000);
		String e = MediaHost.song(usb, "e.mp3", "E", "X", "Y", 100000);
		MediaHost.song(usb, "f.mp3", "F", "X", "Y", 100000);
		// Registered for B's path, so setting B as the data source throws.
		ShadowMediaPlayer.addException(DataSource.toDataSource(b), new IOException("unreadable"));
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(100000, 0);
		// The error fires 500 ms into playback, after E has started, and the player receives
		// MEDIA_ERROR_UNSUPPORTED.
		broken.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNSUPPORTED, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e), broken);
		MediaHost.start();
		MediaHost.settle(3000);
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		View root = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get().getWindow().getDecorView();
		assertPlaying(player, "A");

		// B cannot be opened: the player says so and goes on to C
		click(root, "next");
		assertPlaying(player, "C");
		// The toast for a track that cannot be opened; E's later failure shows a different one.
		assertEquals("播放器初始化失败", ShadowToast.getTextOfLatestToast());

		// shuffle on and off again: next is still the one after C
		click(root, "200108");
		// The two clicks turn shuffle on and off, so the next track must still follow C in list
		// order.
		click(root, "200108");
		click(root, "next");
		assertPlaying(player, "D");
		// E fails while playing: skipped to F
		click(root, "next");
		// The extra settle covers E starting and then failing 500 ms in.
		MediaHost.settle(2500);
		assertEquals("不支持的文件格式", ShadowToast.getTextOfLatestToast());
		assertPlaying(player, "F");

		click(root, "next");
		// From the last track F, next wraps to A, and prev from A wraps back to F.
		assertPlaying(player, "A");
		click(root, "prev");
		assertPlaying(player, "F");

		// repeat one turns shuffle off, shuffle turns repeat one back to repeat all
		TristateButton repeat = (TristateButton) root.findViewWithTag("21010a");
		View shuffle = root.findViewWithTag("200108");
		// Shuffle is turned on first so the repeat click below has it to turn off.
		click(root, "200108");
		click(root, "21010a");
		assertEquals(1, repeat.getState());
		assertTrue(!shuffle.isSelected());
		click(root, "200108");
		// State 2 is repeat all: turning shuffle on moves repeat one there.
		assertEquals(2, repeat.getState());
		assertTrue(shuffle.isSelected());
	}

	static void click(View root, String tag) {
		root.findViewWithTag(tag).performClick();
		MediaHost.settle(100);
	}

	static void assertPlaying(MusicPlayerModule player, String title) {
		MediaHost.settle(2500);
		assertEquals(title, player.getCurTrack().getTrackName());
		assertTrue(player.isPlaying());
	}
}
