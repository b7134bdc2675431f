/*
 * Checks the browser's sorting and drill-down. Four songs are written out of order across folders
 * a and b, the player scans them, and each tab of MediaBrowserActivity must list its entries
 * sorted by name. Tabs are found by view tag and the list by the tag "list"; names reads whichever
 * entity type the adapter holds. Picking an artist must start TrackBrowserActivity showing only
 * that artist's tracks.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.entity.Album;
import cn.obtezo.mediaplayer.entity.Artist;
import cn.obtezo.mediaplayer.entity.Folder;
import cn.obtezo.mediaplayer.entity.Track;
import cn.obtezo.mediaplayer.view.activity.MediaBrowserActivity;
import cn.obtezo.mediaplayer.view.activity.TrackBrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicBrowseTest {
	@Test
	public void tabsListArtistsAlbumsFoldersAndTracksSortedAndOneArtistsTracks() throws Exception {
		// Set before volume and song, which need the application; start reassigns it later.
		MediaHost.app = (HostApplication) RuntimeEnvironment.getApplication();
		File usb = MediaHost.volume("udisk");
		// Titles, artists and albums are all out of order relative to the order the files are
		// written, so each sorted assertion proves sorting rather than scan order.
		MediaHost.song(usb, "b/zeta.mp3", "Zeta", "Cat", "Cloud", 1000);
		MediaHost.song(usb, "a/alpha.mp3", "Alpha", "Bob", "Blue", 1000);
		MediaHost.song(usb, "a/mid.mp3", "Mid", "Ann", "Amber", 1000);
		MediaHost.song(usb, "b/beta.mp3", "Beta", "Bob", "Blue", 1000);
		MediaHost.start();
		// Gives the scan three seconds of fake time.
		MediaHost.settle(3000);

		MediaBrowserActivity browser = Robolectric.buildActivity(MediaBrowserActivity.class).setup().get();
		MediaHost.settle(300);
		// Before any tab is clicked, the list holds the tracks.
		assertEquals("[Alpha, Beta, Mid, Zeta]", names(browser));
		// Bob owns two songs but appears once, so the artist tab lists distinct artists; Blue does
		// the same on the album tab.
		assertEquals("[Ann, Bob, Cat]", tab(browser, "800201"));
		assertEquals("[Amber, Blue, Cloud]", tab(browser, "800202"));
		assertEquals("[a, b]", tab(browser, "800203"));
		assertEquals("[Alpha, Beta, Mid, Zeta]", tab(browser, "800204"));

		tab(browser, "800201");
		ListView list = list(browser);
		// Position 1 of the artist list [Ann, Bob, Cat] is Bob.
		list.performItemClick(null, 1, 1); // Bob
		Intent next = shadowOf(browser).getNextStartedActivity();
		assertEquals(TrackBrowserActivity.class.getName(), next.getComponent().getClassName());
		MediaHost.settle(300);
		TrackBrowserActivity tracks = Robolectric.buildActivity(TrackBrowserActivity.class, next).setup().get();
		MediaHost.settle(300);
		// Only Bob's two tracks, Alpha and Beta, in sorted order.
		assertEquals("[Alpha, Beta]", names(tracks));
	}

	static String tab(Activity a, String tag) {
		// Each click is followed by 300 ms of settle so the new list is loaded before it is read.
		a.getWindow().getDecorView().findViewWithTag(tag).performClick();
		MediaHost.settle(300);
		return names(a);
	}

	static ListView list(Activity a) {
		return (ListView) a.getWindow().getDecorView().findViewWithTag("list");
	}

	static String names(Activity a) {
		Adapter ad = list(a).getAdapter();
		List<String> out = new ArrayList<>();
		// A missing adapter yields "[]".
		for (int i = 0; ad != null && i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			// Any item that is not a Track, Artist or Album is cast to Folder, so any other type
			// would throw ClassCastException.
			out.add(o instanceof Track ? ((Track) o).getTrackName() : o instanceof Artist ? ((Artist) o).getName()
					: o instanceof Album ? ((Album) o).getTitle() : ((Folder) o).getName());
		}
		return out.toString();
	}
}
