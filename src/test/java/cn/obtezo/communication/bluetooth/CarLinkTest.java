/*
 * Checks the link from the app's side. The home screen is built before the service connects, then
 * frames are checked in both directions through CarLink. A request from the car must be answered,
 * and a restart frame from the HUD must resend init and turn on HUD voice.
 */
package cn.obtezo.communication.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.AsrSender;

@RunWith(RobolectricTestRunner.class)
public class CarLinkTest {

	/** The service links up, the home screen shows it, the first frames go out, a car frame reaches its model. */
	@Test
	public void serviceLinksUpAndRoutesFrames() throws Exception {
		CarLink car = CarLink.inRange();
		// Built before linkUp, so the screen is already up when the connection happens and has to
		// update its status text.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		car.linkUp();
		car.expect("30 02");	// app init OK
		// Idles the main looper so posted UI work runs before the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("已连接", ((TextView) home.findViewById(R.id.home_bt_status_text)).getText().toString());

		// the car asks for the phone state: routed to PhoneModel, which answers
		car.feed("35 11");
		car.expect("35 10 00");

		// the HUD restarts and tells it shows the voice pages: init and time again, HUD voice on
		car.take();
		car.feed("30 11 01");
		car.expect("30 02");
		assertTrue(AsrSender.supportHUDAsr);
	}
}
