/*
 * Checks that the app answers the HUD's glyph requests with bytes from the raw font resource.
 * Expected frames are built from the first 64 bytes of the font using glyph. A request with no
 * quarters held gets four 8-byte quarter frames. A second request gets one whole glyph into a slot
 * plus only the quarters of another glyph that are not yet held.
 */
package cn.obtezo.model.dynamicfont;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.mazdacarassist.R;

@RunWith(RobolectricTestRunner.class)
public class DynamicFontTest {

	/**
	 * Formats len bytes from offset as space-led, two-digit, uppercase hex to match the frame
	 * text; for example, bytes 0A and FF give " 0A FF".
	 */
	static String glyph(byte[] font, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			sb.append(String.format(" %02X", font[offset + i]));
		}
		return sb.toString();
	}

	/** The HUD asks for glyphs (36 11 ...) and gets them from the font file. */
	@Test
	public void glyphRequestsAreAnswered() throws Exception {
		CarLink car = CarLink.connect();
		InputStream in = car.app.getResources().openRawResource(R.raw.dzks1516);
		byte[] font = new byte[64];
		// The 64 bytes cover two 32-byte glyphs, at offsets 0 and 32.
		in.read(font);
		in.close();

		// 啊 (GB2312 B0A1, the file's first glyph), no quarter held: four quarter frames
		car.feed("36 11 E5 95 8A 00");
		for (int q = 0; q < 4; q++) {
			// Quarter q is taken from offset q * 8; for example, q = 2 gives bytes 16 to 23.
			car.expect("36 10 E5 95 8A 0" + q + glyph(font, q * 8, 8));
		}

		// 啊 into slot 7 (whole glyph); 阿 (B0A2) with quarters 1 and 3 held: quarters 0 and 2
		car.take();
		car.feed("36 11 E5 95 8A 00 07 E9 98 BF 0A");
		car.expect("36 11 07" + glyph(font, 0, 32));
		car.expect("36 10 E9 98 BF 00" + glyph(font, 32, 8));
		// Quarter 02 of the second glyph starts at 32 + 2 * 8 = 48.
		car.expect("36 10 E9 98 BF 02" + glyph(font, 48, 8));
		// Whatever the app sent after the three expected frames must not include quarter 01 of the
		// second glyph.
		if (car.take().contains("E9 98 BF 01")) {
			throw new AssertionError("quarter already held was sent");
		}
	}
}
