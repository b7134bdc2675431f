// Stand-in for the voice demo's wake-up parameters: names the wake-word resource, which the stand-in engine does not read.
package com.baidu.android.voicedemo.wakeup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class WakeupParams {
	public WakeupParams(Context context) {
	}

	public Map<String, Object> fetch() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("kws-file", "assets:///WakeUp.bin");
		return params;
	}
}
