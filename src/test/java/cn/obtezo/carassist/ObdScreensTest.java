/*
 * Drives the fault-code screens end to end: a code lookup with its description page, fault codes
 * sent as if from the car and then cleared, and the fast-detect list of values read. Screens are
 * opened through the view model's page jumps. Lists are laid out by hand so their adapters can be
 * read row by row.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;

@RunWith(RobolectricTestRunner.class)
public class ObdScreensTest {

	private static ListView list(Activity a, int id) {
		ListView lv = a.findViewById(id);
		// measure(0, 0) passes UNSPECIFIED specs; the fixed layout gives the list a size so its
		// rows can be built.
		lv.measure(0, 0);
		lv.layout(0, 0, 800, 4000);
		return lv;
	}

	private static String row(ListView lv, int i, int textId) {
		// Builds a fresh row view for position i, with no view to recycle, and reads one text from
		// it.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString();
	}

	@Test
	public void faultQuerySearchDescriptionDetectedFaultsAndFastDetect() throws Exception {
		HostApplication.started();
		Activity query = Screens.open(130);
		// Advances virtual time 100 ms so delayed work the screen posted gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = list(query, R.id.obd_search_listview_obd);
		assertTrue(lv.getAdapter().getCount() > 1);

		EditText input = query.findViewById(R.id.obd_search_et_input);
		input.setText("p0101");
		// Only a key-down Enter is sent. The lowercase query still matches, and the row shows the
		// code in capitals.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ShadowLooper.idleMainLooper();
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("P0101", row(lv, 0, R.id.obd_list_item_title));

		lv.getAdapter().getView(0, null, lv).performClick();
		ShadowLooper.idleMainLooper();
		// The row click started the description activity; started() builds it from the recorded
		// intent.
		Activity desc = Screens.started();
		assertTrue(desc instanceof ObtezoUIActivity);
		assertEquals("P0101", ((TextView) desc.findViewById(R.id.obd_discription_title)).getText().toString());
		assertTrue(((TextView) desc.findViewById(R.id.obd_discription_text_english_name)).getText().toString()
				.startsWith("Mass or Volume Air Flow"));

		// the car reports two fault codes: P0101 and C0300
		CarPagesTest.fromCar(ToDeviceCodec.MSG_ID_OBD, ToDeviceCodec.OBD_DTC, 2, 0x01, 0x01, 0x43, 0x00);
		// Gives the car data time to be handled before the main looper is idled.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
		Activity detected = Screens.open(35);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView errs = list(detected, R.id.obd_search_listview_obd);
		assertEquals(2, errs.getAdapter().getCount());
		// Rows keep the order in which the codes were sent, so C0300 is second.
		assertEquals("C0300", row(errs, 1, R.id.obd_list_item_title));
		assertEquals("2", ((TextView) detected.findViewById(R.id.err_detected_count)).getText().toString());
		detected.findViewById(R.id.err_detected_clear_err).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("确认删除故障码"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// fast detect: only the PIDs read, then "show all" lists every known one
		CarPagesTest.fromCar(ToDeviceCodec.MSG_ID_OBD, ToDeviceCodec.OBD_PID, 0x0D, 88);
		Thread.sleep(200);
		Activity fast = Screens.open(17);
		ListView pids = list(fast, R.id.fast_detect_car_listview_pid);
		// Before "show all" is on, only the one PID sent above is listed, with its value and unit.
		assertEquals(1, pids.getAdapter().getCount());
		assertEquals("88km/h", row(pids, 0, R.id.pid_item_value));
		RadioButton all = fast.findViewById(R.id.display_all);
		all.performClick();
		assertTrue(all.isChecked());
		assertEquals(14, pids.getAdapter().getCount());
		// A second tap on the checked button unchecks it, and the list goes back to the read
		// values only.
		all.performClick();
		assertFalse(all.isChecked());
		assertEquals(1, pids.getAdapter().getCount());
		fast.findViewById(R.id.err_query_back).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity.class.getName(),
				shadowOf(fast.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
