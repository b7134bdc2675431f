// Stand-in for the microphone: a run says one utterance at a time (plain text, or a recognition result JSON); the recogniser or wake-up stand-in that is listening hears it.
package com.baidu.android.voicedemo;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class UtteranceSource {

	public interface Ear {
		void hear(String utterance);
	}

	private static final LinkedList<String> pending = new LinkedList<String>();
	private static Ear recogniser;
	private static Ear wakeup;

	/** Speaks into the microphone. An open recognition session hears it first, else a started wake-up; else it waits for the next listener. */
	public static synchronized void say(String utterance) {
		pending.add(utterance);
		deliver();
	}

	public static synchronized void clear() {
		pending.clear();
	}

	public static synchronized void listenForRecognition(Ear ear) {
		recogniser = ear;
		deliver();
	}

	public static synchronized void listenForWakeup(Ear ear) {
		wakeup = ear;
		deliver();
	}

	public static synchronized void stopListening(Ear ear) {
		if (recogniser == ear) recogniser = null;
		if (wakeup == ear) wakeup = null;
	}

	private static void deliver() {
		final Ear ear = recogniser != null ? recogniser : wakeup;
		if (ear == null || pending.isEmpty()) return;
		final String utterance = pending.removeFirst();
		if (ear == recogniser) recogniser = null;
		// Engines report on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ear.hear(utterance);
			}
		});
	}
}
