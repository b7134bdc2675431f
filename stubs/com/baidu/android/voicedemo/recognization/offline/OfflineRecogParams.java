// Stand-in for the voice demo's offline-engine parameters: the stand-in recogniser needs no resource files.
package com.baidu.android.voicedemo.recognization.offline;

import java.util.HashMap;
import java.util.Map;

public class OfflineRecogParams {
	public static Map<String, Object> fetchOfflineParams() {
		return new HashMap<String, Object>();
	}
}
