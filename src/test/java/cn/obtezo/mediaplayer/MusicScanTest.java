/*
 * Checks that scanning a mounted volume fills the media library, and that a second scan drops
 * files that have gone and picks up new ones. Each scan is started from the view tagged 210301
 * while the test holds the DataModule class lock, which parks the "Media Scanner Worker" thread so
 * the scanning indicators can be checked mid-scan. Releasing the lock and settling lets the scan
 * finish before the library and the browser list are checked.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.module.DataModule;
import cn.obtezo.mediaplayer.view.activity.MediaBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicScanTest {
	@Test
	public void scanFillsLibraryFromMountedVolumeAndDropsVanishedFiles() throws Exception {
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		MediaHost.start();
		MediaHost.settle(3000);
		// This browser is opened while no song exists and is used only to reach the scan control.
		MediaBrowserActivity empty = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		MediaHost.settle(500);
		String hello = MediaHost.song(usb, "cn/hello.mp3", "你好", "王菲", "天空", 215000);
		String gone = MediaHost.song(usb, "en/gone.mp3", "Gone", "Ann", "First", 100000);
		// This song sits under a dot-named folder; the list later counts 2 rows, not 3.
		MediaHost.song(usb, ".hidden/skip.mp3", "Skip", "X", "Y", 1000);
		synchronized (DataModule.class) { // holds the scan at its first file: the library is still empty
			empty.getWindow().getDecorView().findViewWithTag("210301").performClick();
			// A BLOCKED worker is waiting for a monitor, which here is the class lock held by this
			// block, so the scan has started but cannot go on.
			Thread scanner = thread("Media Scanner Worker");
			while (scanner.getState() != Thread.State.BLOCKED) Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			// A browser opened mid-scan must show layout_scanning. Its list worker and the main
			// looper are idled so that its setup has run before the check.
			MediaBrowserActivity opened = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
			shadowOf(((HandlerThread) thread("BrowserListWorker")).getLooper()).idle();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, opened.getWindow().getDecorView().findViewWithTag("layout_scanning").getVisibility());
		}
		MediaHost.settle(3000);

		Track t = DataModule.getInstance().getTrackByPath(hello);
		// The tags read back as written, and the duration written as 215000 reads back as 215.
		assertEquals("你好|王菲|天空|215", t.getTrackName() + "|" + t.getArtistName() + "|" + t.getAlbumName() + "|" + t.getDuration());
		// The full pinyin of the title comes first, then initials: 你好 gives nihao and nh, 王菲 gives
		// wf, and 天空 gives tk.
		assertEquals("nihao nh wf tk", t.getPinyinName() + " " + t.getPinyinName_simple() + " "
				+ t.getPinyinName_artist() + " " + t.getPinyinName_album());

		MediaBrowserActivity browser = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		MediaHost.settle(500);
		ListView list = (ListView) browser.getWindow().getDecorView().findViewWithTag("list");
		assertEquals(2, list.getAdapter().getCount());
		// This view is kept so the same view can be checked while the second scan is held and
		// again after it ends.
		View scanning = browser.getWindow().getDecorView().findViewWithTag("layout_scanning_top");

		// Between the scans one file vanishes and one appears, so the count should stay at 2.
		new File(gone).delete();
		String added = MediaHost.song(usb, "en/new.mp3", "New", "Bob", "Second", 90000);
		synchronized (DataModule.class) { // holds the scan at its first file
			browser.getWindow().getDecorView().findViewWithTag("210301").performClick();
			Thread scanner = thread("Media Scanner Worker");
			while (scanner.getState() != Thread.State.BLOCKED) Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertEquals(View.VISIBLE, scanning.getVisibility());
		}
		MediaHost.settle(1000);
		assertEquals(View.GONE, scanning.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The vanished path still returns a Track, but its file path is null.
		assertNull(DataModule.getInstance().getTrackByPath(gone).getFilePath());
		assertEquals("New", DataModule.getInstance().getTrackByPath(added).getTrackName());
	}

	/**
	 * Returns the first live thread with that name, or fails with the name as the message if none
	 * is running.
	 */
	static Thread thread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name)) return t;
		}
		throw new AssertionError(name);
	}
}
