/*
 * Stores property bundles per view id in a SparseArray of PropBase objects, each created through
 * ViewDefine.newPropById on first use. restoreUIProperty applies them back to a view found by its
 * getId, so the id in the bundle must match the view's resource id.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.obtezo.sinjetui.data.PropBase;

/**
 * Keeps the last properties set for each view id, so a screen can show them when it comes up.
 */
public class ViewPropertyCenter {
	private SparseArray<PropBase> mProps = new SparseArray<PropBase>();

	public void handleSetViewProp(Bundle data) {
		int id = data.getInt("id", -1);
		// A bundle without "id" is dropped, and nothing is created for it.
		if (id == -1) {
			return;
		}
		PropBase prop = mProps.get(id);
		if (prop == null) {
			prop = ViewDefine.newPropById(id);
			mProps.put(id, prop);
		}
		// Later bundles for the same id go to the same PropBase, which keeps the most recent
		// values.
		prop.storeProperty(data);
	}

	public void restoreUIProperty(View view) {
		PropBase prop = mProps.get(view.getId());
		// A view whose id was never stored is left as it is.
		if (prop != null) {
			prop.restoreProperty(view);
		}
	}
}
