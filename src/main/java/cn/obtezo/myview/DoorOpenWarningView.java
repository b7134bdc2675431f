/*
 * Keeps at most one door warning dialog per fragment manager, found again by TAG, and feeds it the
 * latest door array. showOsdView chooses between showing, updating the message and dismissing, and
 * onCreateDialog builds the first message from the same array.
 */
package cn.obtezo.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Warns of open doors. doors: left front, right front, left rear, right rear, trunk; 0 = closed.
 * Shown while any is open, updated in place, dismissed when all are closed.
 */
public class DoorOpenWarningView extends DialogFragment {
	private static final String TAG = "DoorOpenWarningView";
	private static final String[] NAMES = { "左前门", "右前门", "左后门", "右后门", "后备箱" };
	/**
	 * Five open/closed flags, all closed at first, replaced wholesale by each showOsdView call.
	 */
	private int[] mDoors = new int[5];

	/**
	 * The warning already on this screen, or a new one; null if the screen is going away.
	 */
	public static DoorOpenWarningView getInstance(Activity activity, FragmentManager fm) {
		// Nothing can be shown on a finishing activity, so callers get null and must check for it.
		if (activity == null || activity.isFinishing() || fm == null) {
			return null;
		}
		Fragment f = fm.findFragmentByTag(TAG);
		if (f instanceof DoorOpenWarningView) {
			return (DoorOpenWarningView) f;
		}
		return new DoorOpenWarningView();
	}

	public void showOsdView(int[] doors, FragmentManager fm) {
		// The caller's array is kept by reference, not copied.
		mDoors = doors;
		String text = getWarnText();
		// When already added, no open door dismisses the dialog; otherwise the existing dialog's
		// message is updated in place.
		if (isAdded()) {
			if (text == null) {
				dismiss();
			} else if (getDialog() != null) {
				((AlertDialog) getDialog()).setMessage(text);
			}
		} else if (text != null) {
			// executePendingTransactions adds the fragment at once, so an immediate second call
			// finds it by TAG and updates it instead of showing a second dialog.
			show(fm, TAG);
			fm.executePendingTransactions();
		}
	}

	private String getWarnText() {
		StringBuilder sb = new StringBuilder();
		// Stops at the shorter of the two arrays; e.g. {1,0,0,0,1} lists the left front door and
		// the trunk, joined by 、.
		for (int i = 0; i < NAMES.length && i < mDoors.length; i++) {
			if (mDoors[i] != 0) {
				sb.append(sb.length() == 0 ? "" : "、").append(NAMES[i]);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle("车门未关")
				.setMessage(getWarnText())
				.setPositiveButton("确定", null)
				.create();
	}
}
