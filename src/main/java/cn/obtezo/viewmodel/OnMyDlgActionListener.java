/*
 * Two callbacks, one per dialog button, passed in through IUpdateUI.showAlertDialog.
 */
package cn.obtezo.viewmodel;

/**
 * Told which button of a HintAlertDlg was pressed.
 */
public interface OnMyDlgActionListener {
	void onPositive();

	void onNegative();
}
