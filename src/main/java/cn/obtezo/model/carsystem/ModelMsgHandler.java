/*
 * Takes each parsed device frame, posted as message 5 with the frame bytes under KEY_MSG_DEVICE,
 * and hands it to the model that owns its first byte, the message ID. Upgrade, font and phone IDs
 * go to those singletons, TPMS and control IDs go to CarModel's modules, and every other ID falls
 * through to devModule.
 */
package cn.obtezo.model.carsystem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.model.dynamicfont.DynamicFontModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.phone.PhoneModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;

/**
 * Routes each frame CarModel parsed ([ID, payload...] under "KEY_MSG_DEVICE", what 5) to its model,
 * on the model worker thread.
 */
public class ModelMsgHandler extends Handler {
	private CarModel carModel;

	public ModelMsgHandler(CarModel carModel, Looper looper) {
		super(looper);
		this.carModel = carModel;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages with any other what are dropped without effect.
		if (msg.what != 5) {
			return;
		}
		Bundle bundle = msg.getData();
		byte[] data = bundle.getByteArray("KEY_MSG_DEVICE");
		// A missing or empty payload has no ID byte to switch on, so it is dropped.
		if (data == null || data.length == 0) {
			return;
		}
		// Masking with 0xff makes IDs at or above 0x80 compare as positive values against the case
		// labels.
		switch (data[0] & 0xff) {
		case 0x37:
			McuUpgradeModel.getInstance().onRecvUpgradeMsg(data, data.length);
			break;
		case 0x3A:
			// A 0x3A frame sets devModule's upgrade method to 2 before the simple upgrade model
			// sees the frame.
			carModel.devModule.setMCUUpgradeMethod(2);
			McuUpgradeModelSimple.getInstance().onRecvUpgradeMsg(data, data.length);
			break;
		case 0x36:
			DynamicFontModel.getInstance().onRecvDynamicFontMsg(data);
			break;
		case 0x35:
			PhoneModel.getIns(ObtezoApplication.getInstance()).onRecvMsg(data, data.length);
			break;
		case ToDeviceCodec.MSG_ID_TPMS:
			carModel.tpmsModule.onRecvMsg(data);
			break;
		case ToDeviceCodec.MSG_ID_CONTROL:
			carModel.controlModule.onRecvMsg(data);
			break;
		// Every ID not listed above, including the system and OBD IDs, lands here.
		default:
			carModel.devModule.onRecvMsg(data);
			break;
		}
	}
}
