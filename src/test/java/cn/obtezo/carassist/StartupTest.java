/*
 * Drives a cold start end to end under Robolectric. HostApplication.started brings up the app
 * model and a foreground CarAssistService. The launcher activity named by the package manager is
 * then built, and its permission request is observed and answered as granted. The activity it
 * starts next must be MainActivity. Time moves only through the main looper's fake clock, so every
 * wait is an idleFor on it. The last step speaks the wake phrase through UtteranceSource and
 * expects the newest dialog to be a ManMachineDlg.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.myview.ManMachineDlg;

import com.baidu.android.voicedemo.UtteranceSource;

/**
 * The qualifiers run the test on an 800 × 480 dp landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartupTest {

	@Test
	public void launcherReachesHomeWithServiceAndSpeech() throws Exception {
		HostApplication app = HostApplication.started();
		assertNotNull(AppModel.getInstance().getAppInfos());
		CarAssistService service = app.running(CarAssistService.class);
		assertNotNull(service);
		assertNotNull(shadowOf(service).getLastForegroundNotification());

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is resolved from the launch intent's component, so the test follows whichever
		// activity the manifest marks as launcher without naming it.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> splashControl = Robolectric.buildActivity(cls, launch).setup();
		Activity splash = splashControl.get();
		// 1.5 s of fake time lets delayed splash work run; before that no permission request
		// exists to inspect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		ShadowActivity.PermissionsRequest req = shadowOf(splash).getLastRequestedPermission();
		assertNotNull(req);
		// the permission dialog pauses and resumes the splash: it asks once
		splashControl.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// assertSame shows that the pause and resume produced no second request object.
		assertSame(req, shadowOf(splash).getLastRequestedPermission());
		shadowOf(app).grantPermissions(req.requestedPermissions);
		// A fresh int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
		// requested permission is reported granted.
		int[] granted = new int[req.requestedPermissions.length];
		splash.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(!main.isFinishing());

		UtteranceSource.say("小度小度");
		// Runs the work posted after the utterance so the dialog is shown before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ManMachineDlg);
	}
}
