/*
 * Sets values on the shared ViewModel before any page exists, then opens the car meter page and
 * checks they were applied there. It then switches the same activity to the navigation settings
 * page and clicks a toggle, checking that both the AppModel flag and the button flip.
 */
package cn.obtezo.viewmodel;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.myview.MyRadioButton;

@RunWith(RobolectricTestRunner.class)
public class ViewModelTest {

	@Test
	public void valueSetWhileAwayShowsOnResumeAndClickReachesCarModel() throws Exception {
		HostApplication.started();
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.meter_speed_value, "88");
		vm.setViewVisible(R.id.meter_limit_speed, 2);
		// The values are set while no page shows, and idling lets anything they posted run before
		// the page opens.
		ShadowLooper.idleMainLooper();

		Activity page = Screens.open(PageDefine.PAGE_CAR_METER);
		assertTrue(page instanceof ObtezoUIActivity);
		assertEquals("88", ((TextView) page.findViewById(R.id.meter_speed_value)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.meter_limit_speed).getVisibility());

		// the settings page swaps in place; a toggle's click goes ViewModel -> CarModel -> AppModel
		vm.jumpPage(PageDefine.PAGE_SETTING_NAVI);
		ShadowLooper.idleMainLooper();
		MyRadioButton traffic = page.findViewById(R.id.navi_set_traffic_voice);
		// The flag is read first, so the test holds whichever way it starts.
		boolean before = AppModel.getInstance().isTrafficVoiceOn();
		traffic.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(!before, AppModel.getInstance().isTrafficVoiceOn());
		assertEquals(!before, ((MyRadioButton) page.findViewById(R.id.navi_set_traffic_voice)).isChecked());
	}
}
