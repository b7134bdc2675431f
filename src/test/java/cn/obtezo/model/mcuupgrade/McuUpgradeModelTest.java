/*
 * Runs the first MCU upgrade path from start to finish. A ReplacementServer serves an Intel-HEX
 * file plus its properties, and the FakeMcu answers the 37-series identity and version queries.
 * The user accepts the prompt and then the upgrade dialog on the about page. The test checks the
 * 37 20 header the app sends, drives the 38 data frames with a 37 31 request, and checks both the
 * rebuilt binary and the version shown afterwards. le32 and intelHex build the expected bytes and
 * the served file; the other upgrade test also uses le32.
 */
package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.model.mcuupgrade.FakeMcu.bytes;
import static cn.obtezo.model.mcuupgrade.FakeMcu.dialog;
import static cn.obtezo.model.mcuupgrade.FakeMcu.text;
import static cn.obtezo.model.mcuupgrade.FakeMcu.until;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class McuUpgradeModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Method 1: the server's newer Intel-HEX image is fetched, offered, confirmed and streamed in 0x38 frames. */
	@Test
	public void hexImageFromServerReachesTheMcu() throws Exception {
		// The image begins with the module and version tags. Its module HUDANSK0 matches both the
		// properties file name and the 37 11 reply below.
		byte[] image = bytes("#SW_MODULE#HUDANSK0#SW_DATE#20170101", "-new firmware body-");
		File dir = tmp.newFolder("server");
		Files.write(new File(dir, "fw.hex").toPath(), intelHex(image));
		Files.write(new File(dir, "mcu_HUDANSK0.properties").toPath(),
				"vcode=20170101\nvname=2\ndate=2017-01-01\nchanged=faster start\nfile=fw.hex\n".getBytes(StandardCharsets.UTF_8));
		ReplacementServer server = new ReplacementServer(dir, 18080).start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			FakeMcu mcu = FakeMcu.bond();
			mcu.answer(bytes(0x37, 0x10, 0x00), bytes(0x37, 0x11, 0x00, "HUDANSK0"));
			mcu.answer(bytes(0x37, 0x12), bytes(0x37, 0x13, "20160101"));
			mcu.answer(bytes(0x37, 0x14), bytes(0x37, 0x15, 1, 2, 3, 4));
			mcu.answer(bytes(0x37, 0x10, 0x01, 0x00), bytes(0x37, 0x21, "HUDANSK0"));
			HostApplication.started();
			Robolectric.buildActivity(MainActivity.class).setup();

			dialog("有新的固件哦").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Activity about = Screens.started(); // the settings host on page 8, 关于
			until("about page offers the new firmware", () -> text(about, R.id.mcu_version).equals("  固件可更新到:20170101\r\n当前:20160101"));
			about.findViewById(R.id.check_mcu_version).performClick();
			dialog("升级固件").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			// The app is expected to deliver four zero bytes ahead of the image. The checksum is
			// the plain sum of unsigned bytes, wrapping at 32 bits, and is sent little-endian
			// after the length.
			byte[] bin = bytes(0, 0, 0, 0, image);
			int crc = 0;
			for (byte b : bin) crc += b & 0xff;
			assertArrayEquals(bytes(0x37, 0x20, le32(bin.length), le32(crc), 1), mcu.next(bytes(0x37, 0x20)));
			mcu.send(bytes(0x37, 0x31, 0, 0, 55, 0, 0, 2, 0)); // from frame 0, 53 data bytes each, normal, 2 frames
			// Each 38 frame has a 3-byte header (38, frame index, 0) that is cut off. The two
			// bodies must join to exactly bin, so the second frame carries only what is left after
			// the first 53 bytes.
			byte[] f0 = mcu.next(bytes(0x38, 0, 0));
			byte[] f1 = mcu.next(bytes(0x38, 1, 0));
			assertArrayEquals(bin, bytes(Arrays.copyOfRange(f0, 3, f0.length), Arrays.copyOfRange(f1, 3, f1.length)));
			until("version shown after the last frame", () -> text(about, R.id.mcu_version).equals("  固件版本: 20170101"));
		} finally {
			server.stop();
		}
	}

	/**
	 * Little-endian 32-bit encoding, low byte first: 300 becomes 2C 01 00 00.
	 */
	static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	/**
	 * Writes data as Intel-HEX data records of at most 16 bytes, with 16-bit addresses counting
	 * from 0, then the end-of-file record. Each checksum is the two's complement of the low byte
	 * of count, both address bytes and the data; type 00 adds nothing. For example, 55 bytes give
	 * 16-byte records at 0000, 0010 and 0020 and a 7-byte record at 0030.
	 */
	static byte[] intelHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int a = 0; a < data.length; a += 16) {
			int n = Math.min(16, data.length - a);
			int sum = n + (a >> 8) + (a & 0xff);
			sb.append(String.format(":%02X%04X00", n, a));
			for (int i = 0; i < n; i++) {
				sb.append(String.format("%02X", data[a + i]));
				sum += data[a + i] & 0xff;
			}
			sb.append(String.format("%02X\r\n", -sum & 0xff));
		}
		return sb.append(":00000001FF\r\n").toString().getBytes(StandardCharsets.US_ASCII);
	}
}
