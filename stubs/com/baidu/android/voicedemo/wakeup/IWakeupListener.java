// Stand-in for the voice demo's wake-up callbacks.
package com.baidu.android.voicedemo.wakeup;

public interface IWakeupListener {
	void onSuccess(String word, WakeUpResult result);

	void onStop();

	void onError(int errorCode, String errorMessage, WakeUpResult result);

	void onASrAudio(byte[] data, int offset, int length);
}
