/*
 * Runs the app side of the HUD link. Bluetooth events and the HUD-ready frame become messages that
 * sendToService posts to the service's handler, while handleAppInitOK, sendHeartbeat and syncTime
 * build the outgoing system frames. onRecvMsg checks each incoming frame's length and dispatches
 * on its subcode to decoders. The decoders fill the public fields and ObdData, push display
 * strings to ViewModel, and speak the warnings that Settings enables. The warning state fields
 * remember the previous frame, so each warning is spoken when its condition starts rather than on
 * every frame.
 */
package cn.obtezo.model.carsystem;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.entity.PID;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.CarAssistService;
import cn.obtezo.model.carassist.Settings;
import cn.obtezo.model.voice.AsrSender;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.navi.BaiduNaviClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The HUD module itself: heartbeat, init and time sync out; live car data, VIN, fault codes, PIDs,
 * door/handbrake/seatbelt state and gear-lock options in (frame layouts in ToDeviceCodec).
 */
public class DeviceModule {
	private static final String tag = "DeviceModule";

	private CarModel carModel;
	private int mMCUUpgradeMethod = 1;
	private String mMcuUUID = null;
	/**
	 * Created once and never replaced, so a reference obtained from getObdData stays current.
	 */
	private ObdData mObdData = new ObdData();
	private BaiduNaviClient mBaiduNaviClient = null;

	/**
	 * Public live values, overwritten by every live-data frame.
	 */
	public int mSpeed = 0;
	public int mVoltage = 0;			// mV
	public int mWaterTemperature = 0;	// °C + 40
	public int mRotate = 0;				// r/min
	public String mMemission = "";		// catalyst temperature text
	public int mSolarTermDoor = 0;		// throttle 0..255
	String mVIN = "";
	/**
	 * Gear-lock options, 0 or 1; onViewEvent toggles them locally, and OBD_GEAR_LOCK frames from
	 * the device overwrite them.
	 */
	int mGearPUnlock = 0;
	int mGearDLock = 0;
	/**
	 * Each warned flag or previous-state field lets a voice warning play once when its condition
	 * begins, not on every frame.
	 */
	boolean mWaterWarned = false;
	boolean mVoltageWarned = false;
	int mDoors = 0;
	int mHandbrake = 0;
	int mSeatbelt = 0;

	public DeviceModule(CarModel carModel) {
		this.carModel = carModel;
	}

	public void onBTConnected() {
		Log.d(tag, "onBTConnected");
		// Three messages are posted in this order: connected, init OK, then time sync; each one
		// retries on its own if the handler is not ready yet.
		sendToService(CarAssistService.MSG_BT_CONNECTED);
		sendToService(CarAssistService.MSG_SEND_INIT_OK);
		sendToService(CarAssistService.MSG_SYNC_TIME);
	}

	public void onBTDisconnected() {
		Log.d(tag, "onBTDisconnected");
		sendToService(CarAssistService.MSG_BT_DISCONNECTED);
	}

	/** The service runs the link's timers. The link can come up before the service is bound: then try again shortly. */
	private void sendToService(final int what) {
		// The handler is looked up on every call, so the retry picks up a handler that appears
		// later.
		Handler h = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
		if (h != null) {
			h.sendEmptyMessage(what);
		} else {
			// Retries every 100 ms on the main looper, with no limit, until the handler exists.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					sendToService(what);
				}
			}, 100);
		}
	}

	public void handleAppInitOK() {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_SYSTEM, new byte[] { ToDeviceCodec.SYS_APP_INIT_OK });
	}

	public void sendHeartbeat() {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_SYSTEM, new byte[] { ToDeviceCodec.SYS_HEARTBEAT });
	}

	public void syncTime() {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1; the year is sent as an offset from 2000, and
		// DAY_OF_WEEK is 1 for Sunday.
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_SYSTEM, new byte[] { ToDeviceCodec.SYS_TIME,
				(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
				(byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND),
				(byte) c.get(Calendar.DAY_OF_WEEK) });
	}

	public void connectBaiduNavi() {
		// The client is created lazily with the application context and then reused; connect is
		// requested only when it is not already connected.
		if (mBaiduNaviClient == null) {
			mBaiduNaviClient = new BaiduNaviClient(ObtezoApplication.getInstance());
		}
		if (!mBaiduNaviClient.isConnectedWithBaiduNavi()) {
			mBaiduNaviClient.connectBaiduNavi();
		}
	}

	public int getMCUUpgradeMethod() {
		return mMCUUpgradeMethod;
	}

	public void setMCUUpgradeMethod(int method) {
		mMCUUpgradeMethod = method;
	}

	public String getMcuUUID() {
		return mMcuUUID;
	}

	public void setMcuUUID(String uuid) {
		mMcuUUID = uuid;
	}

	public ObdData getObdData() {
		return mObdData;
	}

	public void onViewEvent(ViewEvent event) {
		int id = event.getTag();
		int which;
		int value;
		if (id == R.id.gear_p_unlock_onoff) {
			// Each tap flips the local value; which is 1 for the P-unlock option and 2 for the
			// D-lock option in the frame sent below.
			mGearPUnlock = mGearPUnlock == 1 ? 0 : 1;
			which = 1;
			value = mGearPUnlock;
		} else if (id == R.id.gear_d_lock_onoff) {
			mGearDLock = mGearDLock == 1 ? 0 : 1;
			which = 2;
			value = mGearDLock;
		} else {
			return;
		}
		// The view changes before the device confirms; a later OBD_GEAR_LOCK frame overwrites both
		// values.
		ViewModel.getIns().setViewProperty(id, value);
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_OBD,
				new byte[] { ToDeviceCodec.OBD_SET_GEAR_LOCK, (byte) which, (byte) value });
	}

	/** Frames other than upgrade, font, phone, TPMS and control ones: [ID, payload...]. */
	public void onRecvMsg(byte[] data) {
		// Byte 0 is masked because ids above 127 are negative as Java bytes.
		if (data.length >= 2 && (data[0] & 0xff) == ToDeviceCodec.MSG_ID_SYSTEM
				&& data[1] == ToDeviceCodec.SYS_HUD_READY) {
			// the HUD (re)started: it learns the app is up and the time, and tells its features
			AsrSender.supportHUDAsr = data.length >= 3 && (data[2] & ToDeviceCodec.HUD_FEATURE_ASR) != 0;
			sendToService(CarAssistService.MSG_SEND_INIT_OK);
			sendToService(CarAssistService.MSG_SYNC_TIME);
			return;
		}
		// Every other frame must be an OBD frame with a subcode, and each case checks the length
		// its decoder reads.
		if (data.length < 2 || (data[0] & 0xff) != ToDeviceCodec.MSG_ID_OBD) {
			return;
		}
		switch (data[1]) {
		case ToDeviceCodec.OBD_LIVE_DATA:
			if (data.length >= 16) {
				onLiveData(data);
			}
			break;
		case ToDeviceCodec.OBD_VIN:
			if (data.length >= 19) {
				// Seventeen bytes after the id and subcode, decoded with the platform default
				// charset.
				mVIN = new String(data, 2, 17);
				ViewModel.getIns().setViewProperty(R.id.car_vin_code_value, mVIN);
				AppModel.getInstance().setCarVIN(mVIN);
			}
			break;
		case ToDeviceCodec.OBD_DTC:
			if (data.length >= 3) {
				onFaultCodes(data);
			}
			break;
		case ToDeviceCodec.OBD_PID:
			if (data.length >= 4) {
				mObdData.onPid(data);
				// Only the readings map changes here; the PID list object is rebuilt only by
				// showPid.
				ViewModel.getIns().refreshView(R.id.fast_detect_car_listview_pid);
			}
			break;
		case ToDeviceCodec.OBD_BODY:
			if (data.length >= 5) {
				// Door bitmask, handbrake and seatbelt, each read as unsigned.
				onBodyState(data[2] & 0xff, data[3] & 0xff, data[4] & 0xff);
			}
			break;
		case ToDeviceCodec.OBD_GEAR_LOCK:
			if (data.length >= 4) {
				mGearPUnlock = data[2] & 0xff;
				mGearDLock = data[3] & 0xff;
				ViewModel.getIns().setViewProperty(R.id.gear_p_unlock_onoff, mGearPUnlock);
				ViewModel.getIns().setViewProperty(R.id.gear_d_lock_onoff, mGearDLock);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads byte i as a value from 0 to 255.
	 */
	private static int u8(byte[] d, int i) {
		return d[i] & 0xff;
	}

	private void onLiveData(byte[] d) {
		// Layout: byte 2 speed, 3-4 rpm, 5-6 millivolts, 7 coolant + 40, 8 throttle, 9 fuel
		// percent, 10 gear character, 11-12 catalyst, 13-15 mileage; multi-byte values are
		// little-endian.
		mSpeed = u8(d, 2);
		mRotate = u8(d, 3) | (u8(d, 4) << 8);
		mVoltage = u8(d, 5) | (u8(d, 6) << 8);
		mWaterTemperature = u8(d, 7);
		mSolarTermDoor = u8(d, 8);
		int fuel = u8(d, 9);
		char gear = (char) u8(d, 10);
		int catalyst = u8(d, 11) | (u8(d, 12) << 8);
		int mileage = u8(d, 13) | (u8(d, 14) << 8) | (u8(d, 15) << 16);
		mMemission = String.format(Locale.getDefault(), "%d°C", catalyst);

		// Worked values: 12600 mV shows 12.6V, a coolant byte of 130 shows 90°C, and a throttle
		// byte of 128 shows 50.2%.
		String voltage = String.format(Locale.getDefault(), "%.1fV", mVoltage / 1000.0);
		String water = String.format(Locale.getDefault(), "%d°C", mWaterTemperature - 40);
		String rotate = String.format(Locale.getDefault(), "%dr/min", mRotate);
		String throttle = String.format(Locale.getDefault(), "%.1f", mSolarTermDoor * 100 / 255.0) + "%";
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.meter_speed_meter, mSpeed);
		vm.setViewProperty(R.id.meter_speed_value, String.valueOf(mSpeed));
		vm.setViewProperty(R.id.meter_rotate_value, String.valueOf(mRotate));
		vm.setViewProperty(R.id.meter_voltage_value, voltage);
		vm.setViewProperty(R.id.meter_temp_value, water);
		vm.setViewProperty(R.id.meter_gas_value, fuel + "%");
		vm.setViewProperty(R.id.meter_gear, String.valueOf(gear));
		vm.setViewProperty(R.id.meter_mileage_value, mileage + "km");
		vm.setViewProperty(R.id.system_power_supply_value, voltage);
		vm.setViewProperty(R.id.system_cooling_value, water);
		vm.setViewProperty(R.id.system_idling_value, rotate);
		vm.setViewProperty(R.id.system_memissions_value, mMemission);
		vm.setViewProperty(R.id.system_air_intake_value, throttle);

		Settings settings = AppModel.getInstance().getSettings();
		// Coolant above 105 °C (a byte above 145) counts as high; the warning plays only on the
		// frame where it becomes high, and only if the alarm setting is 1.
		boolean waterHigh = mWaterTemperature - 40 > 105;
		if (waterHigh && !mWaterWarned && settings.mTempVoiceOn == 1) {
			BDVoiceModel.getInstance().playWarningText("水温偏高");
		}
		mWaterWarned = waterHigh;
		// A reading of 0 counts as no voltage data, not as low; anything below 11.5 V warns once
		// per drop.
		boolean voltageLow = mVoltage > 0 && mVoltage < 11500;
		if (voltageLow && !mVoltageWarned && settings.mVoltageVoiceOn == 1) {
			BDVoiceModel.getInstance().playWarningText("电瓶电压偏低");
		}
		mVoltageWarned = voltageLow;
	}

	private void onFaultCodes(byte[] d) {
		int count = u8(d, 2);
		List<String> codes = new ArrayList<String>();
		// Codes are two bytes each, starting at offset 3; the bound stops at the last complete
		// pair even if the count byte claims more.
		for (int i = 0; i < count && 4 + i * 2 < d.length; i++) {
			int b0 = u8(d, 3 + i * 2);
			int b1 = u8(d, 4 + i * 2);
			// The top two bits pick the system letter, the next two give the first digit, then
			// come three hex digits: 0x01 0x23 gives P0123 and 0x41 0x23 gives C0123.
			codes.add(String.format("%c%d%X%02X", "PCBU".charAt(b0 >> 6), (b0 >> 4) & 3, b0 & 0xf, b1));
		}
		// Replaces the list reference, so a list obtained earlier from getDectectedErrObdList
		// keeps the old codes.
		mObdData.setDectectedErrObdList(codes);
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(R.id.scan_car_view, 0);
		vm.setViewProperty(R.id.err_detected_count, String.valueOf(codes.size()));
		vm.setViewProperty(R.id.err_count_value, String.valueOf(codes.size()));
		vm.setViewProperty(R.id.car_condition_img_result, codes.isEmpty() ? 0 : 1);
		vm.refreshView(R.id.obd_search_listview_obd);
	}

	private void onBodyState(int doors, int handbrake, int seatbelt) {
		Settings settings = AppModel.getInstance().getSettings();
		// Bits 0 to 4 of doors feed the five warning flags, in the same order as the names used
		// below.
		ViewModel.getIns().showDoorWarnView(doors & 1, (doors >> 1) & 1, (doors >> 2) & 1, (doors >> 3) & 1,
				(doors >> 4) & 1);
		// Speaks only when some door is open and the set of open doors has changed. A single open
		// door is named by its bit index, so doors 0x04 names the third entry; several open doors
		// give the generic text.
		if (doors != 0 && doors != mDoors && settings.mDoorVoiceOn == 1) {
			String[] names = { "左前门", "右前门", "左后门", "右后门", "后备箱" };
			String text = "多个门没有关";
			if (Integer.bitCount(doors) == 1) {
				text = names[Integer.numberOfTrailingZeros(doors)] + "没有关";
			}
			BDVoiceModel.getInstance().playWarningText(text);
		}
		// The handbrake and seatbelt warnings fire only on the frame where the value turns to 1.
		if (handbrake == 1 && mHandbrake != 1 && settings.mHandbrakeVoiceOn == 1) {
			BDVoiceModel.getInstance().playWarningText("请放下手刹");
		}
		if (seatbelt == 1 && mSeatbelt != 1 && settings.mSeatbeltVoiceOn == 1) {
			BDVoiceModel.getInstance().playWarningText("请系好安全带");
		}
		// Stored after the checks, because each check compares the new value with the previous
		// frame's.
		mDoors = doors;
		mHandbrake = handbrake;
		mSeatbelt = seatbelt;
	}

	/** Fault codes of the last detect and the fast-detect PID readings. */
	public static class ObdData {
		/**
		 * PIDS and NAMES are parallel and must keep the same length and order.
		 */
		private static final int[] PIDS = { 0x04, 0x05, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F, 0x10, 0x11, 0x2F, 0x33, 0x3C,
				0x42, 0x46 };
		private static final String[] NAMES = { "发动机负荷", "冷却液温度", "进气歧管压力", "发动机转速", "车速", "点火提前角",
				"进气温度", "空气流量", "节气门位置", "燃油液位", "大气压力", "三元催化器温度", "控制模块电压", "环境温度" };

		private List<String> mDectectedErrObdList = new ArrayList<String>();
		/**
		 * The last raw bytes for each PID number, replaced on every reading.
		 */
		private Map<Integer, byte[]> mPidValues = new LinkedHashMap<Integer, byte[]>();
		private List<PID> mPidDataList = new ArrayList<PID>();
		private boolean mShowAll = false;

		public List<String> getDectectedErrObdList() {
			return mDectectedErrObdList;
		}

		void setDectectedErrObdList(List<String> list) {
			mDectectedErrObdList = list;
		}

		public List<PID> getPidDataList() {
			return mPidDataList;
		}

		public boolean isShowAll() {
			return mShowAll;
		}

		public void onClkShowAll() {
			mShowAll = !mShowAll;
		}

		/**
		 * Frame layout: id, subcode, PID number, then the data bytes. Both methods synchronize on
		 * this object, so showPid never reads the map mid-update.
		 */
		synchronized void onPid(byte[] d) {
			byte[] value = new byte[d.length - 3];
			System.arraycopy(d, 3, value, 0, value.length);
			mPidValues.put(d[2] & 0xff, value);
		}

		/** Rebuilds the list: received PIDs only, or every known one ("--" when not read). */
		public synchronized void showPid() {
			// Builds a fresh list and swaps the reference at the end, so readers of getPidDataList
			// never see a half-built list.
			List<PID> list = new ArrayList<PID>();
			for (int i = 0; i < PIDS.length; i++) {
				byte[] v = mPidValues.get(PIDS[i]);
				if (v == null && !mShowAll) {
					continue;
				}
				PID pid = new PID();
				pid.name = NAMES[i];
				pid.value = v == null ? "--" : format(PIDS[i], v);
				list.add(pid);
			}
			mPidDataList = list;
		}

		// SAE J1979 mode 01 formulas
		private static String format(int pid, byte[] v) {
			int a = v[0] & 0xff;
			// Two-byte PIDs use A*256+B, and ab falls back to A when only one byte came; for
			// example, rpm bytes 0x1A 0xF8 give 6904, shown as 1726r/min.
			int ab = v.length > 1 ? (a << 8) | (v[1] & 0xff) : a;
			switch (pid) {
			case 0x04:
			case 0x11:
			case 0x2F:
				return String.format(Locale.getDefault(), "%.1f%%", a * 100 / 255.0);
			case 0x05:
			case 0x0F:
			case 0x46:
				return (a - 40) + "°C";
			case 0x0B:
			case 0x33:
				return a + "kPa";
			case 0x0C:
				return (ab / 4) + "r/min";
			case 0x0D:
				return a + "km/h";
			case 0x0E:
				// Timing advance is A/2 - 64, so A = 140 gives 6.0°.
				return String.format(Locale.getDefault(), "%.1f°", a / 2.0 - 64);
			case 0x10:
				return String.format(Locale.getDefault(), "%.2fg/s", ab / 100.0);
			case 0x3C:
				return String.format(Locale.getDefault(), "%.1f°C", ab / 10.0 - 40);
			case 0x42:
				return String.format(Locale.getDefault(), "%.2fV", ab / 1000.0);
			default:
				// Any other PID shows its raw number.
				return String.valueOf(ab);
			}
		}
	}
}
