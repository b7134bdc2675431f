/*
 * Checks the frames the app sends to the car and how it acts on the car's replies, over a CarLink
 * connection. Changing pages sends a page-sync frame. The lock button first reports no support;
 * after the car's support frame, it opens a password panel whose six keys produce a lock frame,
 * and the car's result frame shows success. Finally, a HUD setting key sends its frame. page and
 * click idle the main looper, so posted work runs before the next step is checked.
 */
package cn.obtezo.model.carsystem;

import static cn.obtezo.communication.bluetooth.CarLink.until;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.Screens;
import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class HudControlTest {

	/**
	 * Jumps to the page, runs the main looper, and returns the newly started activity or, if none
	 * started, the activity already shown.
	 */
	static Activity page(Activity shown, int pageId) {
		ViewModel.getIns().jumpPage(pageId);
		ShadowLooper.idleMainLooper();
		Activity a = Screens.started();
		return a != null ? a : shown;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String hint(Activity a) {
		return ((TextView) a.findViewById(R.id.car_control_hint)).getText().toString();
	}

	/** Page sync on page changes; car control through the password panel; a HUD setting key. */
	@Test
	public void pageSyncControlAndHudSettings() throws Exception {
		CarLink car = CarLink.connect();
		CarModel.getInstance().setFirstEnter(false);
		Activity a = Screens.open(3);
		car.expect("30 04 00");	// meter
		a = page(a, 1);
		car.expect("30 04 01");	// car condition

		Activity ctl = page(a, 4);
		click(ctl, R.id.car_lock);
		// Before the car has reported control support, a lock press only gives the no-support
		// hint.
		until(() -> hint(ctl).equals("车辆不支持控制"));
		car.feed("34 11 01");	// the car supports control
		until(() -> CarModel.getInstance().controlModule.isCarControlSupport());
		click(ctl, R.id.car_lock);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog panel = ShadowDialog.getLatestDialog();
		// The keys are clicked in order, and that order is the order of the digits in the expected
		// lock frame.
		for (int key : new int[] { R.id.psw_key1, R.id.psw_key2, R.id.psw_key3, R.id.psw_key4, R.id.psw_key5,
				R.id.psw_key6 }) {
			panel.findViewById(key).performClick();
		}
		car.expect("34 01 03 31 32 33 34 35 36");	// lock with 123456
		car.feed("34 12 03 00");
		until(() -> hint(ctl).equals("锁车成功"));

		Activity hud = page(ctl, 12);
		click(hud, R.id.hud_set_inc);
		assertTrue(car.sent("34 10 03"));
	}
}
