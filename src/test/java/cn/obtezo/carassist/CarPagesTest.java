/*
 * Robolectric tests of the car condition and meter pages, fed by frames built the way the device
 * sends them. fromCar builds a frame and hands it to CarModel. The model hands data to the UI
 * through a worker thread, so shown polls a view until its text matches, idling the main looper
 * between tries. CarControlPageTest reuses fromCar.
 */
package cn.obtezo.carassist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;

@RunWith(RobolectricTestRunner.class)
public class CarPagesTest {

	/** Sends one framed message (FF 55 len data sum) as the device would. */
	static void fromCar(int... data) {
		// Four bytes of overhead: the two header bytes, the length and the checksum.
		byte[] f = new byte[data.length + 4];
		f[0] = (byte) 0xff;
		f[1] = 0x55;
		f[2] = (byte) data.length;
		// The checksum is the length plus every data byte, with only the low byte kept. Example:
		// data {1, 2} gives FF 55 02 01 02 05.
		int sum = data.length;
		for (int i = 0; i < data.length; i++) {
			// Values above 255 lose their high bits, so multi-byte fields must be split by the
			// caller.
			f[3 + i] = (byte) data[i];
			sum += data[i];
		}
		f[f.length - 1] = (byte) sum;
		CarModel.getInstance().onRecvMsgFromDevice(f, f.length);
	}

	/** Text of a view once the car model's worker thread has handed it on. */
	static String shown(Activity a, int id, String want) throws InterruptedException {
		// After 100 tries, about two seconds, the last text seen is returned, so assertEquals
		// reports the mismatch instead of the test hanging.
		String t = null;
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			t = ((TextView) a.findViewById(id)).getText().toString();
			if (t.equals(want)) break;
			Thread.sleep(20);
		}
		return t;
	}

	@Test
	public void conditionAndMeterPagesShowTheCarData() throws Exception {
		HostApplication.started();
		Activity page = Screens.open(1);
		// speed 72, 2000 r/min, 12.6 V, water 90 °C, throttle 64, fuel 55 %, gear D, catalyst 400 °C, 12345 km
		fromCar(ToDeviceCodec.MSG_ID_OBD, ToDeviceCodec.OBD_LIVE_DATA, 72, 0xd0, 0x07, 0x38, 0x31, 130, 64, 55, 'D',
				0x90, 0x01, 0x39, 0x30, 0);
		// Multi-byte values in the frame above go low byte first: 0xd0,0x07 is 0x07d0 = 2000, and
		// 0x39,0x30,0 is 12345.
		assertEquals("90°C", shown(page, R.id.system_cooling_value, "90°C"));
		assertEquals("12.6V", shown(page, R.id.system_power_supply_value, "12.6V"));

		// Opens the detail page for the water temperature, which shows the current value and its
		// normal range.
		page.findViewById(R.id.system_cooling).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("90°C", shown(page, R.id.current_value, "90°C"));
		assertEquals("0~112℃", shown(page, R.id.normal_range_value, "0~112℃"));
		assertEquals("水温", shown(page, R.id.car_condiction_subtitle, "水温"));

		page.findViewById(R.id.car_full_check_back).performClick();
		ShadowLooper.idleMainLooper();
		// The VIN frame carries 17 characters, one byte each.
		fromCar(ToDeviceCodec.MSG_ID_OBD, ToDeviceCodec.OBD_VIN, 'L', 'V', 'S', 'H', 'F', 'F', 'A', 'C', '1', '2', '3',
				'4', '5', '6', '7', '8', '9');
		page.findViewById(R.id.system_vin_code).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("LVSHFFAC123456789", shown(page, R.id.car_vin_code_value, "LVSHFFAC123456789"));
		assertEquals("车辆身份系统", shown(page, R.id.car_condiction_title, "车辆身份系统"));

		page.findViewById(R.id.car_vin_code_back).performClick();
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.car_meter_meter_tab).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("72", shown(page, R.id.meter_speed_value, "72"));
		assertEquals("2000", shown(page, R.id.meter_rotate_value, "2000"));
		assertEquals("12345km", shown(page, R.id.meter_mileage_value, "12345km"));
		// A second of main-looper time lets the clock refresh. Only the HH:MM shape is checked,
		// since the real time varies.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(((TextView) page.findViewById(R.id.meter_time)).getText().toString().matches("\\d\\d:\\d\\d"));
	}
}
