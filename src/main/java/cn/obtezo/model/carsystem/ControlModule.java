/*
 * Sends car-control commands and HUD key presses under MSG_ID_CONTROL, and handles the device's
 * support and result replies. A command needs a stored six-character password; without one, the
 * command is parked in mPendingCmd and the password dialog opens, with mPswStep recording what the
 * next entry is for. Changing the password is a two-step dialog (old, then new) whose frame
 * carries both. The new password is saved only after the device reports success, while a
 * wrong-password result clears the stored one.
 */
package cn.obtezo.model.carsystem;

import android.content.Context;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewDefine;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

/**
 * Car control (with the six-digit password kept in "passwd") and the HUD setting keys.
 */
public class ControlModule {
	// command codes of 34 01; 0 stands for the password change in a 34 12 result
	private static final int[] COMMAND_IDS = { R.id.car_power_on, R.id.car_power_off, R.id.car_lock, R.id.car_unlock,
			R.id.car_window_open, R.id.car_window_close, R.id.car_skylight_open, R.id.car_trunk_open };
	/**
	 * Parallel to COMMAND_IDS: entry i is the hint text for command code i + 1.
	 */
	private static final String[] COMMAND_NAMES = { "启动", "熄火", "锁车", "解锁", "开窗", "关窗", "开天窗", "开尾箱" };
	/**
	 * Code 0 in a result frame marks the password change rather than a car command; car commands
	 * start at 1.
	 */
	private static final int CMD_CHANGE_PSW = 0;

	/**
	 * Values of mPswStep; 0 means no password entry is pending, and onPassword then ignores what
	 * is entered.
	 */
	private static final int PSW_FOR_COMMAND = 1;
	private static final int PSW_OLD = 2;
	private static final int PSW_NEW = 3;

	private CarModel carModel;
	private Context mContext = null;
	private boolean mSupport = false;
	private String mPassword = "";
	private String mOldPassword = "";
	private String mNewPassword = "";
	private int mPswStep = 0;
	/**
	 * The command waiting for a password, or 0 when none; onClkCommand fills it and onPassword
	 * sends it.
	 */
	private int mPendingCmd = 0;

	public ControlModule(CarModel carModel) {
		this.carModel = carModel;
	}

	public void init(Context context) {
		mContext = context;
		mPassword = new SharedPreferenceUtil(context).getPasswd();
	}

	public boolean isCarControlSupport() {
		return mSupport;
	}

	public void onClkCarControl() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_CONTROL);
	}

	public void onViewEvent(ViewEvent event) {
		int id = event.getTag();
		// Command buttons map to 1-based codes by position: car_lock is at index 2, so it sends
		// code 3.
		for (int i = 0; i < COMMAND_IDS.length; i++) {
			if (COMMAND_IDS[i] == id) {
				onClkCommand(i + 1);
				return;
			}
		}
		switch (id) {
		case R.id.reset_control_psw:
			askPassword(PSW_OLD, "请输入原密码");
			break;
		// The password dialog reports the entered text with its layout id as the event tag.
		case R.layout.layout_password_dialog:
			onPassword(event.getString());
			break;
		case R.id.hud_set_screen_up:
			sendHudKey(1);
			break;
		case R.id.hud_set_screen_down:
			sendHudKey(2);
			break;
		case R.id.hud_set_inc:
			sendHudKey(3);
			break;
		case R.id.hud_set_dec:
			sendHudKey(4);
			break;
		case R.id.hud_set_ok:
			sendHudKey(5);
			break;
		case R.id.gesture_up:
			sendHudKey(7);
			break;
		case R.id.gesture_down:
			sendHudKey(8);
			break;
		case R.id.gesture_ok:
			sendHudKey(9);
			break;
		case R.id.setting_hud_screen:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET_SCREEN);
			// Besides switching the app page, this tells the HUD to show its own screen-setting
			// page.
			ToDeviceCodec.sendJumpPage(4);
			break;
		case R.id.hud_set_back:
			// Leaving the screen-setting page sends key 6 to the HUD before the app page changes
			// back.
			sendHudKey(6);
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET);
			break;
		case R.id.setting_hud:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET);
			break;
		default:
			break;
		}
	}

	private void onClkCommand(int cmd) {
		if (!mSupport) {
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, "车辆不支持控制");
			return;
		}
		// Only the length is checked, so any six characters count as a stored password.
		if (mPassword == null || mPassword.length() != 6) {
			mPendingCmd = cmd;
			askPassword(PSW_FOR_COMMAND, "请输入控制密码");
			return;
		}
		sendCommand(cmd);
	}

	private void askPassword(int step, String hint) {
		mPswStep = step;
		ViewModel.getIns().setViewProperty(R.id.car_control_hint, hint);
		ViewModel.getIns().refreshView(R.layout.layout_password_dialog);
	}

	private void onPassword(String psw) {
		// An entry that is not six characters long is dropped without a hint, and mPswStep stays
		// as it was, so the dialog can be answered again.
		if (psw == null || psw.length() != 6) {
			return;
		}
		switch (mPswStep) {
		case PSW_FOR_COMMAND:
			mPswStep = 0;
			storePassword(psw);
			// mPendingCmd is cleared after sending, so a later password entry does not repeat the
			// command.
			if (mPendingCmd != 0) {
				sendCommand(mPendingCmd);
				mPendingCmd = 0;
			}
			break;
		case PSW_OLD:
			mOldPassword = psw;
			askPassword(PSW_NEW, "请输入新密码");
			break;
		case PSW_NEW:
			mPswStep = 0;
			mNewPassword = psw;
			// The frame is the subcode, then six bytes of the old password and six of the new; the
			// stored password changes only when a success result for code 0 comes back.
			byte[] data = new byte[13];
			data[0] = ToDeviceCodec.CTRL_CHANGE_PSW;
			System.arraycopy(mOldPassword.getBytes(), 0, data, 1, 6);
			System.arraycopy(mNewPassword.getBytes(), 0, data, 7, 6);
			ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_CONTROL, data);
			break;
		default:
			break;
		}
	}

	private void storePassword(String psw) {
		mPassword = psw;
		if (mContext != null) {
			new SharedPreferenceUtil(mContext).setPasswd(psw);
		}
	}

	private void sendCommand(int cmd) {
		byte[] data = new byte[8];
		data[0] = ToDeviceCodec.CTRL_COMMAND;
		data[1] = (byte) cmd;
		// Six password bytes follow the subcode and the command code, giving an 8-byte payload.
		System.arraycopy(mPassword.getBytes(), 0, data, 2, 6);
		ViewModel.getIns().setViewProperty(R.id.car_control_hint, COMMAND_NAMES[cmd - 1] + "...");
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_CONTROL, data);
	}

	private void sendHudKey(int key) {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_CONTROL, new byte[] { ToDeviceCodec.CTRL_HUD_KEY, (byte) key });
	}

	/** 34 11 support, 34 12 cmd result */
	public void onRecvMsg(byte[] data) {
		// A frame needs at least the id, the subcode and one value; byte 0 is not checked here.
		if (data.length < 3) {
			return;
		}
		if (data[1] == ToDeviceCodec.CTRL_SUPPORT) {
			boolean support = data[2] == 1;
			if (support != mSupport) {
				mSupport = support;
				for (int id : COMMAND_IDS) {
					ViewModel.getIns().setViewProperty(id, mSupport ? 1 : 0);
				}
				// home shortcuts are laid out again
				ViewModel.getIns().refreshView(ViewDefine.VIEW_APPS_LIST);
			}
		} else if (data[1] == ToDeviceCodec.CTRL_RESULT && data.length >= 4) {
			int cmd = data[2] & 0xff;
			int result = data[3] & 0xff;
			// Code 0 names the password change, codes 1..8 a command, and higher codes an empty
			// name. For example, [id, CTRL_RESULT, 3, 0] reports the third command name with the
			// success suffix.
			String name = cmd == CMD_CHANGE_PSW ? "修改密码"
					: (cmd <= COMMAND_NAMES.length ? COMMAND_NAMES[cmd - 1] : "");
			String hint;
			if (result == 0) {
				hint = name + "成功";
				if (cmd == CMD_CHANGE_PSW) {
					storePassword(mNewPassword);
				}
			} else if (result == 1) {
				hint = "密码错误";
				// A wrong password erases the stored one, so the next command asks for it again.
				storePassword("");
			} else {
				hint = name + "失败";
			}
			ViewModel.getIns().setViewProperty(R.id.car_control_hint, hint);
		}
	}
}
