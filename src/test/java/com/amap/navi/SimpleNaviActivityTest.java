/*
 * Checks guidance started from the route-plan screen: startGuidance searches a place, builds the
 * plan screen from its intent, presses the emulated or the real navigation button and builds the
 * guidance screen from the intent that follows. run advances the main looper in 100 ms steps and
 * drains every other live looper between steps, so work handed between threads completes, and
 * spoke scans the speech log. The test checks that HUD frames go out over the car link, that a
 * prompt is spoken, and that both the exit button and the voice command stop guidance and close
 * the screen.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.AsrExecutor;

@RunWith(RobolectricTestRunner.class)
public class SimpleNaviActivityTest {

	/**
	 * The time is rounded up to whole 100 ms steps: run(250) idles three times, 300 ms in all.
	 */
	static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The main looper was already advanced above, and loopers whose threads have ended are
			// skipped.
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
		}
	}

	/**
	 * True if any message logged under the SpeechSynthesizer tag contains the given text.
	 */
	static boolean spoke(String part) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer"))
			if (item.msg.contains(part)) return true;
		return false;
	}

	/**
	 * button is R.id.emulator_navi or R.id.true_navi; both paths plan to the same searched place.
	 */
	static SimpleNaviActivity startGuidance(CarLink car, int button) throws Exception {
		PoiSearchActivity search = PoiSearchActivityTest.open(1);
		shadowOf(PoiSearchActivityTest.search(search, "人民广场")).performItemClick(0);
		ShadowLooper.idleMainLooper();
		RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class,
				RoutePlanActivityTest.started(car.app, RoutePlanActivity.class)).setup().get();
		ShadowLooper.idleMainLooper();
		plan.findViewById(button).performClick();
		Intent it = RoutePlanActivityTest.started(car.app, SimpleNaviActivity.class);
		return Robolectric.buildActivity(SimpleNaviActivity.class, it).setup().get();
	}

	/** Emulated guidance relays step, distance and state to the HUD, speaks prompts, ends on exit. */
	@Test
	public void guidanceReachesHudAndEnds() throws Exception {
		ViewMapActivityTest.fixAt(31.2397, 121.4998);
		CarLink car = CarLink.connect();
		// GPS is switched on in the shadow LocationManager before either guidance mode starts and
		// stays on for the real-guidance part.
		shadowOf((LocationManager) car.app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SimpleNaviActivity navi = startGuidance(car, R.id.emulator_navi);
		run(2000);
		assertTrue(NaviModel.getInstance().isAmapNavigating());
		// The 3B 06 01 frame goes out when guidance begins and 3B 06 00 when it ends, as the check
		// after exit expects.
		car.expect("3B 06 01");
		String hud = car.take();
		assertTrue(hud, hud.contains("FF 55 07 3B 01 "));	// step: icon + distance
		assertTrue(hud, hud.contains("FF 55 06 3B 02 "));	// distance left on the route
		assertTrue(spoke("开始导航"));

		ViewGroup view = navi.findViewById(R.id.simplenavimap);
		// The exit button is found by its label 退出导航 among the guidance view's direct children,
		// each of which is cast to Button.
		for (int i = 0; i < view.getChildCount(); i++)
			if ("退出导航".equals(((Button) view.getChildAt(i)).getText().toString())) view.getChildAt(i).performClick();
		run(200);
		car.expect("3B 06 00");
		assertFalse(NaviModel.getInstance().isAmapNavigating());
		assertTrue(navi.isFinishing());

		// real guidance, ended by voice
		navi = startGuidance(car, R.id.true_navi);
		run(1000);
		assertTrue(NaviModel.getInstance().isAmapNavigating());
		// The voice command path has to end guidance the same way the exit button does.
		AsrExecutor.endNavigating();
		run(200);
		assertFalse(NaviModel.getInstance().isAmapNavigating());
		assertTrue(navi.isFinishing());
	}
}
