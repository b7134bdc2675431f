/*
 * Plants a last known GPS fix before the app starts, then checks what start-up derived from it:
 * the current position, the start point's title, the city name in NaviModel and in shared
 * preferences, and the place name in AppModel.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.model.carassist.AppModel;

@RunWith(RobolectricTestRunner.class)
public class NaviLocationTest {

	/** The start-up fix stores the position and city and passes the place on. */
	@Test
	public void startUpFixStoresPositionAndCity() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2397);
		fix.setLongitude(121.4998);
		fix.setTime(System.currentTimeMillis());
		// The fix must be in place before HostApplication.started, since start-up is what reads
		// it.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		HostApplication.started();

		NaviModel navi = NaviModel.getInstance();
		assertEquals(31.2397, navi.getCurrentPosition().latitude, 1e-6);
		assertEquals(121.4998, navi.getCurrentPosition().longitude, 1e-6);
		assertEquals("我的位置", navi.getStartPoint().title);
		assertEquals("上海市", navi.getCurCityName());
		assertEquals("上海市", ctx.getSharedPreferences("hudnavi", 0).getString("CityName", ""));
		assertEquals("上海市上海市浦东新区", AppModel.getInstance().mUsePlaceName);
	}
}
