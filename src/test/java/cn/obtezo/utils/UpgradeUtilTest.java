/*
 * Serves a properties file and an apk from a temporary folder through a local replacement server,
 * opens the about page, and presses its version check. The first test accepts a newer version and
 * follows the download to the install intent. The second walks the other outcomes in order: the
 * same version, a missing properties file, no external storage, and a download whose bytes change
 * after the offer. Waits poll the main looper against real time, since the app's results arrive
 * after the click returns.
 */
package cn.obtezo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import replacement.server.ReplacementServer;

/** App update check from 关于 (page 8) against the replacement server (the app's versionCode is 1). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	private ReplacementServer server;
	private Activity about;
	/**
	 * The served apk's exact bytes, compared later against what the app saved.
	 */
	private final byte[] apk = "a newer build of the app".getBytes(StandardCharsets.UTF_8);

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh folder and a new server on port 18080, which tearDown stops
		// again.
		dir = tmp.newFolder("server");
		Files.write(new File(dir, "app.apk").toPath(), apk);
		server = new ReplacementServer(dir, 18080).start();
		HostApplication.started();
		about = Screens.open(8); // 关于 in the settings host
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		offer(2);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.version_check).performClick();
		AlertDialog offer = dialog("有新版本");
		// Only the start of the message is checked; the changed text in the properties is longer
		// than the part compared.
		assertTrue(String.valueOf(shadowOf(offer).getMessage()).startsWith("版本号:2.0\r\n更新日期:2017-01-01\r\n更新内容:\r\n修复启动"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent[] install = new Intent[1];
		// The install intent is the first activity started after the button press, and the array
		// lets the lambda hand it out.
		until("install intent", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The apk is saved as new-HudNavi.apk in external storage and handed to the installer
		// through a content URI with read permission granted.
		assertEquals("content://cn.obtezo.mazdacarassist.fileProvider/external/new-HudNavi.apk", install[0].getData().toString());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "new-HudNavi.apk").toPath()));
	}

	@Test
	public void latestFailureNoStorageAndBadDownload() throws Exception {
		// vcode 1 equals the app's own versionCode, so no offer appears.
		offer(1);
		about.findViewById(R.id.version_check).performClick();
		until("latest version toast", () -> "您使用的是最新的版本".equals(ShadowToast.getTextOfLatestToast()));

		// Without the properties file, the check itself fails.
		new File(dir, "mazdahud.properties").delete();
		about.findViewById(R.id.version_check).performClick();
		until("check failed toast", () -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));

		offer(2);
		// The offer still appears, and the refusal comes only after it is accepted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		about.findViewById(R.id.version_check).performClick();
		dialog("有新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("no storage toast", () -> "没有外置存储卡，无法下载".equals(ShadowToast.getTextOfLatestToast()));

		// the file changes on the server between the check and the download: its MD5 no longer matches
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		about.findViewById(R.id.version_check).performClick();
		AlertDialog offer = dialog("有新版本");
		byte[] other = "some other file".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(dir, "app.apk").toPath(), other);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File got = new File(Environment.getExternalStorageDirectory(), "new-HudNavi.apk");
		// The wait ends once the file has the new bytes' length; the sleep then covers the app's
		// delay before installing, so a missing install intent means something.
		until("download", () -> got.isFile() && got.length() == other.length);
		Thread.sleep(3000); // the app waits 2 s before installing
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private void offer(int vcode) throws Exception {
		// vname is the vcode followed by .0, and file names the apk the app downloads.
		Files.write(new File(dir, "mazdahud.properties").toPath(), ("vcode=" + vcode
				+ "\nvname=" + vcode + ".0\ndate=2017-01-01\nchanged=修复启动变慢\nfile=app.apk\n").getBytes(StandardCharsets.UTF_8));
	}

	private static AlertDialog dialog(String title) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		until("dialog " + title, () -> {
			found[0] = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf turns a missing title into the text null, so it never matches a real
			// title.
			return found[0] != null && found[0].isShowing() && title.equals(String.valueOf(shadowOf(found[0]).getTitle()));
		});
		return found[0];
	}

	private static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// Unlike a plain poll, this fails the test after 15 s of real time and names what it
		// waited for; the main looper is idled before every check.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
		}
		fail("timed out waiting for: " + what);
	}
}
