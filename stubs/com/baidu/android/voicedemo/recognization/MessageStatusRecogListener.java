// Stand-in for the voice demo's recognition listener: posts each recogniser event to the handler as the message BDVoiceModel reads.
package com.baidu.android.voicedemo.recognization;

import android.os.Handler;
import android.os.Message;

public class MessageStatusRecogListener {
	public static final int STATUS_END = 2;
	public static final int STATUS_READY = 3;
	public static final int STATUS_PARTIAL = 4;
	public static final int STATUS_FINAL = 6;
	public static final int STATUS_RESULT = 1000;
	public static final int STATUS_ERROR = 1001;

	private final Handler handler;

	public MessageStatusRecogListener(Handler handler) {
		this.handler = handler;
	}

	public void onReady() {
		send(STATUS_READY, 0, null);
	}

	public void onPartialResult(String text) {
		send(STATUS_PARTIAL, 0, text);
	}

	public void onFinalResult(String text) {
		send(STATUS_FINAL, 0, text);
	}

	public void onResultJson(String json) {
		send(STATUS_RESULT, 0, json);
	}

	/** code: android.speech.SpeechRecognizer.ERROR_* */
	public void onError(int code) {
		send(STATUS_ERROR, code, null);
	}

	public void onEnd() {
		send(STATUS_END, 0, null);
	}

	private void send(int what, int arg1, Object obj) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
