// Stand-in for the voice demo's recogniser: each start opens one listening session on the microphone stand-in (UtteranceSource) and reports what it hears; silence ends in a timeout error.
package com.baidu.android.voicedemo.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.voicedemo.UtteranceSource;
import com.baidu.android.voicedemo.recognization.MessageStatusRecogListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyRecognizer {
	/** How long a session waits for speech before it gives up. */
	public static final long SPEECH_TIMEOUT_MS = 6000;
	static final int ERROR_SPEECH_TIMEOUT = 6; // android.speech.SpeechRecognizer.ERROR_SPEECH_TIMEOUT

	private final MessageStatusRecogListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Session session;

	public MyRecognizer(Context context, MessageStatusRecogListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads nothing in this stub and ignores the params, unlike the voice demo's recogniser, which
	 * loads its offline engine with them.
	 */
	public void loadOfflineEngine(Map<String, Object> params) {
	}

	public synchronized void start(Map<String, Object> params) {
		cancel();
		session = new Session();
		listener.onReady();
		handler.postDelayed(session, SPEECH_TIMEOUT_MS);
		UtteranceSource.listenForRecognition(session);
	}

	/** Stops listening: speech already heard is still recognised, otherwise the session just ends. */
	public synchronized void stop() {
		if (session == null || session.heard) return;
		close();
		listener.onEnd();
	}

	public synchronized void cancel() {
		if (session != null) close();
	}

	public void release() {
		cancel();
	}

	private void close() {
		UtteranceSource.stopListening(session);
		handler.removeCallbacks(session);
		session = null;
	}

	private synchronized void heard(Session s, String utterance) {
		if (s != session) return;
		s.heard = true;
		handler.removeCallbacks(s);
		String text;
		final String json;
		if (utterance.trim().startsWith("{")) {
			json = utterance;
			text = rawText(utterance);
		} else {
			text = utterance;
			json = resultJson(utterance);
		}
		listener.onPartialResult(text);
		final String finalText = text;
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (MyRecognizer.this) {
					if (session == s) session = null;
				}
				listener.onFinalResult(finalText);
				listener.onResultJson(json);
				listener.onEnd();
			}
		});
	}

	private synchronized void timedOut(Session s) {
		if (s != session) return;
		close();
		listener.onError(ERROR_SPEECH_TIMEOUT);
		listener.onEnd();
	}

	/** Text heard with no understood intent: the result carries only the raw text. */
	static String resultJson(String text) {
		try {
			JSONObject semantic = new JSONObject();
			semantic.put("raw_text", text);
			semantic.put("results", new JSONArray());
			JSONObject merged = new JSONObject();
			merged.put("semantic_form", semantic);
			return new JSONObject().put("merged_res", merged).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	static String rawText(String json) {
		try {
			return level(level(new JSONObject(json), "merged_res"), "semantic_form").optString("raw_text");
		} catch (JSONException e) {
			return "";
		}
	}

	// Each level may be a nested object or a JSON-encoded string.
	private static JSONObject level(JSONObject obj, String key) throws JSONException {
		Object v = obj.get(key);
		return v instanceof JSONObject ? (JSONObject) v : new JSONObject(v.toString());
	}

	private class Session implements UtteranceSource.Ear, Runnable {
		boolean heard = false;

		@Override
		public void hear(String utterance) {
			heard(this, utterance);
		}

		@Override
		public void run() {
			timedOut(this);
		}
	}
}
