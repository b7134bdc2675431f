// Stand-in for the iFlytek TTS engine: "speaks" into android.util.Log and reports begin, progress and completion on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		final SpeechSynthesizer tts = new SpeechSynthesizer();
		tts.handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) listener.onInit(0);
			}
		});
		return tts;
	}

	/** A null value removes the key; key "params" with null clears all. */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the iFlytek engine, no audio is synthesized or played, onBufferProgress
				// never fires, and progress jumps straight to 100.
				Log.i("SpeechSynthesizer", params.get("voice_name") + " says: " + text);
				listener.onSpeakBegin();
				listener.onSpeakProgress(100, 0, text.length());
				listener.onCompleted(null);
			}
		});
		return 0;
	}

	public void stopSpeaking() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		stopSpeaking();
	}
}
