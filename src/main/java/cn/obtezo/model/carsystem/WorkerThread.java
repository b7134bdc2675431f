/*
 * HandlerThread with start() moved into the constructor; the thread runs until its looper is quit.
 */
package cn.obtezo.model.carsystem;

import android.os.HandlerThread;

/**
 * A looper thread that starts itself, so callers can take getLooper() right after construction.
 */
public class WorkerThread extends HandlerThread {
	public WorkerThread(String name) {
		super(name);
		start();
	}
}
