/*
 * Runs with the link up over fake time. CarLink.connect waits out the keep-connected loop, then
 * the test checks the periodic frames and the navigation frames pushed through MessageClient.
 * Finally the car's stream is closed, and after that no heartbeat may appear.
 */
package cn.obtezo.communication.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.MessageClient;

@RunWith(RobolectricTestRunner.class)
public class LinkTimersTest {

	/** Heartbeat, navigating state and time sync while linked; guidance from MessageClient reaches the HUD. */
	@Test
	public void timersAndGuidanceWhileLinked() throws Exception {
		CarLink car = CarLink.connect();
		// LEN 09 counts the ID 30 and eight payload bytes.
		assertTrue(car.sentStart("09 30 03"));	// time sync: 30 03 yy mm dd hh mm ss wd
		car.take();
		car.advance(3);
		car.expect("30 01");	// heartbeat
		car.expect("3B 06 00");	// not navigating

		MessageClient client = car.app.getMsgClient();
		client.onAmapNavigating(true);
		car.expect("3B 06 01");
		client.onStepInfo(2, 350);
		// 350 is 0x15E and goes out as four bytes, low byte first (5E 01 00 00), after the step
		// value 02.
		car.expect("3B 01 02 5E 01 00 00");
		client.onNextRoadName("中山路");
		// Nine payload bytes: the road name in UTF-8, three bytes per character.
		car.expect("3B 07 E4 B8 AD E5 B1 B1 E8 B7 AF");

		// the link is lost: the loops stop
		car.lose();
		car.advance(1);
		// A real-time pause, since advance moves only the fake clock.
		Thread.sleep(300);
		// Discards earlier heartbeats. sent searches everything kept, so without this the
		// assertion below would find an old one.
		car.take();
		car.advance(3);
		assertFalse(car.sent("30 01"));
	}
}
