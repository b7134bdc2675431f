/*
 * Checks the call log screen against phone data seeded into PhoneHost before the app starts. The
 * contacts screen's tab opens CallLogActivity, rows show type, name and number, and tapping a row
 * or its call button dials. After a call ends, the list reloads with that call on top. row renders
 * one row into text, so each row is compared as a single string.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;

@RunWith(RobolectricTestRunner.class)
public class CallLogScreenTest {

	/**
	 * Renders row i with no view to reuse and joins the type icon's level, the name and the number
	 * with spaces.
	 */
	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		return ((ImageView) v.findViewById(R.id.calllog_type)).getDrawable().getLevel() + " "
				+ ((TextView) v.findViewById(R.id.result_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.result_address)).getText();
	}

	/** The log with its types and unknown names, tapping calls, reloaded after a call. */
	@Test
	public void callLogShowsCallsAndReloadsAfterACall() throws Exception {
		long now = System.currentTimeMillis();
		PhoneHost.contacts.add(new String[] { "张三", "13800000001" });
		// Each call is time, number, type and cached name. The null and the empty name must both
		// show as 未知 below.
		PhoneHost.calls.add(new Object[] { now - 1000, "13800000001", Calls.INCOMING_TYPE, "张三" });
		PhoneHost.calls.add(new Object[] { now - 2000, "10086", Calls.OUTGOING_TYPE, null });
		PhoneHost.calls.add(new Object[] { now - 3000, "13900000002", Calls.MISSED_TYPE, "" });
		PhoneHost.providers();
		HostApplication app = HostApplication.started();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		// The model loads the log in the background, so the tab is clicked only once all three
		// entries are there.
		PhoneHost.until(() -> PhoneModel.getIns(app).getCalllogs().size() == 3);
		contacts.findViewById(R.id.phone_calllog_tab).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLogActivity.class.getName(), open.getComponent().getClassName());
		CallLogActivity screen = Robolectric.buildActivity(CallLogActivity.class, open).setup().get();

		ListView list = screen.findViewById(R.id.phone_calllog_list);
		assertEquals(3, list.getAdapter().getCount());
		// Rows come newest first. Incoming shows level 1, outgoing 0 and missed 2.
		assertEquals("1 张三 13800000001", row(list, 0));
		assertEquals("0 未知 10086", row(list, 1));
		assertEquals("2 未知 13900000002", row(list, 2));
		list.performItemClick(null, 1, 1);
		assertEquals("tel:10086", PhoneHost.nextCall().getDataString());
		list.getAdapter().getView(2, null, list).findViewById(R.id.phone_calllog_call).performClick();
		assertEquals("tel:13900000002", PhoneHost.nextCall().getDataString());

		// a call is made and ends; the phone has logged it
		PhoneHost.calls.add(0, new Object[] { now, "13700000003", Calls.OUTGOING_TYPE, null });
		app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
		PhoneHost.run(100);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13700000003");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		PhoneHost.run(3500);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("0 未知 13700000003", row(list, 0));
		list.performItemClick(null, 0, 0);
		assertEquals("tel:13700000003", PhoneHost.nextCall().getDataString());
	}
}
