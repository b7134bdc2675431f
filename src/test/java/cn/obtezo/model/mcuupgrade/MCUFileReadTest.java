/*
 * Checks how MCUFileRead reads Intel HEX text written to external storage. A good image holding a
 * module string and a date must match its module, give version 20170101 and give a binary with a
 * four-byte address prefix. It must also give a byte-sum CRC and a frame count. A type 04 record
 * moves the start address; a bad record checksum or an address gap leaves binData null; a
 * malformed date gives version -1 and an invalid file. intelHex builds whole files from an image,
 * and rec builds single records.
 */
package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.model.mcuupgrade.FakeMcu.bytes;
import static cn.obtezo.model.mcuupgrade.McuUpgradeModelTest.intelHex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;

/** The Intel-HEX rules method 1 rests on: image, module string, version, checksums, contiguity. */
@RunWith(RobolectricTestRunner.class)
public class MCUFileReadTest {
	@Test
	public void hexImageRules() throws Exception {
		HostApplication.started();
		byte[] image = bytes("#SW_MODULE#HUDANSK0#SW_DATE#20170101", "-body-");
		MCUFileRead good = read(new String(intelHex(image), StandardCharsets.US_ASCII));
		assertTrue(good.isValidFile("HUDANSK0"));
		assertFalse(good.isValidFile("HUDA6AS0"));
		assertEquals(20170101, good.version);
		// The four bytes before the image hold the start address, lowest byte first; the 04 case
		// below gives 0x08000000 as 00 00 00 08.
		assertArrayEquals(bytes(0, 0, 0, 0, image), good.binData);
		int sum = 0;
		for (byte b : image) sum += b & 0xff;
		// binCRC is the plain sum of the image bytes, with no truncation.
		assertEquals(sum, good.binCRC);
		// The image is 42 bytes, or 46 with the prefix, which needs two frames of 33.
		assertEquals(2, good.frameCountBinData(33));

		// type 04 sets the upper address half: the image starts at 0x08000000
		MCUFileRead high = read(rec(4, 0, (byte) 0x08, (byte) 0) + new String(intelHex(image), StandardCharsets.US_ASCII));
		assertArrayEquals(bytes(0, 0, 0, 8, image), high.binData);

		String text = new String(intelHex(image), StandardCharsets.US_ASCII);
		String first = text.substring(0, text.indexOf('\r'));
		int cs = Integer.parseInt(first.substring(first.length() - 2), 16);
		// Only the checksum of the first record is raised by one, wrapping within 0 to 255.
		assertNull("bad record checksum", read(text.replace(first, first.substring(0, first.length() - 2) + String.format("%02X", cs + 1 & 0xff))).binData);
		// Two 16-byte records at 0 and 0x20 leave 0x10 to 0x1F empty.
		assertNull("address gap", read(rec(0, 0, Arrays.copyOf(image, 16)) + rec(0, 0x20, Arrays.copyOfRange(image, 16, 32))).binData);
		// The date field contains a non-digit, so it cannot be parsed.
		MCUFileRead noDate = read(new String(intelHex(bytes("#SW_MODULE#HUDANSK0#SW_DATE#2017x101-body-")), StandardCharsets.US_ASCII));
		assertEquals(-1, noDate.version);
		assertFalse(noDate.isValidFile("HUDANSK0"));
	}

	/**
	 * Builds one record as a colon, count, four-digit address, type, data and checksum; the
	 * checksum is the two's complement of the sum of the count, both address bytes, the type and
	 * the data. For example, rec(4, 0, 8, 0) gives a sum of 2 + 4 + 8 = 14 and the record
	 * ":020000040800F2".
	 */
	private static String rec(int type, int addr, byte... data) {
		int sum = data.length + (addr >> 8) + (addr & 0xff) + type;
		StringBuilder sb = new StringBuilder(String.format(":%02X%04X%02X", data.length, addr, type));
		for (byte b : data) {
			sb.append(String.format("%02X", b));
			sum += b & 0xff;
		}
		return sb.append(String.format("%02X\r\n", -sum & 0xff)).toString();
	}

	/**
	 * Each call overwrites t.hex in external storage and reads it into a new MCUFileRead, with
	 * HUDANSK0 as the module.
	 */
	private static MCUFileRead read(String hex) throws Exception {
		Files.write(new File(Environment.getExternalStorageDirectory(), "t.hex").toPath(), hex.getBytes(StandardCharsets.US_ASCII));
		MCUFileRead r = new MCUFileRead();
		r.readHexFile("t.hex", "HUDANSK0", true);
		return r;
	}
}
