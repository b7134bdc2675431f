/*
 * Feeds recogniser results straight into the voice model and follows the contacts screen they
 * open. It checks which call intent is placed and what the speech synthesiser logged. A three-name
 * book gives one exact match, two matches for 张三, and none for 王五. Home is kept as a controller so
 * that each contacts screen can be paused, resumed and torn down in step with it.
 */
package cn.obtezo.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.BDVoiceModel;

@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {
	HostApplication app;
	ActivityController<MainActivity> home;

	static String said(String raw, String domain, String intent, String object) {
		// The result JSON nests one semantic result with its domain, intent and object; object is
		// inserted as raw JSON, so callers pass an object literal.
		return "{\"merged_res\":{\"semantic_form\":{\"raw_text\":\"" + raw + "\",\"results\":[{\"domain\":\"" + domain
				+ "\",\"intent\":\"" + intent + "\",\"object\":" + object + "}]}}}";
	}

	static List<String> spoken() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// Each logged message is kept from after its first colon and space, leaving only the
			// spoken text.
			out.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		}
		return out;
	}

	/** "Call <name>" heard by the recogniser: the contacts screen it opens takes over. */
	ActivityController<ContactsActivity> call(String name) throws Exception {
		BDVoiceModel.getInstance().startRecording();
		PhoneHost.run(100);
		UtteranceSource.say(said("打电话给" + name, "telephone", "call", "{\"name\":\"" + name + "\"}"));
		PhoneHost.run(500);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), open.getComponent().getClassName());
		// Home is paused before the new screen is built, matching the order Android uses when one
		// activity opens another.
		home.pause();
		ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class, open).setup();
		PhoneHost.run(1000);
		return screen;
	}

	/** The contacts screen closes, back to the home screen. */
	void back(ActivityController<ContactsActivity> screen) {
		// The contacts screen pauses before home resumes, and is stopped and destroyed only after
		// that.
		screen.pause();
		home.resume();
		screen.stop().destroy();
	}

	/** One match dials; several are listed and "the second one" picks; none says so. */
	@Test
	public void callByVoice() throws Exception {
		PhoneHost.contacts.add(new String[] { "张三", "13800000001" });
		PhoneHost.contacts.add(new String[] { "张三丰", "13800000002" });
		PhoneHost.contacts.add(new String[] { "李四", "13900000003" });
		PhoneHost.providers();
		app = HostApplication.started();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
		home = Robolectric.buildActivity(MainActivity.class).setup();

		ActivityController<ContactsActivity> first = call("李四");
		PhoneHost.run(2500);
		assertEquals("tel:13900000003", PhoneHost.nextCall().getDataString());
		assertTrue(spoken().contains("好的"));
		assertTrue(first.get().isFinishing());
		back(first);

		ActivityController<ContactsActivity> second = call("张三");
		// 张三 matches both 张三 and 张三丰, so two rows are listed and no call is placed yet.
		assertEquals(2, ((ListView) second.get().findViewById(R.id.phone_contact_list)).getAdapter().getCount());
		assertTrue(spoken().contains("有多个结果，您要打给哪一个"));
		assertNull(PhoneHost.nextCall());
		PhoneHost.run(2000);
		// Option 2 picks the second listed row, 张三丰, whose number 13800000002 is then dialled.
		UtteranceSource.say(said("第二个", "instruction", "select", "{\"option\":2}"));
		PhoneHost.run(3000);
		assertEquals("tel:13800000002", PhoneHost.nextCall().getDataString());
		back(second);

		call("王五");
		PhoneHost.run(2500);
		assertTrue(spoken().contains("找不到该联系人"));
		assertNull(PhoneHost.nextCall());
	}
}
