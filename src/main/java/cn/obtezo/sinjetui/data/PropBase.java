/*
 * Stores a view's visibility from a property bundle and applies it later to the view.
 */
package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

/**
 * Holder of one view's properties. The base keeps the "visible" value of setViewVisible:
 * 1 shows the view, 0 and 2 hide it.
 */
public class PropBase {

	/**
	 * -1 means never set, so restoreProperty leaves the view's visibility alone.
	 */
	private int visible = -1;

	public void storeProperty(Bundle bundle) {
		if (bundle.containsKey("visible")) {
			visible = bundle.getInt("visible", -1);
		}
	}

	public void restoreProperty(View view) {
		if (visible != -1) {
			// Any value other than 1, including 0 and 2, gives GONE.
			view.setVisibility(visible == 1 ? View.VISIBLE : View.GONE);
		}
	}
}
