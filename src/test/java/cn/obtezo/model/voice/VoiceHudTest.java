/*
 * Checks that the voice dialog's pages reach the HUD only after the HUD reports it can show them.
 * With no report, opening and closing the dialog sends no 0x33 frames. After a report frame is fed
 * into CarModel, one utterance in the dialog sends the hint page first, then 010101 and the
 * listening text, and ends with 010001.
 */
package cn.obtezo.model.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.carassist.MainActivity;
import cn.obtezo.model.carsystem.CarModel;

@RunWith(RobolectricTestRunner.class)
public class VoiceHudTest {

	/** Once the HUD says it shows voice pages, the dialog's pages go out to it. */
	@Test
	public void hudThatShowsVoicePagesGetsTheDialogPages() throws Exception {
		HostApplication.started();
		VoiceRig.linkUp();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog dlg = VoiceRig.openDialog(home);
		// Before any report from the HUD, opening the dialog must send no page frames at all.
		assertTrue(VoiceRig.frames(0x33).isEmpty());
		dlg.findViewById(cn.obtezo.mazdacarassist.R.id.voice_close).performClick();
		VoiceRig.run(500);

		// A whole frame as if received from the device, handed straight to CarModel's receive
		// path.
		byte[] ready = {(byte) 0xFF, 0x55, 0x03, 0x30, 0x11, 0x01, 0x45};
		CarModel.getInstance().onRecvMsgFromDevice(ready, ready.length);
		VoiceRig.run(300);
		VoiceRig.openDialog(home);
		VoiceRig.say("打开转速");
		List<String> pages = VoiceRig.frames(0x33);
		assertEquals(hint(0x0A, "您可以说:", "去天河体育中心"), pages.get(0));
		assertEquals("010101", pages.get(1));
		assertTrue(pages.contains(hint(0x0A, "我在听:", "打开转速")));
		assertEquals("010001", pages.get(pages.size() - 1));
	}

	/**
	 * Hex of a hint page: 0301, the image byte, one length byte and the UTF-8 title, then 00, one
	 * length byte and the content. For example, 我在听: is 10 UTF-8 bytes, written as length 0A, and
	 * 打开转速 is 12, written as 0C.
	 */
	private static String hint(int img, String title, String content) {
		byte[] t = title.getBytes(StandardCharsets.UTF_8), c = content.getBytes(StandardCharsets.UTF_8);
		StringBuilder s = new StringBuilder(String.format("0301%02X%02X", img, t.length));
		for (byte b : t) s.append(String.format("%02X", b & 0xff));
		s.append(String.format("00%02X", c.length));
		for (byte b : c) s.append(String.format("%02X", b & 0xff));
		return s.toString();
	}
}
