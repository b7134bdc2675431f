// Stand-in for the Baidu speech SDK's engine factory.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
	/**
	 * Ignores the name, unlike the speech SDK, where it picks the engine.
	 */
	public static EventManager create(Context context, String name) {
		return new EventManager();
	}
}
