/*
 * Drives the place search screen with different request codes, which decide what a picked result
 * does: route to it (1), set home (5), set the start point (2), or, with 0, show and edit the
 * search history. The helpers type a keyword, let the main looper run the search, and build the
 * list's rows so they can be read and clicked. The second test checks the error toasts for a blank
 * keyword and for an unreadable place file.
 */
package com.amap.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchActivityTest {

	static PoiSearchActivity open(int requestCode) {
		// The request code travels as an int extra named requestCode.
		Intent it = new Intent().putExtra("requestCode", requestCode);
		ActivityController<PoiSearchActivity> c = Robolectric.buildActivity(PoiSearchActivity.class, it).setup();
		return c.get();
	}

	static ListView search(PoiSearchActivity a, String text) {
		((TextView) a.findViewById(R.id.keyword)).setText(text);
		ShadowLooper.idleMainLooper();
		ListView results = a.findViewById(R.id.search_results);
		// populateItems builds the list's child views; without them, row has no child to read.
		shadowOf(results).populateItems();
		return results;
	}

	static String row(ListView list, int pos) {
		return ((TextView) list.getChildAt(pos).findViewById(R.id.result_name)).getText().toString();
	}

	/** Typing lists results, a pick routes there or sets home; the empty field shows history. */
	@Test
	public void searchPickAndHistory() throws Exception {
		ViewMapActivityTest.fixAt(31.2397, 121.4998);
		HostApplication app = HostApplication.started();

		PoiSearchActivity a = open(1);
		ListView results = search(a, "外滩");
		assertEquals("外滩", row(results, 0));
		shadowOf(results).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("外滩", NaviModel.getInstance().getEndPoint().title);
		Intent next;
		do {
			next = shadowOf(app).getNextStartedActivity();
		} while (next != null && !next.getComponent().getClassName().equals(RoutePlanActivity.class.getName()));
		assertTrue(next != null);

		PoiSearchActivity home = open(5);
		shadowOf(search(home, "酒店")).performItemClick(0);
		assertEquals("和平饭店", NaviModel.getInstance().getHomeAddress().title);
		assertTrue(home.isFinishing());

		// history: two used places, newest first; delete one, then clear all
		PoiSearchActivity h = open(0);
		ListView history = h.findViewById(R.id.history_pois);
		shadowOf(history).populateItems();
		// The history holds the two places picked above.
		assertEquals(2, history.getCount());
		// The long-press listener is called directly on row 0, and the positive button of its
		// confirm dialog removes the entry from the list and from NaviModel.
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, history.getCount());
		assertEquals(1, NaviModel.getInstance().getUsedShortPOIs().size());
		h.findViewById(R.id.delete_history_record).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, history.getCount());
		assertEquals(0, NaviModel.getInstance().getUsedShortPOIs().size());

		// a searched place as the start (起点): set, and the route planned again
		shadowOf(search(open(2), "和平饭店")).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("和平饭店", NaviModel.getInstance().getStartPoint().title);
		assertTrue(RoutePlanActivityTest.started(app, RoutePlanActivity.class) != null);
	}

	/** Failure codes: an unreachable server is "网络异常", any other code "搜索错误:code". */
	@Test
	public void searchFailuresAreShown() throws Exception {
		HostApplication.started();
		PoiSearchActivity a = open(0);
		// A blank keyword followed by the search button must end in an error toast carrying a
		// code.
		search(a, "  ");
		a.findViewById(R.id.search).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("搜索错误:"));

		// Pointing the place file at a missing path must show 網络异常 — the property is cleared in
		// finally so it does not outlive this test.
		System.setProperty("amap.poi.file", "/nonexistent/pois.csv");
		try {
			search(a, "外滩");
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("amap.poi.file");
		}
	}
}
