/*
 * Links the app to the fake HUD and puts a known caller in the phone book. It then drives the
 * telephony call state through ringing, off-hook and idle while the HUD sends two requests.
 * Finally it checks the full ordered list of 0x35 frames the app sent.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;

@RunWith(RobolectricTestRunner.class)
public class PhoneHudTest {

	/** Each call state and the caller's name go out as 35 10 / 35 12; the HUD's 35 11 / 35 13 are answered. */
	@Test
	public void callStateAndCallerNameToTheHud() throws Exception {
		PhoneHost.contacts.add(new String[] { "张三", "13800000001" });
		PhoneHost.providers();
		PhoneHost.carInReach();
		HostApplication app = HostApplication.started();
		PhoneHost.until(() -> BluetoothModel.getInstance().isConnected());
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		String name = "1206" + "00" + "E5BCA0E4B889"; // 张三 in UTF-8

		// The broadcast before ringing yields the first frame, 1000.
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		PhoneHost.run(100);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		PhoneHost.until(() -> PhoneHost.frames(0x35).contains(name));
		PhoneHost.fromHud(0x35, 0x11);
		// The HUD's 35 11 is answered with the ringing state 1001 again as the fourth frame, and
		// its 35 13 with the name frame again as the fifth.
		PhoneHost.until(() -> PhoneHost.frames(0x35).size() == 4);
		PhoneHost.fromHud(0x35, 0x13);
		PhoneHost.until(() -> PhoneHost.frames(0x35).size() == 5);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800000001");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		// Off-hook adds 1003 and idle adds 1000, for seven frames in all; until does not fail, so
		// the assertion below checks the whole sequence.
		PhoneHost.until(() -> PhoneHost.frames(0x35).size() == 7);
		assertEquals(Arrays.asList("1000", "1001", name, "1001", name, "1003", "1000"), PhoneHost.frames(0x35));
	}
}
