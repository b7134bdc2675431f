/*
 * Builds and shows a new two-button AlertDialog on every show call, using the labels last passed
 * to setButtonText.
 */
package cn.obtezo.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obtezo.viewmodel.OnMyDlgActionListener;

/**
 * A message with a left (positive) and a right (negative) button.
 */
public class HintAlertDlg {
	private Context mContext;
	private String mLeftText;
	private String mRightText;

	public HintAlertDlg(Context context) {
		mContext = context;
	}

	public void setButtonText(String left, String right) {
		mLeftText = left;
		mRightText = right;
	}

	public void show(String content, final OnMyDlgActionListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(content);
		builder.setPositiveButton(mLeftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null listener is allowed; the buttons then only close the dialog.
				if (listener != null) {
					listener.onPositive();
				}
			}
		});
		builder.setNegativeButton(mRightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onNegative();
				}
			}
		});
		// The dialog is not kept, so nothing here can dismiss it later.
		builder.create().show();
	}
}
