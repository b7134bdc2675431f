/*
 * Encodes navigation updates arriving in bundles into HUD frames sent under MSG_ID_NAVI.
 * onNaviInfoMsg dispatches on the bundle's "what" code to a frame builder, and every builder ends
 * in send. Three flags, one per map engine, are combined so the HUD sees "navigating" while any
 * engine is. The last road name is kept so repeats are dropped until clearNextRoadName resets it.
 */
package cn.obtezo.model.carassist;

import android.content.Context;
import android.os.Bundle;

import cn.obtezo.prototol.codec.ToDeviceCodec;

import java.nio.charset.Charset;

/**
 * Turns the navigation bundles of message 103 (keys as MessageClient puts them) into HUD frames.
 * Runs on CarAssistService's background thread.
 */
public class NaviInfoModule {
	private static final int MAX_ROAD_NAME_BYTES = 60;

	private Context mContext;
	private boolean mBaiduNavigating = false;
	private boolean mAmapNavigating = false;
	private boolean mAutoamapNavigating = false;
	private String mNextRoadName = null;

	public NaviInfoModule(Context context) {
		mContext = context;
	}

	/** Forgets the last road name, so the next one is sent even if unchanged. */
	public void clearNextRoadName() {
		mNextRoadName = null;
	}

	public void notifyNavigatingState() {
		// One navigating engine is enough. The state frame is sent again on every flag change,
		// even when the combined value stays the same.
		boolean navigating = mBaiduNavigating || mAmapNavigating || mAutoamapNavigating;
		send(new byte[] { ToDeviceCodec.NAVI_STATE, (byte) (navigating ? 1 : 0) });
	}

	public void onNaviInfoMsg(Bundle bundle) {
		switch (bundle.getInt("what")) {
		case 1: {
			int d = bundle.getInt("distance");
			// The distance goes out little-endian in four bytes, so 0x00012345 becomes 45 23 01
			// 00; the icon type keeps only its low byte.
			send(new byte[] { ToDeviceCodec.NAVI_STEP, (byte) bundle.getInt("iconType"), (byte) d, (byte) (d >> 8),
					(byte) (d >> 16), (byte) (d >> 24) });
			break;
		}
		case 2: {
			int d = bundle.getInt("retainDistance");
			send(new byte[] { ToDeviceCodec.NAVI_LINE, (byte) d, (byte) (d >> 8), (byte) (d >> 16), (byte) (d >> 24) });
			break;
		}
		case 3:
			send(new byte[] { ToDeviceCodec.NAVI_SPEED, (byte) bundle.getInt("speed"),
					(byte) bundle.getInt("limitSpeed") });
			break;
		case 4: {
			int d = bundle.getInt("distance");
			// The camera frame carries only the low 16 bits of the distance; the display and type
			// values are cut to one byte each.
			send(new byte[] { ToDeviceCodec.NAVI_CAMERA, (byte) d, (byte) (d >> 8), (byte) bundle.getInt("dsp"),
					(byte) bundle.getInt("type") });
			break;
		}
		case 5:
			sendLanes(ToDeviceCodec.NAVI_LANE, bundle.getIntArray("laneInfo"));
			break;
		case 9:
			sendLanes(ToDeviceCodec.NAVI_LANE_EX, bundle.getIntArray("laneInfoex"));
			break;
		case 6:
			mBaiduNavigating = bundle.getBoolean("isNavigating");
			notifyNavigatingState();
			break;
		case 7:
			mAmapNavigating = bundle.getBoolean("isNavigating");
			notifyNavigatingState();
			break;
		case 10:
			mAutoamapNavigating = bundle.getBoolean("isNavigating");
			notifyNavigatingState();
			break;
		case 8:
			sendRoadName(bundle.getString("roadname"));
			break;
		default:
			break;
		}
	}

	private void sendLanes(int sub, int[] lanes) {
		if (lanes == null) {
			return;
		}
		// At most 32 lanes go out, one byte each, with the count in byte 1: 40 lanes give a
		// 34-byte frame with a count of 32.
		int n = Math.min(lanes.length, 32);
		byte[] data = new byte[n + 2];
		data[0] = (byte) sub;
		data[1] = (byte) n;
		for (int i = 0; i < n; i++) {
			data[i + 2] = (byte) lanes[i];
		}
		send(data);
	}

	private void sendRoadName(String name) {
		// A repeat of the last road name sends nothing; a null name also leaves the stored name
		// unchanged.
		if (name == null || name.equals(mNextRoadName)) {
			return;
		}
		mNextRoadName = name;
		// cut at a whole character so the HUD gets valid UTF-8
		Charset utf8 = Charset.forName("UTF-8");
		int end = name.length();
		byte[] bytes = name.getBytes(utf8);
		// Drops one character at a time until the encoding fits in 60 bytes: 25 three-byte
		// characters (75 bytes) shrink to 20 characters (60 bytes).
		while (bytes.length > MAX_ROAD_NAME_BYTES) {
			end--;
			bytes = name.substring(0, end).getBytes(utf8);
		}
		byte[] data = new byte[bytes.length + 1];
		data[0] = ToDeviceCodec.NAVI_ROAD_NAME;
		System.arraycopy(bytes, 0, data, 1, bytes.length);
		send(data);
	}

	private void send(byte[] data) {
		ToDeviceCodec.packAndSendMsg(ToDeviceCodec.MSG_ID_NAVI, data);
	}
}
