/*
 * Wraps Toast.makeText with LENGTH_SHORT and shows the toast at once; it keeps no state.
 */
package cn.obtezo.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Shows a short toast; call on the UI thread.
	 */
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
