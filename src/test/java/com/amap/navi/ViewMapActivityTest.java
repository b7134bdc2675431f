/*
 * Tests the map screen and provides fixAt, which the other tests use to place the device: it sets
 * a GPS last-known location in the shadow LocationManager, where the AMap location stub reads its
 * fixes. The test checks that the camera centres on the fix at zoom 16, then the zoom, traffic and
 * my-position buttons, a long-press that shows the pressed place's name and address, and the
 * go-there button that sets the end point and launches the route-plan screen.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;

@RunWith(RobolectricTestRunner.class)
public class ViewMapActivityTest {

	/**
	 * The fix carries the current time because the location stub picks the newest last known
	 * location across providers, so a fresh time lets this fix win over older ones.
	 */
	static void fixAt(double lat, double lng) {
		Context ctx = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Locate, zoom, traffic, my position, long-press for an address, go there. */
	@Test
	public void mapLocatesPicksPointAndRoutesThere() throws Exception {
		fixAt(31.2397, 121.4998);
		HostApplication app = HostApplication.started();
		ViewMapActivity a = Robolectric.buildActivity(ViewMapActivity.class).setup().get();
		// Idling runs the location report and map callbacks posted on the main looper before the
		// camera is checked.
		ShadowLooper.idleMainLooper();
		MapView mapView = a.findViewById(R.id.map);
		AMap map = mapView.getMap();
		assertEquals(31.2397, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(16, map.getCameraPosition().zoom, 0);

		a.findViewById(R.id.zoom_in).performClick();
		// zoom_in raises the zoom by one level, from 16 to 17.
		assertEquals(17, map.getCameraPosition().zoom, 0);
		a.findViewById(R.id.traffic_enable).performClick();
		assertFalse(map.isTrafficEnabled());
		// Traffic starts enabled here, so one click turns it off and the icon moves to level 1.
		assertEquals(1, ((ImageView) a.findViewById(R.id.traffic_enable)).getDrawable().getLevel());
		a.findViewById(R.id.map_my_position).performClick();
		// The my-position button brings the camera back to the fix at the default zoom of 16.
		assertEquals(16, map.getCameraPosition().zoom, 0);

		// long-press on the Bund
		Point p = map.getProjection().toScreenLocation(new LatLng(31.2400, 121.4903));
		long t = SystemClock.uptimeMillis();
		// Down and up share a position and are 1000 ms apart, with the main looper idled for that
		// second in between, so the press lasts long enough to count as a long press.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, p.x, p.y, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.navi_pad).getVisibility());
		assertEquals("外滩", ((TextView) a.findViewById(R.id.point_poi_name)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.point_poi_address)).getText().toString().contains("中山东一路"));

		a.findViewById(R.id.go_there).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("外滩", NaviModel.getInstance().getEndPoint().title);
		assertEquals("外滩", ((TextView) a.findViewById(R.id.set_end_point)).getText().toString());
		// Other launched intents are skipped until one for the route-plan screen; null would mean
		// it never started.
		Intent next = shadowOf(app).getNextStartedActivity();
		while (next != null && !RoutePlanActivity.class.getName().equals(next.getComponent().getClassName()))
			next = shadowOf(app).getNextStartedActivity();
		assertTrue(next != null);
	}
}
