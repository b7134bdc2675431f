/*
 * Picks the second song in the browser and checks the playback screen that opens for it. The test
 * covers the title, artist and album views, the total and elapsed time, the seek bar's range and
 * progress, a button's starting state and the album art. Beta's 215000 ms duration comes from the
 * shadows registered by song. Its album art comes from the real MP3 that albumArt writes over the
 * file, so both sources feed the same screen.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.view.activity.MediaBrowserActivity;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.view.widget.TristateButton;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
	@Test
	public void pickedTrackPlaysWithItsInfoTimesAndAlbumArt() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a.mp3", "Alpha", "Ann", "Amber", 100000);
		String beta = MediaHost.song(usb, "b.mp3", "Beta", "Bob", "Blue", 215000);
		// Only Beta gets album art; Alpha keeps its 64 zero bytes.
		MediaHost.albumArt(beta, 40, 30);
		MediaHost.start();
		MediaHost.settle(3000);

		MediaBrowserActivity browser = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		MediaHost.settle(300);
		// Position 1 of the sorted track list [Alpha, Beta] is Beta.
		MusicBrowseTest.list(browser).performItemClick(null, 1, 1);
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(MusicPlaybackActivity.class.getName(), intent.getComponent().getClassName());
		MusicPlaybackActivity player = Robolectric.buildActivity(MusicPlaybackActivity.class, intent).setup().get();
		// 3.5 s of fake time lets playback move past the three seconds checked on the bar below.
		MediaHost.settle(3500);

		View root = player.getWindow().getDecorView();
		assertEquals("Beta", text(root, "100104"));
		assertEquals("Bob", text(root, "100105"));
		assertEquals("Blue", text(root, "100103"));
		// 215000 ms is 215 s, shown as minutes and seconds: 3:35.
		assertEquals("3:35", text(root, "12010c"));
		assertTrue(!text(root, "12010b").equals("0:00"));
		SeekBar bar = (SeekBar) root.findViewWithTag("40010d");
		// The bar's range is the track length in milliseconds.
		assertEquals(215000, bar.getMax());
		assertTrue(bar.getProgress() >= 3000);
		assertEquals(0, ((TristateButton) root.findViewWithTag("210109")).getState());
		ImageView album = player.findViewById(R.id.im_Album);
		assertEquals(30, ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth());
	}

	static String text(View root, String tag) {
		return ((TextView) root.findViewWithTag(tag)).getText().toString();
	}
}
