/*
 * Drives the route-lines screen end to end under Robolectric: the 返程 button before and after a
 * location fix, the car settings screen writing type and plate back into Settings, the home
 * shortcut first opening a place search and then planning a route there, and the saved history of
 * planned lines. Each screen is built from the intent the previous one launched, fetched with
 * RoutePlanActivityTest.started, so the steps must run in this order and share the NaviModel and
 * AppModel singletons.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;

@RunWith(RobolectricTestRunner.class)
public class RouteLinesActivityTest {

	/** 返程 before and after the first fix, car plate and type, home shortcut (set, then go), saved route lines. */
	@Test
	public void platesHomeShortcutAndSavedLines() throws Exception {
		// The application is started first because started() reads the launched intents from this
		// application's shadow.
		HostApplication app = HostApplication.started();
		// before the first fix: a place is chosen, and 返程 waits for the position
		shadowOf(PoiSearchActivityTest.search(PoiSearchActivityTest.open(1), "虹桥")).performItemClick(0);
		ViewMapActivity map = Robolectric.buildActivity(ViewMapActivity.class).setup().get();
		map.findViewById(R.id.go_there).performClick();
		ActivityController<RouteLinesActivity> lc = Robolectric.buildActivity(RouteLinesActivity.class,
				RoutePlanActivityTest.started(app, RouteLinesActivity.class)).setup();
		RouteLinesActivity lines = lc.get();
		// With no plate saved, the car-number field shows the 车辆设置 prompt; the check after the car
		// settings screen closes shows the saved plate replacing it.
		assertEquals("车辆设置", RoutePlanActivityTest.text(lines, R.id.routeline_carnumber));
		// Clearing old toasts makes the polling below wait for the toast this click causes, not
		// one left by an earlier step.
		ShadowToast.reset();
		lines.findViewById(R.id.return_trip).performClick();
		// Polls for at most 100 × 20 ms = 2 s and stops as soon as any toast exists.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) Thread.sleep(20); // the car model's thread
		assertEquals("尚未定位成功，请稍等", ShadowToast.getTextOfLatestToast());
		// with a fix, 返程 swaps the two and plans
		ViewMapActivityTest.fixAt(31.2397, 121.4998);
		// Idling 2.5 s of main-looper time lets the repeating location report pick up the fix just
		// set before 返程 is pressed again.
		ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
		lines.findViewById(R.id.return_trip).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("上海虹桥站", NaviModel.getInstance().getStartPoint().title);
		assertTrue(NaviModel.getInstance().getEndPoint().isCurrentPosition);
		assertTrue(RoutePlanActivityTest.started(app, RoutePlanActivity.class) != null);
		// A second press swaps the two points back, so my position is the start again.
		lines.findViewById(R.id.return_trip).performClick();
		assertTrue(NaviModel.getInstance().getStartPoint().isCurrentPosition);

		lines.findViewById(R.id.map_lines_carinfo_set).performClick();
		CarInfoSetActivity car = Robolectric.buildActivity(CarInfoSetActivity.class,
				RoutePlanActivityTest.started(app, CarInfoSetActivity.class)).setup().get();
		car.findViewById(R.id.cartype_truck).performClick();
		car.findViewById(R.id.selected_cityname).performClick();
		// The saved plate is this button's province text followed by the typed number, as the
		// check below expects.
		car.findViewById(R.id.short_cityname_8).performClick();
		((TextView) car.findViewById(R.id.edit_car_number)).setText("A12345");
		car.findViewById(R.id.finish_carnumber).performClick();
		Settings s = AppModel.getInstance().getSettings();
		assertEquals("1", s.mCarType);
		assertEquals(RoutePlanActivityTest.text(car, R.id.short_cityname_8) + "A12345", s.mCarNumber);
		assertTrue(car.isFinishing());
		// Pausing and resuming makes the lines screen show the plate the settings screen just
		// saved.
		lc.pause().resume();
		assertEquals(s.mCarNumber, RoutePlanActivityTest.text(lines, R.id.routeline_carnumber));

		// home unset: the shortcut opens the search for it
		lines.findViewById(R.id.map_set_home_address).performClick();
		PoiSearchActivity search = Robolectric.buildActivity(PoiSearchActivity.class,
				RoutePlanActivityTest.started(app, PoiSearchActivity.class)).setup().get();
		shadowOf(PoiSearchActivityTest.search(search, "和平饭店")).performItemClick(0);
		// The same pause and resume brings the chosen home place into the home shortcut.
		lc.pause().resume();
		assertEquals("和平饭店", RoutePlanActivityTest.text(lines, R.id.map_home_address));
		// home set: the shortcut routes there and the line is saved
		lines.findViewById(R.id.map_set_home_address).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(RoutePlanActivityTest.started(app, RoutePlanActivity.class) != null);
		assertEquals("和平饭店", NaviModel.getInstance().getEndPoint().title);

		// A fresh instance shows the last saved line: start at my position, end at home.
		RouteLinesActivity again = Robolectric.buildActivity(RouteLinesActivity.class).setup().get();
		assertEquals("我的位置", RoutePlanActivityTest.text(again, R.id.start_point));
		assertEquals("和平饭店", RoutePlanActivityTest.text(again, R.id.set_end_point));
		ListView history = again.findViewById(R.id.history_lines);
		// populateItems lays out the rows so getChildAt returns views for every position.
		shadowOf(history).populateItems();
		assertEquals(3, history.getCount()); // the two 返程 plans, then home
		// Row 2 is the home plan, the last one saved, which started from my position.
		assertEquals("我的位置", ((TextView) history.getChildAt(2).findViewById(R.id.result_name)).getText().toString());
		assertEquals("和平饭店", ((TextView) history.getChildAt(2).findViewById(R.id.result_address)).getText().toString());
	}
}
