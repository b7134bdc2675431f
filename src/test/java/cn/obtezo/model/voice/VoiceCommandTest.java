/*
 * Checks what the voice assistant does with what it hears, driven through VoiceRig. The wake word
 * and the home screen's button open the listening dialog. Plain sentences and understood results
 * turn into HUD frames, started activities, setting changes and spoken replies, and silence ends
 * in one retry then goodbye. newHud and started both return only what is new since their last
 * call, so each assertion sees just the utterances after the previous one.
 */
package cn.obtezo.model.voice;

import static cn.obtezo.model.voice.VoiceRig.newHud;
import static cn.obtezo.model.voice.VoiceRig.started;
import static cn.obtezo.model.voice.VoiceRig.openDialog;
import static cn.obtezo.model.voice.VoiceRig.say;
import static cn.obtezo.model.voice.VoiceRig.spoken;
import static cn.obtezo.model.voice.VoiceRig.text;
import static cn.obtezo.model.voice.VoiceRig.understood;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;
import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoUIActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.phone.ContactsActivity;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {
	HostApplication app;
	ShadowApplication shadowApp;
	MainActivity home;

	@Before
	public void setUp() throws Exception {
		app = HostApplication.started();
		shadowApp = shadowOf(app);
		// linkUp comes first so the frames sent from here on land in VoiceRig.sent.
		VoiceRig.linkUp();
		// the voice model lists the apps once, at its first "open"
		installApp("com.example.map", "地图导航");
		installApp("com.example.radio", "收音机");
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the activities started while the home screen came up, so each test's started()
		// sees only its own.
		started();
	}

	/** The wake word and the home screen's voice button open the dialog, which greets, listens, shows the text and closes. */
	@Test
	public void wakeWordAndVoiceButtonOpenTheListeningDialog() {
		UtteranceSource.say("小度小度");
		Dialog dlg = VoiceRig.listening();
		// Opening by wake word speaks only the greeting. After one utterance the dialog shows the
		// text, closes by itself and sends the single HUD frame 060101.
		assertEquals(Arrays.asList(AsrUtil.getSayHelloText()), spoken());
		say("打开转速");
		assertEquals("打开转速", text(dlg, R.id.txtResult));
		assertFalse(dlg.isShowing());
		assertEquals(Arrays.asList("060101"), newHud());

		// A button-opened dialog starts with an empty result line. Closing it needs time to pass
		// before isShowing turns false.
		dlg = openDialog(home);
		assertEquals("", text(dlg, R.id.txtResult));
		dlg.findViewById(R.id.voice_close).performClick();
		VoiceRig.run(500);
		assertFalse(dlg.isShowing());
	}

	/** Commands taken from the raw text alone. */
	@Test
	public void rawTextCommands() throws Exception {
		Dialog dlg = openDialog(home);
		// Each of these commands closes the dialog, so it is reopened before the next one. Their
		// three HUD frames are checked together, and 查看胎压 also starts ObtezoUIActivity.
		say("关闭档位");
		assertFalse(dlg.isShowing());
		openDialog(home);
		say("打开转向灯");
		openDialog(home);
		say("查看胎压");
		assertEquals(Arrays.asList("060200", "060401", "0502"), newHud());
		assertEquals(ObtezoUIActivity.class.getName(), started().get(0).getComponent().getClassName());

		openDialog(home);
		say("打开地图");
		assertEquals("com.example.map", started().get(0).getComponent().getPackageName());

		openDialog(home);
		say("回到主页");
		assertEquals(Arrays.asList("0501"), newHud());
		assertEquals(MainActivity.class.getName(), started().get(0).getComponent().getClassName());

		// This command is checked only through the navigation-voice flag in AppModel's settings.
		openDialog(home);
		say("导航静音");
		assertFalse(AppModel.getInstance().getSettings().isNaviVoiceOn);

		// the HUD's height: the up and down keys of its screen-adjust page
		openDialog(home);
		say("抬头显示调高一点");
		openDialog(home);
		say("高度调小");
		// The two height commands go out as 0x34 frames, in the order spoken.
		assertEquals(Arrays.asList("1001", "1002"), VoiceRig.frames(0x34));

		dlg = openDialog(home);
		say("退下");
		assertEquals("再见", last(spoken()));
		assertFalse(dlg.isShowing());

		dlg = openDialog(home);
		say("今天星期几");
		// An unmatched sentence gets the don't-know reply, and the dialog still closes.
		assertEquals(AsrUtil.getUnknowWhatToDoText(), last(spoken()));
		assertFalse(dlg.isShowing());
	}

	/** Understood commands. */
	@Test
	public void understoodCommands() throws Exception {
		openDialog(home);
		// One utterance can carry several results, each carried out in order. The three map
		// results start three PoiSearchActivity screens with request codes 1, 7 and 0, and the
		// nearby one also speaks a search line.
		say(understood("去天河体育中心", new String[] {"map", "route", "{\"arrival\":\"天河体育中心\"}"},
				new String[] {"map", "nearby", "{\"keywords\":\"加油站\"}"},
				new String[] {"map", "poi", "{\"centre\":\"天河城\"}"}));
		List<Intent> started = started();
		assertSearch(started.get(0), 1, "天河体育中心");
		assertSearch(started.get(1), 7, "加油站");
		assertSearch(started.get(2), 0, "天河城");
		assertTrue(spoken().contains("为您搜索附近的加油站"));

		Dialog dlg = openDialog(home);
		say(understood("开始导航", new String[] {"navigate_instruction", "navigate", "{}"},
				new String[] {"navigate_instruction", "route_home", "{}"},
				new String[] {"navigate_instruction", "route_work", "{}"},
				new String[] {"navigate_instruction", "quit", "{}"}));
		started = started();
		// navigate opens the map view. route_home and route_work start screens with request codes
		// 5 and 6.
		assertEquals(ViewMapActivity.class.getName(), started.get(0).getComponent().getClassName());
		assertEquals(5, started.get(1).getIntExtra("requestCode", -1));
		assertEquals(6, started.get(2).getIntExtra("requestCode", -1));
		assertFalse(dlg.isShowing());

		openDialog(home);
		say(understood("查看车况", new String[] {"search", "search", "{\"content\":\"查看仪表\"}"},
				new String[] {"vehicle_instruction", "view", "{\"view_item\":\"tire_pressure\"}"},
				new String[] {"setting", "set", "{\"settingtype\":\"flashlight_off\"}"},
				new String[] {"navigate_instruction", "open", "{\"item\":\"setting\"}"}));
		// The four results give one frame each, in result order.
		assertEquals(Arrays.asList("0503", "0502", "060400", "0504"), newHud());
		assertEquals(ObtezoUIActivity.class.getName(), started().get(0).getComponent().getClassName());

		openDialog(home);
		say(understood("打电话给张三", new String[] {"telephone", "call", "{\"name\":\"张三\"}"}));
		Intent call = started().get(0);
		assertEquals(ContactsActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("张三", call.getStringExtra("voicename"));
		assertTrue(call.getBooleanExtra("isvoice", false));

		openDialog(home);
		say(understood("打开收音机", new String[] {"app", "open", "{\"appname\":\"收音机\"}"},
				new String[] {"player", "set", "{\"action_type\":\"next\"}"}));
		assertEquals("com.example.radio", started().get(0).getComponent().getPackageName());
		// The player action runs later, so time is let pass before the AsrExecutor log is read for
		// the emulated next-track key.
		VoiceRig.run(200);
		assertEquals("emulateMediaButton:" + KeyEvent.KEYCODE_MEDIA_NEXT, ShadowLog.getLogsForTag("AsrExecutor").get(0).msg);
	}

	/** A recognition error gets one retry, then "再见" and the dialog closes. */
	@Test
	public void silenceGetsOneRetryThenGoodbye() {
		Dialog dlg = openDialog(home);
		// After 7 s of silence the info line reads 超时 and the retry prompt is spoken. The dialog
		// listens again, and a second silent stretch ends with 再见 and the dialog closed.
		VoiceRig.run(7000);
		assertEquals("超时", text(dlg, R.id.txtInfo));
		assertEquals("没听清，请再说一遍", last(spoken()));
		VoiceRig.listening();
		VoiceRig.run(8000);
		assertEquals("再见", last(spoken()));
		assertFalse(dlg.isShowing());
	}

	private void assertSearch(Intent i, int requestCode, String keyword) {
		// getIntExtra falls back to -1, so a search started without a requestCode fails this
		// check.
		assertEquals(PoiSearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(requestCode, i.getIntExtra("requestCode", -1));
		assertEquals(keyword, i.getStringExtra("keyWord"));
	}

	private void installApp(String pkg, String label) {
		// Registers the package with a label and a main activity that answers ACTION_MAIN with
		// CATEGORY_LAUNCHER, so a query for launchable apps finds it under that label.
		PackageManager pm = app.getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	private static String last(java.util.List<String> l) {
		// Throws on an empty list, which fails the test when nothing was spoken.
		return l.get(l.size() - 1);
	}
}
