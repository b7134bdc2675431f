/*
 * Shows a new AlertDialog holding a fresh EditText on every show call. Button labels are read from
 * setButtonText at that moment, so later changes affect only later dialogs. The listener is used
 * without a null check, so it must not be null.
 */
package cn.obtezo.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for one line of text: the left (positive) button hands it over, the right one cancels.
 */
public class EditTextAlertDlg {

	public interface OnEditTextDlgActionListener {
		void onPositive(String input);

		void onNegative();

		void onDismiss();
	}

	private Context mContext;
	private String mLeftText;
	private String mRightText;

	public EditTextAlertDlg(Context context) {
		mContext = context;
	}

	public void setButtonText(String left, String right) {
		mLeftText = left;
		mRightText = right;
	}

	public void show(String title, final OnEditTextDlgActionListener listener) {
		final EditText input = new EditText(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setView(input);
		builder.setPositiveButton(mLeftText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reads the text when the button is tapped, so it includes every edit made before
				// that tap.
				listener.onPositive(input.getText().toString());
			}
		});
		builder.setNegativeButton(mRightText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onNegative();
			}
		});
		AlertDialog dialog = builder.create();
		// Set on the built dialog, so onDismiss runs after onPositive or onNegative and also on
		// any other dismissal, such as back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
		dialog.show();
	}
}
