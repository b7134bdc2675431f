/*
 * Robolectric tests of the home screen MainActivity at an 800×480 landscape size. They cover the
 * buttons that open the map, the address search and the player, the GPS and Bluetooth status
 * texts, the page indicator, and the floating menu shown while the app is in the background.
 * home() starts the application and stores it in app, so each test calls home() first; click then
 * reads the next started intent from that application.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;

import android.support.v4.view.ViewPager;

import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.communication.bluetooth.SppBluetooth;
import cn.obtezo.entity.ShortPOI;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.myview.ManMachineDlg;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class HomeTest {

	private HostApplication app;

	private ActivityController<MainActivity> home() throws Exception {
		app = HostApplication.started();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private Intent click(MainActivity home, int id) {
		home.findViewById(id).performClick();
		// Idling runs whatever the click posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// This is null when the click started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(MainActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void homeButtonsOpenMapRouteVoiceAndPlayer() throws Exception {
		MainActivity home = home().get();
		assertEquals(ViewMapActivity.class.getName(), click(home, R.id.home_gaode_navi).getComponent().getClassName());

		Intent search = click(home, R.id.home_go_home);
		assertEquals(PoiSearchActivity.class.getName(), search.getComponent().getClassName());
		// Search is opened with request code 5 for home and 6 for the office, so its result can be
		// told apart.
		assertEquals(5, search.getIntExtra("requestCode", 0));
		assertEquals(6, click(home, R.id.home_go_office).getIntExtra("requestCode", 0));

		ShortPOI poi = new ShortPOI();
		poi.title = "家";
		NaviModel.getInstance().setHomeAddress(poi);
		// Once a home address is set, the same button no longer opens search; it makes that same
		// object the end point.
		click(home, R.id.home_go_home);
		assertSame(poi, NaviModel.getInstance().getEndPoint());

		click(home, R.id.home_start_voice);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ManMachineDlg);

		// The player is started by action, not by class.
		assertEquals("cn.obtezo.mediaplayer.LAUNCH", click(home, R.id.home_music_album).getAction());
	}

	@Test
	public void gpsAndBluetoothStatusShow() throws Exception {
		MainActivity home = home().get();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Enabling the provider is not enough: the settings change must be notified so the
		// screen's observer reads the state again.
		app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已开启", text(home, R.id.home_gps_status_text));
		// The colour is compared as a packed ARGB int, alpha included.
		assertEquals(0xff70f310, ((TextView) home.findViewById(R.id.home_gps_status_text)).getCurrentTextColor());

		// The private Bluetooth callback is reached by reflection so that state 1 can be fed in
		// directly.
		Field f = BluetoothModel.class.getDeclaredField("mSppBluetoothCallback");
		f.setAccessible(true);
		((SppBluetooth.SppBluetoothCallback) f.get(BluetoothModel.getInstance())).onBTStateChange(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已连接", text(home, R.id.home_bt_status_text));
	}

	@Test
	public void pageIndicatorFollowsPagesAndHomeKeyGoesToFirstPage() throws Exception {
		MainActivity home = home().get();
		RadioGroup indicator = (RadioGroup) home.findViewById(R.id.page_indicator_container);
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
		// Page index 2 must check the third indicator.
		pager.setCurrentItem(2);
		assertEquals(R.id.page_indicator3, indicator.getCheckedRadioButtonId());

		// The home key returns to page 0 and moves the indicator along with it.
		click(home, R.id.virtual_home);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.id.page_indicator1, indicator.getCheckedRadioButtonId());
	}

	@Test
	public void floatMenuShowsInBackgroundAndBringsHomeBack() throws Exception {
		ActivityController<MainActivity> c = home();
		// Pausing and stopping sends the app to the background, and the idle lets the menu's
		// delayed showing run.
		c.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		View menu = null;
		// The floating menu is the added window that contains float_menu_image.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.float_menu_image) != null) menu = v;
		}
		assertNotNull(menu);
		long t = SystemClock.uptimeMillis();
		// Down and up come at the same time and place, so they make a tap with no movement.
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
