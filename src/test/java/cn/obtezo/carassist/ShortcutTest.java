/*
 * Tests the home screen's shortcut slots, found by the tags "100" and up. It checks four things:
 * built-in entries open their screens, the add tile picks an installed app through the chooser, a
 * car-control entry appears when the car reports support, and delete mode removes entries while
 * the list is kept across a restart. home() must run first in each test, because it sets the app
 * field that tap() reads started activities from.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.mediaplayer.view.activity.MusicPlaybackActivity;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.phone.ContactsActivity;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class ShortcutTest {

	private HostApplication app;

	private MainActivity home() throws Exception {
		app = HostApplication.started();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static View slot(Activity home, int tag) {
		// Tags are the slot numbers as strings; the lookup gives null when no view has that tag.
		return home.getWindow().getDecorView().findViewWithTag(String.valueOf(tag));
	}

	private static String label(Activity home, int tag) {
		return ((TextView) slot(home, tag).findViewById(R.id.shortcut_text)).getText().toString();
	}

	private Intent tap(Activity home, int tag) {
		slot(home, tag).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the tap started nothing, as after a failed launch.
		return shadowOf(app).getNextStartedActivity();
	}

	private void install(String pkg, String label) {
		ShadowPackageManager spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		spm.installPackage(pi);
		// A launcher activity named pkg + ".Main" with a MAIN/LAUNCHER filter makes the fake
		// package show up wherever launchable apps are listed.
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		spm.addActivityIfNotPresent(cn);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(cn, f);
	}

	@Test
	public void builtInEntriesOpenTheirScreens() throws Exception {
		MainActivity home = home();
		// default list: [add, add, phone, music, meter, settings, condition]
		assertEquals(ContactsActivity.class.getName(), tap(home, 102).getComponent().getClassName());
		assertEquals(MusicPlaybackActivity.class.getName(), tap(home, 103).getComponent().getClassName());
		// Each pair is a slot and the page the view model must then show in ObtezoUIActivity.
		int[][] pages = {{104, 3}, {105, 6}, {106, 1}};
		for (int[] p : pages) {
			assertEquals(ObtezoUIActivity.class.getName(), tap(home, p[0]).getComponent().getClassName());
			assertEquals(p[1], ViewModel.getIns().getCurPage());
		}
	}

	@Test
	public void addTileChoosesAnInstalledAppThatLaunches() throws Exception {
		// Installed before the home screen is built, so the chooser lists the package.
		install("org.example.radio", "Radio");
		MainActivity home = home();
		Intent choose = tap(home, 101);
		assertEquals(ChooseShortcutActivity.class.getName(), choose.getComponent().getClassName());
		ChooseShortcutActivity chooser = Robolectric.buildActivity(ChooseShortcutActivity.class, choose).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chooser.findViewById(R.id.search_results);
		int pos = 0;
		while (!"org.example.radio".equals(((cn.obtezo.entity.AppInfo) grid.getAdapter().getItem(pos)).packageName)) pos++;
		grid.performItemClick(null, pos, pos);
		// Robolectric delivers no result on its own, so the chooser's result code and intent are
		// handed to the home screen by hand.
		shadowOf(home).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		// The slot shows the label given at install.
		assertEquals("Radio", label(home, 101));

		assertEquals(new ComponentName("org.example.radio", "org.example.radio.Main"), tap(home, 101).getComponent());

		// the app is gone: its launch fails with a message
		shadowOf(app.getPackageManager()).deletePackage("org.example.radio");
		// checkActivities(true) makes starting an unresolvable activity throw, as on a device, so
		// the tap starts nothing.
		shadowOf(app).checkActivities(true);
		assertNull(tap(home, 101));
		assertEquals("启动应用失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carControlEntryTakesTheFirstSlotAndStaysInDeleteMode() throws Exception {
		MainActivity home = home();
		CarPagesTest.fromCar(ToDeviceCodec.MSG_ID_CONTROL, ToDeviceCodec.CTRL_SUPPORT, 1);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		String control = label(home, 100);
		// The control entry takes slot 100, so phone moves from 102 to 103.
		assertEquals("电话", label(home, 103)); // the stored list moves one slot on
		// Delete mode is on; tapping the control entry then neither removes it nor changes slot
		// 101.
		slot(home, 104).performLongClick();
		tap(home, 100);
		assertEquals(control, label(home, 100));
		assertEquals("添加应用", label(home, 101));
		CarPagesTest.fromCar(ToDeviceCodec.MSG_ID_CONTROL, ToDeviceCodec.CTRL_SUPPORT, 0); // the next case starts without it
		Thread.sleep(200);
	}

	@Test
	public void deleteModeRemovesAndTheListSurvivesARestart() throws Exception {
		MainActivity home = home();
		slot(home, 104).performLongClick();
		// In delete mode the meter slot shows its delete mark, while the add tile at 101 does not.
		assertEquals(View.VISIBLE, slot(home, 104).findViewById(R.id.image_delete).getVisibility());
		assertEquals(View.INVISIBLE, slot(home, 101).findViewById(R.id.image_delete).getVisibility());

		tap(home, 104);   // meter removed: settings moves up
		assertEquals("设置", label(home, 104));
		tap(home, 102);   // a main-page entry turns into an add tile
		assertEquals("添加应用", label(home, 102));

		// going to the background stores the list; a new start reads it back
		RuntimeEnvironment.getApplication().onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND);
		AppModel.getInstance().restoreAppData();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Trace: removing the meter and turning phone into an add tile gives add, add, add, music,
		// settings, condition. Slot 106 becomes another add tile, and 107 shows no label.
		String[] expected = {"添加应用", "添加应用", "添加应用", "音乐", "设置", "车况检测", "添加应用", ""};
		for (int i = 0; i < expected.length; i++) {
			assertEquals("slot " + (100 + i), expected[i], label(again, 100 + i));
		}
	}
}
