// Stand-in for the Baidu speech SDK's wake-up engine: after "wp.start" it listens on the microphone stand-in and reports each utterance as "wp.data" with that word.
package com.baidu.speech;

import com.baidu.android.voicedemo.UtteranceSource;

import org.json.JSONException;
import org.json.JSONObject;

public class EventManager implements UtteranceSource.Ear {
	private EventListener listener;

	/**
	 * Only "wp.start" does anything in this stub; other commands such as "wp.stop" are ignored,
	 * unlike the Baidu speech SDK, which acts on them.
	 */
	public void registerListener(EventListener listener) {
		this.listener = listener;
	}

	public void send(String name, String params, byte[] data, int offset, int length) {
		if ("wp.start".equals(name)) {
			UtteranceSource.listenForWakeup(this);
		}
	}

	@Override
	public void hear(String utterance) {
		EventListener l = listener;
		if (l == null) return;
		try {
			l.onEvent("wp.data", new JSONObject().put("word", utterance).toString(), null, 0, 0);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
