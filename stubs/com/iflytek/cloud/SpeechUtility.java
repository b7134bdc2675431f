// Stand-in for the iFlytek SDK's global set-up (app id registration); the stand-in engine needs none.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
