/*
 * Launches the app from its launcher intent and follows the chain of screens it opens, up to five
 * hops. Each round advances the main looper by 1.5 virtual seconds, grants and answers the newest
 * permission request, and builds the last activity started with an explicit component. The final
 * screen's window is then laid out at the display's size, drawn to a bitmap and saved. Its visible
 * texts are written out depth-first after its class name.
 */
package cn.obtezo.carassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * Starts the program as the launcher does and leaves the screen it reaches in target/home.png and
 * its visible texts in target/home.txt. Run: mvn -B -q test -Dtest=LaunchRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchRun {

	@Test
	public void launch() throws Exception {
		HostApplication app = HostApplication.started();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Holds the request last answered, because the shadow keeps returning it; without this
		// check it would be granted and answered again every round.
		ShadowActivity.PermissionsRequest answered = null;
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			ShadowActivity shadow = shadowOf(screen);
			ShadowActivity.PermissionsRequest req = shadow.getLastRequestedPermission();
			if (req != null && req != answered) {
				answered = req;
				shadowOf(app).grantPermissions(req.requestedPermissions);
				screen.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
						new int[req.requestedPermissions.length]);
			}
			Intent next = null;
			// Drains the whole queue so older starts are not picked up next round. Intents without
			// a component are skipped.
			for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
				if (started.getComponent() != null) next = started;
			}
			// No new screen was started, so the current one is where the launch settles.
			if (next == null) break;
			screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		shadowOf(Looper.getMainLooper()).idle();

		File dir = new File("target");
		dir.mkdirs();
		View root = screen.getWindow().getDecorView();
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the decor view to the full display size set by the Config
		// qualifiers.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(new File(dir, "home.png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File(dir, "home.txt"), "UTF-8")) {
			out.println(screen.getClass().getName());
			texts(root, out);
		}
	}

	private static void texts(View v, PrintWriter out) {
		// A hidden or off-screen view is skipped together with all its children. TextView
		// subclasses such as buttons and edit fields are included, but empty ones are not.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
