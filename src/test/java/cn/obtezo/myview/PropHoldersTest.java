/*
 * Checks, on real screens, that a value set through ViewModel.setViewProperty reaches each kind of
 * custom view. The cases are an image level, a text and a text color on one TextView, a meter
 * angle, a radio check, a control item's text, color and icon, and starting and stopping the scan
 * animation. Values are posted to the main looper, so each batch is followed by idling it before
 * the views are read. jumpPage changes the page inside the same activity, so page stays the one to
 * search.
 */
package cn.obtezo.myview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

/** ViewDefine picks a holder per view id; each applies its kind of value to its view. */
@RunWith(RobolectricTestRunner.class)
public class PropHoldersTest {

	@Test
	public void holdersRenderEachKindOfValue() throws Exception {
		HostApplication.started();
		ViewModel vm = ViewModel.getIns();
		Activity page = Screens.open(1);
		vm.setViewProperty(R.id.car_condition_img_result, 1);
		vm.setViewProperty(R.id.system_cooling_value, "90°C");
		// A String and then an int go to the same id: the text holder sets the text for one and
		// the color for the other, and both remain.
		vm.setViewProperty(R.id.system_cooling_value, 0xffff0000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((MyImageView) page.findViewById(R.id.car_condition_img_result)).getDrawable().getLevel());
		TextView water = page.findViewById(R.id.system_cooling_value);
		assertEquals("90°C", water.getText().toString());
		assertEquals(0xffff0000, water.getCurrentTextColor());

		vm.jumpPage(3);
		vm.setViewProperty(R.id.meter_speed_meter, 60);
		ShadowLooper.idleMainLooper();
		MeterView meter = page.findViewById(R.id.meter_speed_meter);
		// The meter adds INIT_ANGLE to the value, so 60 reads back as 60 + INIT_ANGLE.
		assertEquals(60 + MeterView.INIT_ANGLE, meter.angle);

		vm.jumpPage(5);
		vm.setViewProperty(R.id.keep_screen_on, 1);
		ShadowLooper.idleMainLooper();
		assertTrue(((MyRadioButton) page.findViewById(R.id.keep_screen_on)).isChecked());

		vm.jumpPage(4);
		// 0 on car_lock gives grey text 0xff888888 and the car_lock_g icon, and the String then
		// replaces its text. 1 on car_unlock gives the btn_car_unlock icon.
		vm.setViewProperty(R.id.car_lock, 0);
		vm.setViewProperty(R.id.car_lock, "锁车");
		vm.setViewProperty(R.id.car_unlock, 1);
		ShadowLooper.idleMainLooper();
		ControlItem lock = page.findViewById(R.id.car_lock);
		assertEquals("锁车", lock.getText().toString());
		assertEquals(0xff888888, lock.getCurrentTextColor());
		assertEquals(R.drawable.car_lock_g, shadowOf(lock.getCompoundDrawables()[1]).getCreatedFromResId());
		ControlItem unlock = page.findViewById(R.id.car_unlock);
		assertEquals(R.drawable.btn_car_unlock, shadowOf(unlock.getCompoundDrawables()[1]).getCreatedFromResId());

		// the scan view lives on the fast-detect screen
		Activity detect = Screens.open(17);
		ScanCarView scan = detect.findViewById(R.id.scan_car_view);
		// idling would play the sweep (Robolectric caps its repeats) to its end: run just the updates
		vm.setViewProperty(R.id.scan_car_view, 1);
		vm.setViewProperty(R.id.scan_car_view, 0);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(scan.animator.isStarted());
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(scan.animator.isStarted());
	}
}
