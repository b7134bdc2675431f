/*
 * Opens the right dialog for a given view or layout id: either a password panel or a day/night
 * mode chooser.
 */
package cn.obtezo.carassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

public class DialogView {
	Context context;

	/**
	 * Created on first use and then reused, so repeated requests show the same panel.
	 */
	PasswordPannel pp = null;

	public DialogView(Context context) {
		this.context = context;
	}

	/**
	 * 处理一些需要弹对话框的view
	 * 
	 * @return 仅日夜模式对话框返回true
	 */
	boolean handleView(int viewid) {
		boolean b = false;
		switch (viewid) {
		case R.layout.layout_password_dialog:
			showPasswordPannel();
			break;
		case R.id.navi_set_day_night_mode:
			showDayNightMode();
			b = true;
			break;
		}
		return b;
	}

	private void showDayNightMode() {
		int mode = AppModel.getInstance().getDayNightMode();
		// The current mode, taken as an index from 0 to 2, preselects one of the three choices;
		// picking one stores its index, updates the shown label and closes the dialog.
		new AlertDialog.Builder(context)
				.setTitle("导航模式选择")
				.setIcon(null)
				.setSingleChoiceItems(
						new String[] { "自动模式", "日间模式", "夜间模式" }, mode,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AppModel.getInstance().setDayNightMode(which);
								refreshDayNightMode(which);
								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	private void refreshDayNightMode(int which) {
		Resources res = context.getResources();
		String[] dayNightMode = new String[] {
				res.getString(cn.obtezo.mediaplayer.R.string.auto_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.day_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.night_mode) };
		// Guards the array lookup: for example, which 1 shows the day_mode string, while 3 or more
		// leaves the label unchanged.
		if (which < dayNightMode.length) {
			ViewModel.getIns().setViewProperty(
					R.id.navi_set_day_night_mode_value, dayNightMode[which]);
		}
	}

	void showPasswordPannel() {
		if (pp == null) {
			pp = new PasswordPannel(context, R.style.CustomDialog);
		}
		pp.show();
	}
}
