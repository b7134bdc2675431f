// Stand-in for the voice demo's wake-up engine: while started it listens on UtteranceSource and reports each utterance it hears as the wake word, on the main thread.
package com.baidu.android.voicedemo.control;

import android.content.Context;

import com.baidu.android.voicedemo.UtteranceSource;
import com.baidu.android.voicedemo.wakeup.IWakeupListener;
import com.baidu.android.voicedemo.wakeup.WakeUpResult;

import java.util.Map;

public class MyWakeup implements UtteranceSource.Ear {
	private final IWakeupListener listener;
	private volatile boolean started = false;

	public MyWakeup(Context context, IWakeupListener listener) {
		this.listener = listener;
	}

	public void start(Map<String, Object> params) {
		started = true;
		UtteranceSource.listenForWakeup(this);
	}

	public void stop() {
		UtteranceSource.stopListening(this);
		if (started) {
			started = false;
			listener.onStop();
		}
	}

	public void release() {
		UtteranceSource.stopListening(this);
		started = false;
	}

	@Override
	public void hear(String utterance) {
		if (started) listener.onSuccess(utterance, new WakeUpResult());
	}
}
