/*
 * Shows an AlertDialog on the main thread against whichever context ViewModel reports as current,
 * and forwards button presses to a single OnDialogAction. The button texts and the listener are
 * plain fields set before showDialog. They are read only when the posted Runnable runs, so a
 * change made right after showDialog still applies to that dialog. Each instance keeps one pair of
 * texts and one listener, so every dialog it shows shares them.
 */
package cn.obtezo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.obtezo.viewmodel.ViewModel;

/**
 * A two-button alert on the current screen. showDialog may be called from any thread; the dialog
 * is built on the UI thread, and nothing is shown when no screen is current.
 */
public class ShowDialogUtil {

	public interface OnDialogAction {
		void onPositive();

		void onNegative();
	}

	private String mPositiveText;
	private String mNegativeText;
	private OnDialogAction mOnDialogAction = null;

	public void setButtonText(String positive, String negative) {
		mPositiveText = positive;
		mNegativeText = negative;
	}

	public void setOnDialogActionListern(OnDialogAction listener) {
		mOnDialogAction = listener;
	}

	public void showDialog(final String title, final String message) {
		// A fresh Handler on the main looper is used each time. The post returns at once, so the
		// dialog appears only after showDialog has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context curContext = ViewModel.getIns().getCurContext();
				// With no current screen the request is dropped, and neither callback ever fires
				// for it.
				if (curContext == null) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener is read at click time, so a listener set or cleared while
						// the dialog is open is the one that gets called.
						if (mOnDialogAction != null) {
							mOnDialogAction.onPositive();
						}
					}
				});
				builder.setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnDialogAction != null) {
							mOnDialogAction.onNegative();
						}
					}
				});
				builder.create().show();
			}
		});
	}
}
