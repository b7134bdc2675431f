/*
 * Routes UI view events to the device, TPMS and control modules, reassembles framed bytes from the
 * device into packets, and drives the upgrade check, download and install. The constructor starts
 * a WorkerThread and binds ModelMsgHandler to its looper; device packets (what 5) and app messages
 * (what 1) are posted there, so they are processed off the caller's thread in arrival order. UI
 * work comes back through UIHandler. The upgrade path shares apkUrl and mUpgradeUtil:
 * startVersionCheck must fill them before startUpgrade does anything.
 */
package cn.obtezo.model.carsystem;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.UpgradeInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.ShowDialogUtil;
import cn.obtezo.utils.ToastUtil;
import cn.obtezo.utils.UpgradeUtil;
import cn.obtezo.viewmodel.IOnViewEventListener;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class CarModel implements IOnViewEventListener {
	/**
	 * The length byte is masked to at most 255, so a whole frame is at most 255 data bytes plus 4
	 * framing bytes and always fits.
	 */
	public static final int MCU_MSG_LENGTH = 1024;

	private static CarModel carModel;

	private static String tag = "Dispatcher";
	WorkerThread workerThread = null;
	ModelMsgHandler modelMsgHandler = null;

	private boolean isFirstEnter = true;// 是否是第一次进入这个系统

	public DeviceModule devModule = new DeviceModule(this);
	public TpmsModule tpmsModule = new TpmsModule(this);

	public ControlModule controlModule = new ControlModule(this);

	/**
	 * Created with Handler's no-argument constructor while CarModel is being built, so the
	 * constructing thread must have a Looper, normally the main thread, or construction throws.
	 */
	UIHandler mUIHandler = new UIHandler();

	String apkUrl = null;
	UpgradeUtil mUpgradeUtil = null;	// the check that found apkUrl, keeping its MD5
	ShowDialogUtil.OnDialogAction mOnDialogAction = null;

	/**
	 * Parser state kept between onRecvMsgFromDevice calls, so a frame may arrive split across
	 * several reads.
	 */
	private int mMsgEndPos = 0;
	private int mMsgLen = 0;
	public byte[] mMsgBuf = new byte[MCU_MSG_LENGTH];

	public static CarModel getInstance() {
		if (carModel == null)
			carModel = new CarModel();
		return carModel;
	}

	public CarModel() {
		this.workerThread = new WorkerThread("Model Main ProcThread");
		this.modelMsgHandler = new ModelMsgHandler(this, workerThread.getLooper());

		// Registering here means view events reach onViewEvent as soon as the instance exists.
		ViewModel.getIns().setOnViewEventListener(this);
	}

	public ModelMsgHandler getMsgHandler() {

		return modelMsgHandler;
	}

	/**
	 * Posts what 1 with no data, the same code onAppMessage uses, so the worker sees an empty data
	 * Bundle in this case.
	 */
	public void onAppStartup() {
		Message msg = this.modelMsgHandler.obtainMessage();
		msg.what = 1;
		modelMsgHandler.sendMessage(msg);
	}

	public void startVersionCheck(final boolean showSuccee) {
		android.util.Log.i(tag, "startVersionCheck");

		// The version check does network I/O, so it runs on a new thread; showSuccee false keeps
		// the latest and failed outcomes silent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				UpgradeUtil upgradeUtil = new UpgradeUtil(ObtezoApplication.getInstance());
				int haveNew = upgradeUtil.haveNewVersion(cn.obtezo.utils.ServerSetting.url("http://203.0.113.10:8080/upgradeweb/AutoUpgrade?flag=mazdahud"));
				// 1: 有新版本, 2: 已是最新版本, 其他: 检查失败
				if (haveNew == 1) {
					UpgradeInfo info = upgradeUtil.getUpgradeInfo();
					if (info == null) {
						return;
					}
					// Kept for startUpgrade, which returns early while apkUrl is null or empty.
					apkUrl = info.downloadUrl;
					mUpgradeUtil = upgradeUtil;
					String str = "版本号:" + info.vname + "\r\n" + "更新日期:" + info.date + "\r\n" + "更新内容:\r\n"
							+ info.updateContent;
					showUpgradeDialog(str);
				} else if (haveNew == 2) {
					if (showSuccee) {
						showToastInUIThread("您使用的是最新的版本");
					}

				} else {
					if (showSuccee) {
						showToastInUIThread("检查更新失败");
					}

				}

			}
		}).start();

	}

	public void showUpgradeDialog(String message) {
		Log.d("dialog", "showUpgradeDialog");
		ShowDialogUtil dialogUtil = new ShowDialogUtil();
		dialogUtil.setButtonText("升级", "以后再说");
		// The listener belongs to this ShowDialogUtil and does not go through mOnDialogAction.
		dialogUtil.setOnDialogActionListern(new ShowDialogUtil.OnDialogAction() {

			@Override
			public void onPositive() {
				Log.d("dialog", "onPositive");
				startUpgrade();
			}

			@Override
			public void onNegative() {
				Log.d("dialog", "onNegative");
			}
		});
		dialogUtil.showDialog("有新版本", message);
	}

	/**
	 * Note the argument order: negativeText comes before positiveText; all four strings travel in
	 * a Bundle as what 1 so UIHandler builds the dialog on its own thread.
	 */
	public void showDialogAlertInUIThread(String title, String message, String negativeText, String positiveText) {

		Message msg = Message.obtain(this.mUIHandler);
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("CONTENT", message);
		bundle.putString("TITLE", title);
		bundle.putString("POSITIVE", positiveText);
		bundle.putString("NEGATIVE", negativeText);
		msg.setData(bundle);
		mUIHandler.sendMessage(msg);
	}

	/**
	 * Posted as what 2; the toast is dropped if ViewModel has no current Context when UIHandler
	 * runs.
	 */
	public void showToastInUIThread(String content) {
		Message msg = Message.obtain(this.mUIHandler);
		msg.what = 2;
		Bundle bundle = new Bundle();
		bundle.putString("CONTENT", content);
		msg.setData(bundle);
		mUIHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	class UIHandler extends Handler {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content;
			switch (msg.what) {
			case 1:
				Log.d("uithread", "handle msg");
				Bundle bundle = msg.getData();
				content = bundle.getString("CONTENT");
				String title = bundle.getString("TITLE");
				String positive = bundle.getString("POSITIVE");
				String negative = bundle.getString("NEGATIVE");
				showDialogAlert(title, content, negative, positive);
				break;
			case 2:
				content = msg.getData().getString("CONTENT");
				if (ViewModel.getIns().getCurContext() != null) {
					Log.d("uithread", "showToest:" + content);
					ToastUtil.showToast(ViewModel.getIns().getCurContext(), content);
				}
				break;
			}
		}
	}

	private void showDialogAlert(String title, String message, String negativeBtnText, String positiveBtnText) {
		Context curContext = ViewModel.getIns().getCurContext();
		if (curContext == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons call whichever listener setOnDialogActionListener stored last, so
				// one listener serves every dialog shown through showDialogAlertInUIThread.
				if (mOnDialogAction != null) {
					mOnDialogAction.onPositive();
				}
			}
		});

		builder.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mOnDialogAction != null) {
					mOnDialogAction.onNegative();
				}
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showUpgradeAlert(String message) {
		Context curContext = ViewModel.getIns().getCurContext();
		if (curContext == null) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(curContext);
		builder.setTitle("有新的版本哦");
		builder.setMessage(message);
		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("upgrade", "下载apk,更新");
				startUpgrade();
			}
		});

		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void setOnDialogActionListener(ShowDialogUtil.OnDialogAction listener) {
		this.mOnDialogAction = listener;
	}

	public void startUpgrade() {
		if (apkUrl == null || apkUrl.equals("")) {
			return;
		}

		// Captured into a final local before the thread starts, so a later version check replacing
		// mUpgradeUtil does not change which instance downloads and installs.
		final UpgradeUtil upgradeUtil = mUpgradeUtil;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("upgrade", "update thread run");
				try {
					int status = upgradeUtil.downloadNewApk(apkUrl);
					// 0: 下载成功, 1: 没有存储卡, -1: 下载出错
					if (status == 0) {
						// Waits two seconds after a successful download before installing; an
						// interrupt here lands in the catch below and skips installation.
						Thread.sleep(2000);
						upgradeUtil.installApk();
					} else if (status == 1) {
						CarModel.getInstance().showToastInUIThread("没有外置存储卡，无法下载");

					} else if (status == -1) {
						CarModel.getInstance().showToastInUIThread("下载出错");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onViewEvent(ViewEvent event) {
		Log.i(tag, "MainModel onViewEvent " + event.getTag());

		// Tags are resource ids; TPMS handlers get only the id, device and control handlers get
		// the whole event, and any unlisted id falls through to AppModel.
		switch (event.getTag()) {
		case R.id.tpms_rf_pair:
		case R.id.tpms_lf_pair:
		case R.id.tpms_rr_pair:
		case R.id.tpms_lr_pair:
		case R.id.car_meter_tpms_tab:
		case R.id.tpms_enter_pair:
		    tpmsModule.onViewClk(event.getTag());
        break;

		case R.id.gear_p_unlock_onoff:
		case R.id.gear_d_lock_onoff:
			devModule.onViewEvent(event);
			break;

		case R.id.car_window_open:
		case R.id.car_window_close:
		case R.id.car_skylight_open:
		case R.id.car_trunk_open:
		case R.id.car_unlock:
		case R.id.reset_control_psw:

		case R.id.car_lock:
		case R.id.car_power_on:
		case R.id.car_power_off:
		case R.layout.layout_password_dialog:

		case R.id.hud_set_screen_up:
		case R.id.hud_set_screen_down:
		case R.id.hud_set_inc:
		case R.id.hud_set_dec:
		case R.id.hud_set_ok:
		case R.id.hud_set_back:
		case R.id.setting_hud_screen:
		case R.id.setting_hud:
		case R.id.gesture_up:
		case R.id.gesture_down:
		case R.id.gesture_ok:
			this.controlModule.onViewEvent(event);
			break;
		default:
			AppModel.getInstance().onClkView(event.getTag());
			;
		}
	}

	public boolean isFirstEnter() {
		return isFirstEnter;
	}

	public void setFirstEnter(boolean isFirstEnter) {
		this.isFirstEnter = isFirstEnter;
	}


	// 包格式: 0xFF 0x55 长度 数据... 校验和
	public void onRecvMsgFromDevice(byte[] msg, int len) {
		if (len == 0 || msg == null) {
			return;
		}
		// Example: FF 55 02 A1 B2 55. Bytes 1 and 2 must be FF and 55 or the position resets; byte
		// 3 sets mMsgLen to 2; the frame ends when the position reaches 2 + 4 = 6. The sum runs
		// over indexes 2 to 4, length byte included: 0x02 + 0xA1 + 0xB2 = 0x155, whose low byte
		// 0x55 matches the last byte, so the data bytes A1 B2 are handed on.
		for (int i = 0; i < len; i++) {
			if (mMsgEndPos >= MCU_MSG_LENGTH) {
				mMsgEndPos = 0;
			}

			mMsgBuf[mMsgEndPos] = msg[i];
			mMsgEndPos++;

			switch (mMsgEndPos) {
			case 1: {
				if ((mMsgBuf[0] & 0xff) != 0xff) {
					mMsgEndPos = 0;
				}
				break;
			}
			case 2: {
				if ((mMsgBuf[1] & 0xff) != 0x55) {
					mMsgEndPos = 0;
				}
				break;
			}
			case 3: {
				mMsgLen = mMsgBuf[2] & 0xff;
				// Only logs; the frame is still collected to its full declared length.
				if (mMsgLen > 128) {
					System.out.println("analyseCarInfo if (m_nDataPacketLen > 128)");
				}
				break;
			}
			default: {
				// A zero-length frame completes at position 4, and its checksum is then the length
				// byte itself, 0.
				if (mMsgEndPos == (mMsgLen + 4)) {
					int sum = 0;
					for (int k = 2; k < (mMsgEndPos - 1); k++) {
						sum = sum + (mMsgBuf[k] & 0xff);
					}

					// A checksum mismatch drops the frame without notice; either way the state
					// resets to wait for the next header.
					if ((sum & 0xff) == (mMsgBuf[mMsgEndPos - 1] & 0xff)) {
						// The payload is copied out because mMsgBuf is reused for the next frame
						// as soon as this one is posted.
						byte[] tmpData = new byte[mMsgLen];
						System.arraycopy(mMsgBuf, 3, tmpData, 0, mMsgLen);
						getOnePackageMsg(tmpData, mMsgLen);
					}
					mMsgLen = 0;
					mMsgEndPos = 0;
				}
			}
			}
		}
	}

	/**
	 * Hands a validated payload to the worker thread as what 5 under the key KEY_MSG_DEVICE.
	 */
	private void getOnePackageMsg(byte[] btData, int nLen) {
		Message msg = CarModel.this.getMsgHandler().obtainMessage();
		msg.what = 5;
		Bundle data = new Bundle();
		data.putByteArray("KEY_MSG_DEVICE", btData);
		msg.setData(data);
		CarModel.this.getMsgHandler().sendMessage(msg);
	}

	public void onAppMessage(byte[] msg) {
		Message message = getMsgHandler().obtainMessage();
		message.what = 1;
		Bundle data = new Bundle();
		data.putByteArray("KEY_MSG_APP", msg);
		message.setData(data);
		getInstance().getMsgHandler().sendMessage(message);
	}

	public void init(Context ctx) {
		this.controlModule.init(ctx);
	}

	public void deInit() {
	}

}
