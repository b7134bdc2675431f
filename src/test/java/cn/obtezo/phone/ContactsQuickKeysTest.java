/*
 * Loads a 600-name phone book, opens the contacts screen from the home shortcut, types one digit
 * and deletes it, and checks that the list left on screen is the full book rather than the
 * one-digit result.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.mazdacarassist.R;

@RunWith(RobolectricTestRunner.class)
public class ContactsQuickKeysTest {
	/** Each key starts its own search thread: a slow search of an earlier key never ends on screen. */
	@Test
	public void quickKeysEndOnTheListOfTheDigitsTyped() throws Exception {
		String given = "伟娜敏丽强军静磊洋勇艳杰娟涛明超秀霞平刚";
		PhoneHost.contacts.clear();
		for (int i = 0; i < 600; i++) {
			// Names are 张 plus two given characters picked by i % 20 and i / 20 % 20; for example
			// i = 21 gives 张娜娜 with number 13800001021, and from i = 400 on the name pairs repeat
			// while every number stays distinct.
			PhoneHost.contacts.add(new String[] { "张" + given.charAt(i % 20) + given.charAt(i / 20 % 20), "1380000" + (1000 + i) });
		}
		PhoneHost.providers();
		HostApplication app = HostApplication.started();
		ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class,
				ContactsScreenTest.fromHomeShortcut(app)).setup().get();
		ListView list = screen.findViewById(R.id.phone_contact_list);
		// Waiting for all 600 rows first keeps the initial load from being taken for a search
		// result.
		PhoneHost.until(() -> list.getAdapter().getCount() == 600);

		// 5 works through the pinyin of every name; the delete then asks for the whole book
		screen.findViewById(R.id.d5).performClick();
		screen.findViewById(R.id.quickautonavi_drawable_padding).performClick();
		Thread.sleep(1000); // both searches end before the screen refreshes
		PhoneHost.run(500);
		assertEquals(600, list.getAdapter().getCount());
	}
}
