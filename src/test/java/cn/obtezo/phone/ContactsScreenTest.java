/*
 * Tests the contacts screen: its list, the dial-pad filter, picking a contact and placing a call.
 * Before each test, phoneBook seeds PhoneHost.contacts with three entries and calls
 * PhoneHost.providers. Each test then builds ContactsActivity, either from the intent that the
 * home screen's phone shortcut starts or directly. The helpers press keys by view id and wait with
 * PhoneHost.until for the adapter's names to match, then assert them so that a timeout reports the
 * actual list.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.myview.MyShortcut;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreenTest {
	/**
	 * Each test sets this before the helpers read or press its views.
	 */
	ContactsActivity screen;

	/** The home screen's "phone" shortcut opens the contacts screen. */
	static Intent fromHomeShortcut(HostApplication app) throws Exception {
		// Reads MainActivity's mShortcuts by reflection and clicks every shortcut whose app info
		// is named phone. Shortcuts with no app info are skipped.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Field f = MainActivity.class.getDeclaredField("mShortcuts");
		f.setAccessible(true);
		SparseArray<?> shortcuts = (SparseArray<?>) f.get(home);
		for (int i = 0; i < shortcuts.size(); i++) {
			MyShortcut s = (MyShortcut) shortcuts.valueAt(i);
			if (s.getAppInfo() != null && "phone".equals(s.getAppInfo().appName)) s.performClick();
		}
		// The click must have started ContactsActivity; its intent is returned so the test builds
		// the screen the way the shortcut does.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Collects the names of every item the adapter holds, in adapter order, not just the rows on
	 * screen.
	 */
	List<String> shown() {
		ListView list = screen.findViewById(R.id.phone_contact_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((Contact) list.getAdapter().getItem(i)).getName());
		return out;
	}

	void keys(int... ids) throws Exception {
		for (int id : ids) screen.findViewById(id).performClick();
	}

	/**
	 * Waits until the list text matches, then asserts, so that a wait which ends without a match
	 * fails showing the actual names.
	 */
	void expect(String want) throws Exception {
		PhoneHost.until(() -> shown().toString().equals(want));
		assertEquals(want, shown().toString());
	}

	@Before
	public void phoneBook() {
		PhoneHost.contacts.clear();
		PhoneHost.contacts.add(new String[] { "张三", "13800000001" });
		PhoneHost.contacts.add(new String[] { "孙丽", "13900000002" });
		// This entry uses its number as its name.
		PhoneHost.contacts.add(new String[] { "10086", "10086" });
		PhoneHost.providers();
	}

	/** List, T9 filter by initials / full pinyin / number, delete and clear, pick, dial. */
	@Test
	public void dialPadFiltersPicksAndDials() throws Exception {
		HostApplication app = HostApplication.started();
		screen = Robolectric.buildActivity(ContactsActivity.class, fromHomeShortcut(app)).setup().get();
		expect("[张三, 孙丽, 10086]");
		View delete = screen.findViewById(R.id.quickautonavi_drawable_padding);

		keys(R.id.d9, R.id.d4, R.id.d2, R.id.d6); // zhan(g)
		expect("[张三]");
		// A long press on the delete view clears the whole number, and the full list returns.
		delete.performLongClick();
		assertEquals("", ((TextView) screen.findViewById(R.id.dial_number)).getText().toString());
		expect("[张三, 孙丽, 10086]");
		keys(R.id.d7, R.id.d5); // s l
		expect("[孙丽]");
		delete.performLongClick();
		// The digits 139 are part of 孙丽's number only.
		keys(R.id.d1, R.id.d3, R.id.d9);
		expect("[孙丽]");
		// A single click removes one digit, so 139 becomes 13, which both mobile numbers start
		// with but 10086 does not.
		delete.performClick();
		assertEquals("13", ((TextView) screen.findViewById(R.id.dial_number)).getText().toString());
		expect("[张三, 孙丽]");

		ListView list = screen.findViewById(R.id.phone_contact_list);
		// Picking position 1, 孙丽, copies that contact's number into the dial field.
		list.performItemClick(null, 1, 1);
		assertEquals(2, list.getCount()); // the pick only moves the highlight: the rows stay valid
		assertEquals("13900000002", ((TextView) screen.findViewById(R.id.dial_number)).getText().toString());

		// The first dial asks for CALL_PHONE with REQUEST_CODE_ASK_CALL_PHONE and places no call
		// until a granted result comes back.
		keys(R.id.phone_dial);
		PhoneHost.run(2000);
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		assertEquals(ContactsActivity.REQUEST_CODE_ASK_CALL_PHONE, asked.requestCode);
		assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
		assertNull(PhoneHost.nextCall());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals("tel:13900000002", PhoneHost.nextCall().getDataString());

		delete.performLongClick();
		keys(R.id.d1, R.id.d0);
		expect("[10086]"); // a contact without a name of its own, in the row 张三 had
		// The row view shows 未知, while the adapter item's name stays 10086.
		assertEquals("未知", ((TextView) list.getChildAt(0).findViewById(R.id.result_name)).getText().toString());
	}

	/** Dial rules: too short a number is not called; a refused permission says so; granted calls at once. */
	@Test
	public void dialNeedsANumberAndThePermission() throws Exception {
		HostApplication app = HostApplication.started();
		// READ_CONTACTS is granted up front, and this screen is built without the shortcut's
		// intent.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		expect("[张三, 孙丽, 10086]");
		// With only 10 entered, dial asks for no permission and places no call.
		keys(R.id.d1, R.id.d0, R.id.phone_dial);
		PhoneHost.run(2500);
		assertNull(shadowOf(screen).getLastRequestedPermission());

		// An 8 makes 108, which dial accepts, so the permission is asked for. Denying it shows the
		// toast and places no call.
		keys(R.id.d8, R.id.phone_dial);
		PhoneHost.run(2500);
		ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
		screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("没有打电话的权限", ShadowToast.getTextOfLatestToast());
		assertNull(PhoneHost.nextCall());

		// Once CALL_PHONE is held, dial calls at once with no new request.
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		keys(R.id.phone_dial);
		PhoneHost.run(2500);
		assertEquals("tel:108", PhoneHost.nextCall().getDataString());
	}
}
