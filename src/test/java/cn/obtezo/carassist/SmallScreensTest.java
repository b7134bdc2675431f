/*
 * Covers two small screens. The about and contact pages are shown inside the settings host and
 * left again without a new activity. The favourites list takes places from the POI search,
 * navigates to one and deletes one. Results from the search are handed in by the test, and the
 * list is checked against the nav model's favourites.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

	@Test
	public void aboutInTheSettingsHostShowsVersionsAndGoesBackInOnePress() throws Exception {
		HostApplication.started();
		Activity host = Screens.open(6);
		host.findViewById(R.id.setting_about_us).performClick();
		ShadowLooper.idleMainLooper();
		// About is page 8, shown in the same host activity, so the views are searched again on
		// host.
		assertEquals(8, ViewModel.getIns().getCurPage());
		assertTrue(((TextView) host.findViewById(R.id.app_version)).getText().toString().contains("手机APP版本"));
		// what the MCU upgrade model posts once the HUD told its version
		ViewModel.getIns().setViewProperty(R.id.mcu_version, "MCU版本: 20160101");
		ShadowLooper.idleMainLooper();
		assertEquals("MCU版本: 20160101", ((TextView) host.findViewById(R.id.mcu_version)).getText().toString());
		host.findViewById(R.id.page_about_back).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(6, ViewModel.getIns().getCurPage());
		assertNotNull(host.findViewById(R.id.setting_about_us));
		// Back on page 6 in the same activity: it is not finishing, and no activity was started.
		assertFalse(host.isFinishing());
		assertNull(Screens.started());

		ViewModel.getIns().jumpPage(9);
		ShadowLooper.idleMainLooper();
		host.findViewById(R.id.contact_us_back).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(host.findViewById(R.id.setting_about_us));
	}

	@Test
	public void favouritesListNavigateDeleteAndAddThroughPoiSearch() throws Exception {
		HostApplication.started();
		Activity favor = Screens.open(2);
		assertTrue(favor instanceof MyFavorActivity);
		favor.findViewById(R.id.favor_add).performClick();
		Intent search = shadowOf(favor).getNextStartedActivityForResult().intent;
		assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
		// The request code also travels as an extra, read back here as 4.
		assertEquals(4, search.getIntExtra("requestCode", 0));
		for (String name : new String[] { "西湖", "灵隐寺" }) {
			Intent result = new Intent();
			result.putExtra("PoiItem", new PoiItem("id-" + name, new LatLonPoint(30.25, 120.15), name, "杭州"));
			// Result code 0 is also Activity.RESULT_CANCELED, so a pick is added whenever a
			// PoiItem comes back. The case below differs only by having no data.
			shadowOf(favor).receiveResult(search, 0, result);
		}
		// the search closed without a pick (its voice "no"): nothing is added
		shadowOf(favor).receiveResult(search, Activity.RESULT_CANCELED, null);
		ListView lv = favor.findViewById(R.id.favor_pois);
		assertEquals(2, lv.getAdapter().getCount());

		// Item 0 of the options navigates: its place becomes the nav model's end point.
		shadowOf(lv).performItemClick(0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(options).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("西湖", NaviModel.getInstance().getEndPoint().title);

		shadowOf(lv).performItemClick(0);
		// Item 1 deletes the first place, and the one left is also first in the nav model's
		// favourites.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("灵隐寺", NaviModel.getInstance().getMyFavorPOIs().get(0).title);
	}
}
