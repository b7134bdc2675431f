/*
 * Tests the route-plan screen and holds helpers the other navigation tests share: started drains
 * the application's queue of launched intents up to one for a given class, text reads a TextView,
 * and route looks up a planned path by its index among NaviModel's route ids. The test plans from
 * the current fix to a searched place with a truck plate, checks the three route tabs, distance,
 * time and step list, re-plans with the high-speed strategy, reverses the trip, opens the route
 * details and finally picks a searched start.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.entity.RouteDetailItem;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;

@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {

	/**
	 * Each call consumes intents from the queue, so intents of other classes ahead of the match
	 * are discarded, and a second call for the same class finds only a later launch; it returns
	 * null when the queue runs out.
	 */
	static Intent started(Application app, Class<?> cls) {
		Intent next;
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(cls.getName()));
		return next;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * i is a position in NaviModel's route id array (0 is the first tab); the id at that position
	 * is the key into the navigation singleton's path map.
	 */
	static AMapNaviPath route(int i) {
		AMapNavi navi = AMapNavi.getInstance(HostApplication.getInstance());
		return navi.getNaviPaths().get(NaviModel.getInstance().getRouteIds()[i]);
	}

	/** Routes from my position to a picked place with strategy and truck plate; compare, re-plan, return trip, steps, searched start. */
	@Test
	public void routesAreComparedReplannedAndReversed() throws Exception {
		// The fix is set before the application starts, so the first location report already
		// places the device.
		ViewMapActivityTest.fixAt(31.2397, 121.4998);
		HostApplication app = HostApplication.started();
		Settings settings = AppModel.getInstance().getSettings();
		// The plate and the truck type are set before planning so the routes are planned for a
		// truck.
		settings.mCarNumber = "沪A12345";
		settings.mCarType = "1";

		PoiSearchActivity search = PoiSearchActivityTest.open(1);
		shadowOf(PoiSearchActivityTest.search(search, "虹桥")).performItemClick(0);
		ShadowLooper.idleMainLooper();
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, started(app, RoutePlanActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals("我的位置", text(plan, R.id.start_point));
		assertEquals("上海虹桥站", text(plan, R.id.set_end_point));
		assertEquals(3, NaviModel.getInstance().getRouteIds().length);
		for (int id : new int[]{R.id.route1, R.id.route2, R.id.route3})
			assertEquals(View.VISIBLE, plan.findViewById(id).getVisibility());
		AMapNaviPath first = route(0);
		// The length in metres is truncated to whole 100 m and shown in km: 12345 m gives 12345 /
		// 100 = 123, then 123 / 10.0 = 12.3, so "12.3公里".
		assertEquals((int) (first.getAllLength() / 100) / 10.0 + "公里", text(plan, R.id.route1_distance));
		// a truck at the default strategy: 36 km/h
		assertEquals(Math.round(first.getAllLength() / 10.0), first.getAllTime());
		// Minutes are truncated: 1235 s shows as 1235 / 60 = 20, "20分钟".
		assertEquals(first.getAllTime() / 60 + "分钟", text(plan, R.id.route1_time));
		ListView steps = plan.findViewById(R.id.search_results);
		assertEquals(first.getGuideList().size(), steps.getCount());

		// The first tab's time is kept so the check after the strategy change proves that the
		// routes were planned again.
		String before = text(plan, R.id.route1_time);
		plan.findViewById(R.id.map_strategy).performClick();
		plan.findViewById(R.id.strategy_highspeed).performClick();
		plan.findViewById(R.id.map_strategy_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, settings.mHighSpeed);
		assertNotEquals(before, text(plan, R.id.route1_time));
		// After re-planning, the label follows the new first route, not a cached value.
		assertEquals(route(0).getAllTime() / 60 + "分钟", text(plan, R.id.route1_time));

		plan.findViewById(R.id.map_return_trip).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("上海虹桥站", NaviModel.getInstance().getStartPoint().title);
		assertTrue(NaviModel.getInstance().getEndPoint().isCurrentPosition);
		// The last step of the reversed route ends at the fix latitude within 1e-6, which shows
		// the end really is the current position.
		assertEquals(31.2397, route(0).getSteps().get(route(0).getSteps().size() - 1).getTo().getLatitude(), 1e-6);
		assertEquals("上海虹桥站", text(plan, R.id.start_point));
		assertEquals("我的位置", text(plan, R.id.set_end_point));
		// the step list is the new route's
		AMapNaviPath back = route(NaviModel.getInstance().getSelectedRouteIndex());
		assertEquals(back.getGuideList().get(1).getName(), ((RouteDetailItem) steps.getItemAtPosition(1)).getRouteName());

		// route detail: the steps of the selected route, start and end labelled
		cn.obtezo.viewmodel.ViewModel.getIns().jumpPageInUIThread(55);
		ShadowLooper.idleMainLooper();
		RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, started(app, RouteDetailActivity.class)).setup().get();
		ListView list = detail.findViewById(R.id.search_results);
		shadowOf(list).populateItems();
		assertEquals(route(0).getGuideList().size(), list.getCount());
		// The first row is labelled as the start and the last one as the destination, whatever the
		// route's step names are.
		assertEquals("从这里出发", ((TextView) list.getChildAt(0).findViewById(R.id.road_info)).getText().toString());
		assertEquals("到达终点", ((TextView) list.getChildAt(list.getCount() - 1).findViewById(R.id.road_info)).getText().toString());

		// a searched start: the plan names it
		plan.findViewById(R.id.start_point).performClick();
		PoiSearchActivity start = Robolectric.buildActivity(PoiSearchActivity.class, started(app, PoiSearchActivity.class)).setup().get();
		shadowOf(PoiSearchActivityTest.search(start, "和平饭店")).performItemClick(0);
		ShadowLooper.idleMainLooper();
		plan = Robolectric.buildActivity(RoutePlanActivity.class, started(app, RoutePlanActivity.class)).setup().get();
		assertEquals("和平饭店", text(plan, R.id.start_point));
	}
}
