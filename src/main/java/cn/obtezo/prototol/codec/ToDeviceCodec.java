/*
 * Holds the message IDs and sub-command bytes of the HUD link and builds the outgoing frames.
 * Every sender passes an ID and a payload to packAndSendMsg, which adds the header, length and
 * checksum and hands the bytes to BluetoothModel. sendJumpPage and sendChangeSetting are
 * fixed-layout shortcuts, and the first payload byte of each frame is one of the sub-command
 * constants.
 */
package cn.obtezo.prototol.codec;

import cn.obtezo.communication.bluetooth.BluetoothModel;

/**
 * Frames of the car link that the voice, phone, font and upgrade models do not build themselves.
 * All their ids and sub-commands are kept here; 0x33 and 0x35-0x3A belong to those models.
 * Frame: FF 55 LEN ID payload CS, LEN = 1 + payload length, CS = (LEN + ID + payload) & 0xFF.
 */
public class ToDeviceCodec {
	/**
	 * The ID byte of incoming frames is what ModelMsgHandler switches on.
	 */
	public static final int MSG_ID_SYSTEM = 0x30;
	public static final int MSG_ID_OBD = 0x31;
	public static final int MSG_ID_TPMS = 0x32;
	public static final int MSG_ID_CONTROL = 0x34;
	public static final int MSG_ID_NAVI = 0x3B;

	// 0x30 app -> HUD
	public static final int SYS_HEARTBEAT = 0x01;
	public static final int SYS_APP_INIT_OK = 0x02;
	public static final int SYS_TIME = 0x03;		// year-2000 month day hour minute second weekday(1 Sunday)
	public static final int SYS_APP_PAGE = 0x04;	// page
	public static final int SYS_JUMP_PAGE = 0x05;	// page
	public static final int SYS_SETTING = 0x06;		// mode value
	// 0x30 HUD -> app
	public static final int SYS_HUD_READY = 0x11;	// HUD started, asks for the app's init; [features]
	public static final int HUD_FEATURE_ASR = 0x01;	// features bit: the HUD shows the voice pages (0x33)

	// 0x31 HUD -> app
	public static final int OBD_LIVE_DATA = 0x01;	// speed rpm[2] mV[2] water+40 throttle fuel% gear(ASCII) catalyst°C[2] km[3]
	public static final int OBD_VIN = 0x02;			// 17 ASCII
	public static final int OBD_DTC = 0x03;			// count, 2 bytes per code (SAE J2012 encoding)
	public static final int OBD_PID = 0x04;			// pid A [B]
	public static final int OBD_BODY = 0x05;		// doors(bit0 lf,1 rf,2 lr,3 rr,4 trunk) handbrake seatbelt
	public static final int OBD_GEAR_LOCK = 0x06;	// pUnlock dLock
	// 0x31 app -> HUD
	public static final int OBD_FAST_DETECT = 0x10;
	public static final int OBD_CLEAR_DTC = 0x11;
	public static final int OBD_SET_GEAR_LOCK = 0x12;	// which(1 P unlock, 2 D lock) value

	// 0x32 HUD -> app
	public static final int TPMS_TIRE = 0x01;		// tire(0 lf,1 rf,2 lr,3 rr) kPa[2] temp+40 status
	// 0x32 app -> HUD
	public static final int TPMS_PAIR = 0x10;		// tire
	public static final int TPMS_ENTER_PAIR = 0x11;

	// 0x34 app -> HUD
	public static final int CTRL_COMMAND = 0x01;	// cmd password[6]
	public static final int CTRL_CHANGE_PSW = 0x02;	// old[6] new[6]
	public static final int CTRL_HUD_KEY = 0x10;	// key
	// 0x34 HUD -> app
	public static final int CTRL_SUPPORT = 0x11;	// 0/1
	public static final int CTRL_RESULT = 0x12;		// cmd result(0 ok, 1 wrong password, other failed)

	// 0x3B app -> HUD
	public static final int NAVI_STEP = 0x01;		// icon distance[4]
	public static final int NAVI_LINE = 0x02;		// retain distance[4]
	public static final int NAVI_SPEED = 0x03;		// speed limit
	public static final int NAVI_CAMERA = 0x04;		// distance[2] display type
	public static final int NAVI_LANE = 0x05;		// count lanes...
	public static final int NAVI_STATE = 0x06;		// navigating 0/1
	public static final int NAVI_ROAD_NAME = 0x07;	// UTF-8
	public static final int NAVI_LANE_EX = 0x08;	// count lanes...

	/** HUD page 1 main, 2 TPMS, 3 meter, 4 settings. */
	public static void sendJumpPage(int page) {
		packAndSendMsg(MSG_ID_SYSTEM, new byte[] { SYS_JUMP_PAGE, (byte) page });
	}

	/** mode 1 rpm, 2 gear, 4 turn signal, 5 theme; value 1 on, 0 off. */
	public static void sendChangeSetting(int mode, int value) {
		packAndSendMsg(MSG_ID_SYSTEM, new byte[] { SYS_SETTING, (byte) mode, (byte) value });
	}

	public static void packAndSendMsg(int id, byte[] data) {
		int len = data.length;
		// Two header bytes, length, ID, payload and checksum: payload length plus 5.
		byte[] msg = new byte[len + 5];
		msg[0] = (byte) 0xFF;
		msg[1] = (byte) 0x55;
		// Counts the ID plus the payload, so a payload of 255 bytes or more gives a wrapped length
		// byte.
		msg[2] = (byte) (len + 1);
		msg[3] = (byte) id;
		System.arraycopy(data, 0, msg, 4, len);
		int sum = 0;
		// Sums from the length byte through the last payload byte, skipping FF 55; e.g. ID 0x30
		// with payload 05 02 gives 03+30+05+02 = 0x3A, so the frame is FF 55 03 30 05 02 3A.
		for (int i = 2; i < len + 4; i++) {
			sum += msg[i] & 0xff;
		}
		msg[len + 4] = (byte) (sum & 0xff);
		// Handed to the BluetoothModel singleton; the method returns nothing that could report a
		// failed send.
		BluetoothModel.getInstance().sendMessage(msg);
	}
}
