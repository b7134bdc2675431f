/*
 * What a screen implements so ViewModel can push data, door warnings, dialogs, a new layout or a
 * finish request to it.
 */
package cn.obtezo.viewmodel;

import android.os.Bundle;

/**
 * The screen ViewModel currently reports to.
 */
public interface IUpdateUI {
	void updateUI(Bundle data);

	void showDoorWarn(int[] doors);

	void finishActivity();

	void showAlertDialog(String title, String content, String button, OnMyDlgActionListener listener);

	void resetContentView(int layoutId);
}
