/*
 * Checks how car frames become values on screen and in the models. The first test feeds frames
 * through CarLink.fromCar and moves between pages with ViewModel.jumpPage. Screens.started can
 * return null, so each check falls back to the activity already shown. until waits for one value
 * from each frame before the rest of that frame is asserted. The second test sends raw byte cuts
 * through CarModel.onRecvMsgFromDevice to check how the frame parser handles noise, a bad
 * checksum, a frame split over reads and two frames in one read.
 */
package cn.obtezo.model.carsystem;

import static cn.obtezo.communication.bluetooth.CarLink.fromCar;
import static cn.obtezo.communication.bluetooth.CarLink.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

@RunWith(RobolectricTestRunner.class)
public class CarDataTest {

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not found in that activity.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Live data, VIN, fault count and TPMS from car frames fill the meter, car-condition and TPMS views. */
	@Test
	public void carFramesFillTheViews() throws Exception {
		HostApplication.started();
		CarModel.getInstance().setFirstEnter(false);
		Activity meter = Screens.open(3);
		// 60 km/h, 2000 rpm, 12.6 V, water 90 °C, throttle 20 %, fuel 75 %, gear D, catalyst 400 °C, 12345 km
		fromCar("31 01 3C D0 07 38 31 82 33 4B 44 90 01 39 30 00");
		// Speed, voltage, temperature and gear come from the same frame as rpm, so once rpm shows
		// they can be asserted straight away.
		until(() -> text(meter, R.id.meter_rotate_value).equals("2000"));
		assertEquals("60", text(meter, R.id.meter_speed_value));
		assertEquals("12.6V", text(meter, R.id.meter_voltage_value));
		assertEquals("90°C", text(meter, R.id.meter_temp_value));
		assertEquals("D", text(meter, R.id.meter_gear));

		fromCar("31 02 4C 46 56 32 41 32 31 4A 33 41 30 30 30 30 30 31 32");	// VIN
		fromCar("31 03 02 03 01 41 23");	// two fault codes
		ViewModel.getIns().jumpPage(1);
		Activity condition = Screens.started();
		// If jumpPage started no new activity, the checks run on the meter activity.
		Activity c = condition != null ? condition : meter;
		until(() -> text(c, R.id.err_count_value).equals("2"));
		assertEquals("LFV2A21J3A0000012", text(c, R.id.car_vin_code_value));
		assertEquals("12.6V", text(c, R.id.system_power_supply_value));
		assertEquals("20.0%", text(c, R.id.system_air_intake_value));
		// SAE J2012: 03 01 -> P0301, 41 23 -> C0123
		assertEquals(Arrays.asList("P0301", "C0123"), CarModel.getInstance().devModule.getObdData().getDectectedErrObdList());

		// left front tire: 250 kPa, 30 °C, low
		fromCar("32 01 00 FA 00 46 01");
		ViewModel.getIns().jumpPage(36);
		Activity tpms = Screens.started();
		Activity t = tpms != null ? tpms : c;
		until(() -> text(t, R.id.tpms_lf_status).equals("欠压"));
		assertEquals("2.5bar", text(t, R.id.tpms_lf_tire_pressure));
		assertEquals("30°C", text(t, R.id.tpms_lf_temperature));
	}

	/**
	 * Trims the string, splits it on runs of spaces and parses each token as hex into a byte. The
	 * cast wraps values above 7F, so "FF" becomes -1. The whole array is passed with its length
	 * straight to CarModel, so a test can deliver any cut of the stream.
	 */
	static void raw(String hex) {
		String[] x = hex.trim().split(" +");
		byte[] b = new byte[x.length];
		for (int i = 0; i < x.length; i++) {
			b[i] = (byte) Integer.parseInt(x[i], 16);
		}
		CarModel.getInstance().onRecvMsgFromDevice(b, b.length);
	}

	/** The frame parser: noise and a bad checksum are dropped; a frame cut across reads, and two in one read, are taken. */
	@Test
	public void framesFromAnyCutOfTheStream() throws Exception {
		HostApplication.started();
		DeviceModule dev = CarModel.getInstance().devModule;
		// The VIN is saved now to prove the frame with the bad checksum changed nothing.
		String before = dev.mVIN;
		String vin1 = CarLink.frame("31 02 4C 46 56 32 41 32 31 4A 33 41 30 30 30 30 30 32 31");
		String vin2 = CarLink.frame("31 02 4C 46 56 32 41 32 31 4A 33 41 30 30 30 30 30 32 32");

		// The last byte of the hex text, which is the checksum, is replaced with 00.
		raw(vin2.substring(0, vin2.length() - 2) + "00");	// bad checksum: dropped
		raw(CarLink.frame("31 03 01 03 01"));
		until(() -> dev.getObdData().getDectectedErrObdList().equals(Arrays.asList("P0301")));
		// The VIN is unchanged, and the fault frame sent after the bad one was still parsed, so
		// the parser recovered.
		assertEquals(before, dev.mVIN);

		raw("12 FF 00 55");	// noise, a header cut short
		// The cut points are character offsets in the hex text, so the frame arrives in three
		// reads with its header and body split apart.
		raw(vin1.substring(0, 8));
		raw(vin1.substring(8, 30));
		raw(vin1.substring(30));
		until(() -> dev.mVIN.equals("LFV2A21J3A0000021"));

		// A fault frame and a VIN frame arrive joined in a single read, and both must be taken.
		raw(CarLink.frame("31 03 02 03 01 41 23") + " " + vin2);
		until(() -> dev.mVIN.equals("LFV2A21J3A0000022"));
		// The fault list now comes from the two-code frame, replacing the one-code list from
		// earlier.
		assertEquals(Arrays.asList("P0301", "C0123"), dev.getObdData().getDectectedErrObdList());
	}
}
