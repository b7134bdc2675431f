/*
 * Runs the second MCU upgrade path from start to finish. A ReplacementServer serves a .pak file
 * and the properties that name it, and a FakeMcu bonded to the app answers its version queries.
 * The test then plays the MCU's side: it asks for file info until the download is done, pulls the
 * file in two pieces, reports the new version, and has the user confirm the switch on the about
 * page. The server is stopped in finally, so a failed assertion does not leave its port held for
 * the next test.
 */
package cn.obtezo.model.mcuupgrade;

import static cn.obtezo.model.mcuupgrade.FakeMcu.bytes;
import static cn.obtezo.model.mcuupgrade.FakeMcu.dialog;
import static cn.obtezo.model.mcuupgrade.FakeMcu.text;
import static cn.obtezo.model.mcuupgrade.FakeMcu.until;
import static cn.obtezo.model.mcuupgrade.McuUpgradeModelTest.le32;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.Screens;
import cn.obtezo.mazdacarassist.R;
import replacement.server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class McuUpgradeModelSimpleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Method 2: the server's .pak is fetched, announced (3A 16), sent in pieces on request, and the switch confirmed. */
	@Test
	public void pakFromServerReachesTheMcu() throws Exception {
		// A 300-byte body whose byte i is the low 8 bits of i*7, with the version 20170101 written
		// little-endian at offset 8. That is the same vcode the properties file gives.
		byte[] pak = new byte[300];
		for (int i = 0; i < pak.length; i++) pak[i] = (byte) (i * 7);
		System.arraycopy(le32(20170101), 0, pak, 8, 4);
		File dir = tmp.newFolder("server");
		Files.write(new File(dir, "fw.pak").toPath(), pak);
		Files.write(new File(dir, "mcu_HUDA6AS0.properties").toPath(),
				"vcode=20170101\nvname=2\ndate=2017-01-01\nchanged=faster start\nfile=fw.pak\n".getBytes(StandardCharsets.UTF_8));
		ReplacementServer server = new ReplacementServer(dir, 18080).start();
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			FakeMcu mcu = FakeMcu.bond();
			// The canned MCU version 20160101 is below the served vcode 20170101.
			mcu.answer(bytes(0x3A, 0x12), bytes(0x3A, 0x13, "20160101"));
			mcu.answer(bytes(0x3A, 0x14), bytes(0x3A, 0x15, 1, 2, 3, 4));
			HostApplication.started();
			mcu.next(bytes(0x37, 0x10, 0x00)); // link up
			mcu.send(bytes(0x3A, 0x11, "HUDA6AS0"));

			// A one-element array lets the lambda hand the 3A 16 reply out. The download runs in
			// the background, so 3A 17 is resent every 200 ms until that reply shows up.
			byte[][] info = new byte[1][];
			until("file info after the download", () -> {
				try {
					mcu.send(bytes(0x3A, 0x17)); // the MCU asks for the file info until it has it
					Thread.sleep(200);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				return (info[0] = mcu.poll(bytes(0x3A, 0x16))) != null;
			});
			// %032x keeps leading zeros, so the digest always comes out as the 32 lowercase hex
			// characters the 3A 16 reply is compared against.
			String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pak)));
			assertArrayEquals(bytes(0x3A, 0x16, le32(pak.length), md5, le32(20170101)), info[0]);

			// Each 3A 20 reply starts with 6 header bytes (3A, 20 and the le32 offset), which are
			// cut off below. The second request asks for 200 bytes at offset 200 while only 100
			// remain. The assertion requires the two bodies to join to exactly the 300-byte file.
			mcu.send(bytes(0x3A, 0x21, "HUDA6AS0", le32(0), 200, 0));
			byte[] p0 = mcu.next(bytes(0x3A, 0x20, le32(0)));
			mcu.send(bytes(0x3A, 0x21, "HUDA6AS0", le32(200), 200, 0));
			byte[] p1 = mcu.next(bytes(0x3A, 0x20, le32(200)));
			assertArrayEquals(pak, bytes(Arrays.copyOfRange(p0, 6, p0.length), Arrays.copyOfRange(p1, 6, p1.length)));

			// The MCU's 3A 31 with the new version is answered with 3A 30 1 1. After the dialog is
			// confirmed the app sends 3A 30 1 0 and then asks for the version again.
			mcu.send(bytes(0x3A, 0x31, 1, le32(20170101)));
			mcu.next(bytes(0x3A, 0x30, 1, 1));
			Activity about = Screens.open(8); // 关于 in the settings host
			until("ready text", () -> text(about, R.id.mcu_version).contains("已准备好更新到：20170101，点击更新。"));
			about.findViewById(R.id.check_mcu_version).performClick();
			dialog("已准备好新的固件").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			mcu.next(bytes(0x3A, 0x30, 1, 0));
			mcu.next(bytes(0x3A, 0x12)); // the MCU's version is asked again
		} finally {
			server.stop();
		}
	}
}
