// Stand-in for the Baidu TTS SDK's licence check result: there is no licence here, so it always refuses.
package com.baidu.tts.auth;

public class AuthInfo {
	public boolean isSuccess() {
		return false;
	}

	public TtsError getTtsError() {
		return new TtsError();
	}

	public static class TtsError {
		public String getDetailMessage() {
			return "no licence for the speech engine";
		}
	}
}
