/*
 * Opens app screens in tests by jumping pages on the shared view model and then building whatever
 * activity the jump started, taken from the application's queue of started activities.
 */
package cn.obtezo.carassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.viewmodel.ViewModel;

/** Opens screens the way the app does: a page jump through the view model, then the started activity. */
public class Screens {
	/**
	 * Jumps to a page from outside any screen (the view model outlives a test's activities) and brings
	 * up the activity it starts.
	 */
	public static Activity open(int pageId) {
		ViewModel vm = ViewModel.getIns();
		// Resets the shared view model to act as an outside caller, so state left by an earlier
		// screen or test does not steer the jump.
		vm.setContext(RuntimeEnvironment.getApplication());
		vm.setInCommonActivity(false);
		vm.setUIListener(null);
		vm.jumpPage(pageId);
		ShadowLooper.idleMainLooper();
		return started();
	}

	/** Brings up the activity last started, or null. */
	public static Activity started() {
		// Takes the intent off the queue, so a second call sees the next start, or null.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
