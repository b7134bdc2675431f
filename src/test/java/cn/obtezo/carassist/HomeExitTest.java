/*
 * Robolectric test of leaving the app from MainActivity with two back presses. The first press
 * only shows a toast. The second finishes the screen, stops CarAssistService and calls
 * System.exit(1), which a temporary SecurityManager turns into an exception the test can catch.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import cn.obtezo.model.carassist.CarAssistService;

/** Own class: the exit tears down the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {

	/**
	 * A down event and an up event together make one press of the back key.
	 */
	private static void back(MainActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backTwiceExits() throws Exception {
		HostApplication app = HostApplication.started();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(home);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// After the first press the screen and the service are still there.
		assertTrue(!home.isFinishing());
		assertNotNull(app.running(CarAssistService.class));

		// System.exit would end the test JVM: it is stopped here, after every step before it ran
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check is let through, so only the exit is stopped.
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkPermission(Permission perm, Object context) { }
			// The message carries the exit status, which the catch below checks is 1.
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			back(home);
			// Reaching this line means the second press did not try to exit.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			// The default is restored even on failure, so later tests can still exit normally.
			System.setSecurityManager(null);
		}
		// Finishing and stopping the service happen before the exit call.
		assertTrue(home.isFinishing());
		assertNull(app.running(CarAssistService.class));
		// the process would be gone; Robolectric's teardown calls onTerminate, which unregisters again
		app.mObtezoBroadcastReceiver.initReceiver();
	}
}
