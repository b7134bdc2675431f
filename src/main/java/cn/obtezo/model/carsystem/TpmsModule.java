/*
 * Drives the tire pressure page. onViewClk turns pair-button taps into 0x32 requests to the HUD,
 * and onRecvMsg decodes each per-tire report into the pressure, temperature and status views.
 * mStatus keeps the last status byte of each tire, so a voice warning is spoken only when a
 * warning bit has just turned on, and only while the TPMS voice setting is 1. Every array is
 * indexed by the wire tire number 0 to 3.
 */
package cn.obtezo.model.carsystem;

import java.util.Locale;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewModel;
import cn.obtezo.viewmodel.PageDefine;

/**
 * Tire pressure: shows each tire's report (32 01) and sends the pairing requests.
 */
public class TpmsModule {
	// tire order on the wire: 0 lf, 1 rf, 2 lr, 3 rr
	private static final int[] PRESSURE_IDS = { R.id.tpms_lf_tire_pressure, R.id.tpms_rf_tire_pressure,
			R.id.tpms_lr_tire_pressure, R.id.tpms_rr_tire_pressure };
	private static final int[] TEMPERATURE_IDS = { R.id.tpms_lf_temperature, R.id.tpms_rf_temperature,
			R.id.tpms_lr_temperature, R.id.tpms_rr_temperature };
	private static final int[] STATUS_IDS = { R.id.tpms_lf_status, R.id.tpms_rf_status, R.id.tpms_lr_status,
			R.id.tpms_rr_status };
	/**
	 * Spoken tire names, indexed the same way as the view id arrays.
	 */
	private static final String[] TIRE_NAMES = { "左前轮", "右前轮", "左后轮", "右后轮" };

	// status bits
	static final int STATUS_LOW = 0x01;
	static final int STATUS_HIGH = 0x02;
	static final int STATUS_HOT = 0x04;
	static final int STATUS_LEAK = 0x08;
	static final int STATUS_NO_SIGNAL = 0x10;

	private CarModel carModel;
	/**
	 * Last status byte received per tire, all 0 until the first report; compared with each new
	 * report to find bits that just turned on.
	 */
	private int[] mStatus = new int[4];

	public TpmsModule(CarModel carModel) {
		this.carModel = carModel;
	}

	public void onViewClk(int id) {
		// Stays -1 only on paths that return before it is used as an index.
		int tire = -1;
		switch (id) {
		case R.id.tpms_lf_pair:
			tire = 0;
			break;
		case R.id.tpms_rf_pair:
			tire = 1;
			break;
		case R.id.tpms_lr_pair:
			tire = 2;
			break;
		case R.id.tpms_rr_pair:
			tire = 3;
			break;
		case R.id.tpms_enter_pair:
			// Enter-pair is a general request with no tire byte and changes no status view.
			ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_TPMS, new byte[] { ToDeviceCodec.TPMS_ENTER_PAIR });
			return;
		case R.id.car_meter_tpms_tab:
			// The tab switches both the app page and the HUD page, HUD page 2 being TPMS.
			ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_TPMS);
			ToDeviceCodec.sendJumpPage(2);
			return;
		default:
			return;
		}
		// The status view shows the pairing text until the next report for that tire replaces it
		// with statusText.
		ViewModel.getIns().setViewProperty(STATUS_IDS[tire], "配对中");
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_TPMS, new byte[] { ToDeviceCodec.TPMS_PAIR, (byte) tire });
	}

	/** 32 01 tire kPa[2 LE] temperature+40 status */
	public void onRecvMsg(byte[] data) {
		// A report needs ID, sub-command, tire and four data bytes, seven in all; a tire above 3
		// is rejected because it indexes the four-entry arrays.
		if (data.length < 7 || data[1] != ToDeviceCodec.TPMS_TIRE || (data[2] & 0xff) > 3) {
			return;
		}
		int tire = data[2] & 0xff;
		// Pressure is little-endian kPa: bytes 0x2C 0x01 give 300, shown as 3.0bar after dividing
		// by 100.
		int kpa = (data[3] & 0xff) | ((data[4] & 0xff) << 8);
		// Temperature is sent offset by 40, so a byte of 65 means 25°C.
		int temperature = (data[5] & 0xff) - 40;
		int status = data[6] & 0xff;
		ViewModel vm = ViewModel.getIns();
		vm.setViewProperty(PRESSURE_IDS[tire], String.format(Locale.getDefault(), "%.1fbar", kpa / 100.0));
		vm.setViewProperty(TEMPERATURE_IDS[tire], temperature + "°C");
		vm.setViewProperty(STATUS_IDS[tire], statusText(status));

		// Only the first newly set bit, checked in the order low, high, hot, leak, gives a
		// warning; a bit already set in the previous report stays silent.
		String warn = null;
		if ((status & STATUS_LOW) != 0 && (mStatus[tire] & STATUS_LOW) == 0) {
			warn = TIRE_NAMES[tire] + "欠压";
		} else if ((status & STATUS_HIGH) != 0 && (mStatus[tire] & STATUS_HIGH) == 0) {
			warn = TIRE_NAMES[tire] + "高压";
		} else if ((status & STATUS_HOT) != 0 && (mStatus[tire] & STATUS_HOT) == 0) {
			warn = TIRE_NAMES[tire] + "高温";
		} else if ((status & STATUS_LEAK) != 0 && (mStatus[tire] & STATUS_LEAK) == 0) {
			warn = TIRE_NAMES[tire] + "漏气";
		}
		// Stored even when no warning is played, so a bit that clears and later sets again warns
		// again.
		mStatus[tire] = status;
		if (warn != null && AppModel.getInstance().getSettings().mTpmsVoiceOn == 1) {
			BDVoiceModel.getInstance().playWarningText(warn);
		}
	}

	/**
	 * One text per report, picked by priority: no signal outranks leak, then low, high and hot;
	 * status 0 reads as normal.
	 */
	private static String statusText(int status) {
		if ((status & STATUS_NO_SIGNAL) != 0) return "无信号";
		if ((status & STATUS_LEAK) != 0) return "漏气";
		if ((status & STATUS_LOW) != 0) return "欠压";
		if ((status & STATUS_HIGH) != 0) return "高压";
		if ((status & STATUS_HOT) != 0) return "高温";
		return "正常";
	}
}
