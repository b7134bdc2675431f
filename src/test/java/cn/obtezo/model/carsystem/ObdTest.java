/*
 * Checks the OBD dictionary in OBDDAO and the fault and PID handling in DeviceModule.ObdData.
 * Searching by a prefix returns several codes, while a whole code, in either case, returns only
 * that code along with both of its names. Fast detect sends its request, then fault and PID frames
 * from the car fill the lists; showPid rebuilds the PID list and onClkShowAll widens it. Clearing
 * faults sends its request, and an empty fault frame empties the list.
 */
package cn.obtezo.model.carsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.database.DAOFactory;
import cn.obtezo.database.OBDDAO;
import cn.obtezo.entity.MyObdItemData;
import cn.obtezo.entity.PID;
import cn.obtezo.prototol.codec.ToureDevCodec;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {

	/** Model side: dictionary list and search, a code's description; faults read and cleared; fast detect's PIDs. */
	@Test
	public void dictionaryFaultsAndPids() throws Exception {
		CarLink car = CarLink.connect();
		OBDDAO dao = DAOFactory.getInstance().getOBDDao();
		ArrayList<String> codes = dao.getObdItemLike("P010");
		assertTrue(codes.size() > 1 && codes.contains("P0101"));
		// Lowercase input finds the uppercase code, so the search ignores case.
		assertEquals(1, dao.getObdItemLike("p0101").size());	// a whole code: that code only
		MyObdItemData item = dao.getObdItemData("P0101");
		assertEquals("P0101", item.m_strCode);
		assertTrue(item.m_strChineseName.length() > 0 && item.m_strEnglishName.length() > 0);

		DeviceModule.ObdData obd = CarModel.getInstance().devModule.getObdData();
		new ToureDevCodec().sendStartFastDetect();
		car.expect("31 10");
		car.feed("31 03 01 01 01");	// one fault: P0101
		car.feed("31 04 0C 1F 40");	// PID 0C engine speed: 0x1F40 / 4
		CarLink.until(() -> obd.getDectectedErrObdList().size() == 1);
		assertEquals("P0101", obd.getDectectedErrObdList().get(0));
		// showPid runs on every poll, so the list read is always rebuilt from the PID data
		// received so far.
		CarLink.until(() -> {
			obd.showPid();
			return obd.getPidDataList().size() == 1;
		});
		PID pid = obd.getPidDataList().get(0);
		// 0x1F40 is 8000, and 8000 / 4 gives the 2000 r/min shown.
		assertEquals("发动机转速 2000r/min", pid.name + " " + pid.value);
		obd.onClkShowAll();
		obd.showPid();
		// After onClkShowAll, showPid lists more entries than the one PID the car sent.
		assertTrue(obd.getPidDataList().size() > 1);

		new ToureDevCodec().sendClearErr();
		car.expect("31 11");
		car.feed("31 03 00");	// the car reports none left
		CarLink.until(() -> obd.getDectectedErrObdList().isEmpty());
	}
}
