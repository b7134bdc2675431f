// Stand-in for the Baidu TTS engine: "speaks" into android.util.Log, one utterance after another, reporting start, progress and finish on the main looper.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
	public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
	public static final String PARAM_TTS_LICENCE_FILE = "tts_licence_file";
	public static final String PARAM_SPEAKER = "speaker";
	public static final String PARAM_VOLUME = "volume";
	public static final String PARAM_MIX_MODE = "mix_mode";
	public static final String MIX_MODE_HIGH_SPEED_NETWORK = "high_speed_network";

	/** Time the stand-in takes to "say" one character. */
	static final long MS_PER_CHAR = 150;

	private static SpeechSynthesizer instance;

	private final Map<String, String> params = new HashMap<String, String>();
	private SpeechSynthesizerListener listener;
	private Handler handler;
	private long busyUntil = 0;

	public static synchronized SpeechSynthesizer getInstance() {
		if (instance == null) {
			instance = new SpeechSynthesizer();
		}
		return instance;
	}

	/**
	 * Ignores the context in this stub, unlike the Baidu TTS SDK, which needs it to set up the
	 * engine.
	 */
	public void setContext(Context context) {
	}

	public int setParam(String key, String value) {
		params.put(key, value);
		return 0;
	}

	/**
	 * Checks no id or keys and always reports success, unlike the Baidu TTS SDK, which uses them
	 * for its online licence.
	 */
	public int setAppId(String appId) {
		return 0;
	}

	public int setApiKey(String apiKey, String secretKey) {
		return 0;
	}

	public AuthInfo auth(TtsMode mode) {
		return new AuthInfo();
	}

	/**
	 * Sets up no engine here and always returns 0, whereas the Baidu TTS SDK loads its engine at
	 * this point.
	 */
	public int initTts(TtsMode mode) {
		return 0;
	}

	public int loadEnglishModel(String textModelPath, String speechModelPath) {
		return 0;
	}

	public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
		this.listener = listener;
	}

	public int speak(String text) {
		return speak(text, "0");
	}

	/** Queues the text behind what is still being said; the listener hears start, progress and finish with this id. */
	public synchronized int speak(final String text, final String utteranceId) {
		if (text == null) return -1;
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		long now = SystemClock.uptimeMillis();
		long start = handler.hasMessages(0, this) ? Math.max(now, busyUntil) : now;
		busyUntil = start + MS_PER_CHAR * Math.max(1, text.length());
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				Log.i("SpeechSynthesizer", "speaker " + params.get(PARAM_SPEAKER) + " says [" + utteranceId + "]: " + text);
				SpeechSynthesizerListener l = listener;
				if (l != null) {
					l.onSpeechStart(utteranceId);
					l.onSpeechProgressChanged(utteranceId, 0);
				}
			}
		}, this, start);
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				SpeechSynthesizerListener l = listener;
				if (l != null) {
					l.onSpeechFinish(utteranceId);
				}
			}
		}, this, busyUntil);
		return 0;
	}

	/** Drops what is being said and what is queued; no finish is reported for them. */
	public synchronized int stop() {
		if (handler != null) handler.removeCallbacksAndMessages(this);
		return 0;
	}

	public int release() {
		return stop();
	}
}
