/*
 * Checks a cold start of the music player from the home screen with remembered state. Before
 * anything starts, the "music" shared preferences are given track two, the all-tracks list and a
 * seek of 42000. Clicking the home album icon records a launch intent, and the test builds
 * MusicPlaybackActivity from it by hand because Robolectric only records started activities. The
 * test then expects the player service to run in the foreground, track two to play from at least
 * the saved seek, and a player screen to show that track's cover turning. Finally, the back tag
 * opens a new home screen whose music row names the playing song.
 */
package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

@RunWith(RobolectricTestRunner.class)
public class MusicStartTest {
	/** The home row's cover icon, as the first music action, starts the player on the remembered track. */
	@Test
	public void coverIconStartsServiceAndResumesRememberedTrackWithItsCover() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MediaHost.app = (HostApplication) ctx;
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a/one.mp3", "One", "Ann", "First", 200000);
		String two = MediaHost.song(usb, "a/two.mp3", "Two", "Bob", "Second", 180000);
		// Only track two gets album art, so a cover on screen also shows that the resumed track is
		// two and not one.
		MediaHost.albumArt(two, 40, 30);
		// what the last run left: the track, its list and position
		ctx.getSharedPreferences("music", Context.MODE_PRIVATE).edit()
				.putString("cur_track_path", two).putString("memory_list_tab", "TRACK_ALL_LIST@@@null")
				.putInt("seek", 42000).commit();

		// Called before MainActivity is built here; the same order appears in the car tests.
		HostApplication.started();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.home_music_album).performClick();
		// This returns the intent the click recorded, or null if the click started no activity, in
		// which case the build below has no launch intent.
		Intent launch = shadowOf(MediaHost.app).getNextStartedActivity();
		// This first screen comes up from the launch intent and gets 5 s to settle; a second
		// screen is built later for the cover check.
		MusicPlaybackActivity screen = Robolectric.buildActivity(MusicPlaybackActivity.class, launch).setup().get();
		MediaHost.settle(5000);

		MusicPlayerService service = MediaHost.app.running(MusicPlayerService.class);
		assertNotNull(service);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		assertEquals(two, player.getCurTrack().getFilePath());
		assertTrue(player.isPlaying());
		// The check uses >= because playback runs on past the 42000 seek during the settle time.
		assertTrue(player.getPosition() >= 42000);

		// a player screen opened on the resumed song shows its cover, spinning
		screen = Robolectric.buildActivity(MusicPlaybackActivity.class, launch).setup().get();
		MediaHost.settle(1000);
		ImageView album = screen.findViewById(R.id.im_Album);
		// The width of 30 ties the shown bitmap to the albumArt(two, 40, 30) call above.
		assertEquals(30, ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth());
		// A rotation above zero shows the cover animation has already moved.
		assertTrue(album.getRotation() > 0);

		// 返回 starts a new home screen, whose music row names the song that plays
		screen.getWindow().getDecorView().findViewWithTag("back").performClick();
		Intent back = shadowOf(screen).getNextStartedActivity();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		MediaHost.settle(100);
		// homeText is expected to read the home music row as title and artist joined by "|".
		assertEquals("Two|Bob", MusicControlsTest.homeText(again));
	}
}
