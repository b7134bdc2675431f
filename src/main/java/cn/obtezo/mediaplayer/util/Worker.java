/*
 * Background thread with its own Looper, for handlers that must run off the main thread.
 */
package cn.obtezo.mediaplayer.util;

import android.os.HandlerThread;

/**
 * A named thread with its own Looper. It is started at once, so getLooper() can be used right
 * after construction (it waits until the looper is ready).
 */
public class Worker extends HandlerThread {

	public Worker(String name) {
		super(name);
		// Because the thread is already started here, a second start() call would throw
		// IllegalThreadStateException.
		start();
	}
}
