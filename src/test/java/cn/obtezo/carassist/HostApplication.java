/*
 * Hosts the app under Robolectric and stands in for Android's service management. Starting or
 * binding one of the app's own services creates one instance per class, kept in a map, and calls
 * its lifecycle methods from work posted to the main looper. Intents for other packages go to the
 * default handling. Tests call started() first: it blocks on a latch that initApp releases, then
 * runs what start-up posted. After that, running() hands out live service instances.
 */
package cn.obtezo.carassist;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

import cn.obtezo.database.SQLlightHelper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's application as the tests' host runs it: Robolectric records started and bound
 * services but runs none, so here the app's own services are created, started and bound on the main
 * looper as Android would.
 */
public class HostApplication extends ObtezoApplication {
	/**
	 * One instance per service class, keyed by class name. An entry is added before the service's
	 * onCreate runs and is removed by stopService.
	 */
	private final Map<String, Service> services = new HashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final CountDownLatch initDone = new CountDownLatch(1);

	@Override
	public void onCreate() {
		// Android makes the app's data directory, empty, on install; SQLlightHelper names it as on a device
		File data = new File(SQLlightHelper.DB_PATH);
		// listFiles gives null when the directory does not exist yet, and only plain files
		// directly inside are removed. This happens before super.onCreate so the app starts on an
		// empty directory.
		File[] old = data.listFiles();
		if (old != null) for (File f : old) f.delete();
		data.mkdirs();
		super.onCreate();
	}

	@Override
	public void initApp() {
		super.initApp();
		// Counted down after super.initApp, so whoever waits sees everything initApp did.
		initDone.countDown();
	}

	/** The app once its start-up thread has run initApp, with what that posted to the main looper run. */
	public static HostApplication started() throws InterruptedException {
		HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();
		if (!app.initDone.await(20, TimeUnit.SECONDS)) {
			throw new IllegalStateException("initApp did not finish");
		}
		ShadowLooper.idleMainLooper();
		return app;
	}

	@SuppressWarnings("unchecked")
	private Service service(Intent intent) {
		String name = intent.getComponent().getClassName();
		Service s = services.get(name);
		if (s == null) {
			ServiceController<Service> controller;
			try {
				controller = Robolectric.buildService((Class<Service>) Class.forName(name), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// create() runs the main looper, which may ask for this service again
			s = controller.get();
			// Stored before create() so that a re-entrant request for the same class during
			// create() gets this instance and no second one is built.
			services.put(name, s);
			controller.create();
		}
		return s;
	}

	private boolean ours(Intent intent) {
		return intent.getComponent() != null && intent.getComponent().getPackageName().equals(getPackageName());
	}

	@Override
	public ComponentName startService(Intent intent) {
		if (!ours(intent)) return super.startService(intent);
		// onStartCommand runs only once the main looper is idled, always with flags 0 and start id
		// 1. The component is returned at once, before the service exists.
		main.post(() -> service(intent).onStartCommand(intent, 0, 1));
		return intent.getComponent();
	}

	@Override
	public ComponentName startForegroundService(Intent intent) {
		return startService(intent);
	}

	@Override
	public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		if (!ours(intent)) return super.bindService(intent, conn, flags);
		// Every bind calls onBind again and hands its binder to the connection on the main looper.
		// True is returned before that happens.
		main.post(() -> conn.onServiceConnected(intent.getComponent(), service(intent).onBind(intent)));
		return true;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Android calls no onServiceDisconnected on unbind
	}

	@Override
	public boolean stopService(Intent intent) {
		// Only a running instance of one of the app's own services is destroyed here; otherwise
		// the default handling decides the result.
		Service s = ours(intent) ? services.remove(intent.getComponent().getClassName()) : null;
		if (s != null) s.onDestroy();
		return s != null || super.stopService(intent);
	}

	/** The running instance of one of the app's services, or null. */
	public <T extends Service> T running(Class<T> cls) {
		return cls.cast(services.get(cls.getName()));
	}
}
