package cn.obtezo.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.mediaplayer.module.MusicPlayerModule;
import cn.obtezo.mediaplayer.service.MusicPlayerService;

@RunWith(RobolectricTestRunner.class)
public class MusicStartTest {
	@Test
	public void shortcutStartsServiceAndResumesRememberedTrack() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		MediaHost.app = (cn.obtezo.carassist.HostApplication) ctx;
		File usb = MediaHost.volume("udisk");
		MediaHost.song(usb, "a/one.mp3", "One", "Ann", "First", 200000);
		String two = MediaHost.song(usb, "a/two.mp3", "Two", "Bob", "Second", 180000);
		// what the last run left: the track, its list and position
		ctx.getSharedPreferences("music", Context.MODE_PRIVATE).edit()
				.putString("cur_track_path", two).putString("memory_list_tab", "TRACK_ALL_LIST@@@null")
				.putInt("seek", 42000).commit();

		MediaHost.start();
		MediaHost.settle(5000);

		MusicPlayerService service = MediaHost.app.running(MusicPlayerService.class);
		assertNotNull(service);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		MusicPlayerModule player = MusicPlayerModule.getInstance();
		assertEquals(two, player.getCurTrack().getFilePath());
		assertTrue(player.isPlaying());
		assertTrue(player.getPosition() >= 42000);
	}
}
