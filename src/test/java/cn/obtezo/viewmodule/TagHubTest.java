/*
 * Starts the music playback activity and checks the tag hub in both directions. A value set by key
 * appears on the view with the matching tag, and clicking a tagged view produces the message
 * module's log line.
 */
package cn.obtezo.viewmodule;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;

/** The music player's tag hub: a stored value reaches the tagged widget, a widget's event the message module. */
@RunWith(RobolectricTestRunner.class)
public class TagHubTest {

	@Test
	public void tagValueReachesWidgetAndWidgetEventReachesMediaMessageModule() throws Exception {
		HostApplication app = HostApplication.started();
		// The other ViewModel, in cn.obtezo.viewmodel, gets a plain activity as its context before
		// the media player is set up.
		cn.obtezo.viewmodel.ViewModel.getIns().setContext(Robolectric.buildActivity(Activity.class).setup().get());
		app.initMediaPlayer();
		ShadowLooper.idleMainLooper();
		Activity player = Robolectric.buildActivity(MusicPlaybackActivity.class).setup().get();

		ViewModel.getInstance().setText(0x10100104, "Song A");
		ShadowLooper.idleMainLooper();
		View root = player.getWindow().getDecorView();
		assertEquals("Song A", ((TextView) root.findViewWithTag("100104")).getText().toString());

		root.findViewWithTag("f00403").performClick();
		ShadowLooper.idleMainLooper();
		boolean reached = false;
		// Success is read from the log, so it depends on the exact opening text of that message.
		for (ShadowLog.LogItem i : ShadowLog.getLogs()) {
			reached |= i.msg != null && i.msg.startsWith("MediaMessageModule tag:f00403");
		}
		assertTrue(reached);
	}
}
