/*
 * Instance helpers that send page and OBD command frames through ToDeviceCodec.packAndSendMsg.
 */
package cn.obtezo.prototol.codec;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

/**
 * App page sync and the fast-detect / clear-fault commands (ids in ToDeviceCodec).
 */
public class ToureDevCodec {

	/** 0 meter, 1 HUD main, 2 fault list, 3 fast detect, 4 home. */
	public void sendAppPage(int page) {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_SYSTEM,
				new byte[] { ToDeviceCodec.SYS_APP_PAGE, (byte) page });
	}

	public void sendStartFastDetect() {
		// Sets the scan view property to 1 before the request goes out, so the page reacts without
		// waiting for a reply.
		ViewModel.getIns().setViewProperty(R.id.scan_car_view, 1);
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_OBD, new byte[] { ToDeviceCodec.OBD_FAST_DETECT });
	}

	public void sendClearErr() {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_OBD, new byte[] { ToDeviceCodec.OBD_CLEAR_DTC });
	}
}
