/*
 * Robolectric test of the car control screen. The simulated car reports that control is supported,
 * then the test presses the lock item and enters a password on the PasswordPannel keypad. It
 * checks that the panel closes, that the password is saved under "passwd" in the "hudnavi"
 * preferences, and that the hint shows a command on its way.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.myview.ControlItem;
import cn.obtezo.prototol.codec.ToDeviceCodec;

@RunWith(RobolectricTestRunner.class)
public class CarControlPageTest {

	@Test
	public void commandAsksForTheSixDigitPasswordThenGoesOut() throws Exception {
		HostApplication.started();
		Activity page = Screens.open(4);
		// The frame is built and delivered by CarPagesTest.fromCar.
		CarPagesTest.fromCar(ToDeviceCodec.MSG_ID_CONTROL, ToDeviceCodec.CTRL_SUPPORT, 1);
		// The sleep gives the car model's worker thread time to post its update before the main
		// looper is idled.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		// Index 1 of the compound drawables is the top one; the lock image is there only once
		// support has been reported.
		assertEquals(R.drawable.btn_car_lock,
				shadowOf(((ControlItem) page.findViewById(R.id.car_lock)).getCompoundDrawables()[1]).getCreatedFromResId());

		page.findViewById(R.id.car_lock).performClick();
		ShadowLooper.idleMainLooper();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof PasswordPannel);
		assertTrue(panel.isShowing());
		assertEquals("请输入控制密码", ((TextView) page.findViewById(R.id.car_control_hint)).getText().toString());

		// The expected saved password "123456" shows that the 9 does not survive: the fourth press
		// removes it again, leaving five digits before key 6.
		int[] keys = { R.id.psw_key1, R.id.psw_key2, R.id.psw_key9, R.id.quickautonavi_drawable_padding,
				R.id.psw_key3, R.id.psw_key4, R.id.psw_key5 };
		for (int k : keys) {
			panel.findViewById(k).performClick();
		}
		// The fifth slot is filled and the sixth is empty, so five digits are held.
		assertEquals("*", ((TextView) panel.findViewById(R.id.psw5)).getText().toString());
		assertEquals("", ((TextView) panel.findViewById(R.id.psw6)).getText().toString());
		// The sixth digit completes the password and submits it.
		panel.findViewById(R.id.psw_key6).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(panel.isShowing());
		assertEquals("123456", page.getSharedPreferences("hudnavi", Context.MODE_PRIVATE).getString("passwd", null));
		// The hint ends in "..." once the command has gone out.
		assertTrue(((TextView) page.findViewById(R.id.car_control_hint)).getText().toString().endsWith("..."));
	}
}
