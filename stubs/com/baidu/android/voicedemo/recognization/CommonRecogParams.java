// Stand-in for the voice demo's recognition parameters: the stand-in recogniser takes no settings, so the map is empty.
package com.baidu.android.voicedemo.recognization;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class CommonRecogParams {
	public Map<String, Object> fetch(SharedPreferences sp) {
		return new HashMap<String, Object>();
	}
}
