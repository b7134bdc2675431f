// Stand-in for the voice demo's audio input holder: keeps the context; the audio itself comes from UtteranceSource.
package com.baidu.android.voicedemo.recognization.online;

import android.content.Context;

public class InFileStream {
	private static Context context;

	public static void setContext(Context ctx) {
		context = ctx;
	}
}
