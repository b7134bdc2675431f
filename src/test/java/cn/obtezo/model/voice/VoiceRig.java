/*
 * Gives the voice tests control of time and the car link. run advances the main looper in 100 ms
 * steps and idles every live worker looper. linkUp swaps the Bluetooth sender for one that records
 * into sent, and the read helpers decode what was recorded, started or logged. frames, hud and
 * newHud all read sent; newHud and started consume what they return, and linkUp resets sent and
 * newHud's position.
 */
package cn.obtezo.model.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.baidu.android.voicedemo.UtteranceSource;

import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.communication.bluetooth.SppBluetooth;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mazdacarassist.R;

/** Drives the voice tests: time on the main and worker loopers, the car link, what was said. */
public class VoiceRig {
	/** Bytes the app wrote to the car link. */
	public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	/** Lets ms of time pass, running the main looper and the voice and link workers. */
	public static void run(long ms) {
		// Time moves in whole 100 ms steps, so 250 runs three steps, 300 ms. After each step every
		// other looper whose thread is alive runs the work it has due.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Looper l : ShadowLooper.getAllLoopers()) {
				if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
			}
		}
	}

	/** Opens the voice dialog with the home screen's voice button and waits until it listens. */
	public static Dialog openDialog(Activity home) {
		home.findViewById(R.id.home_start_voice).performClick();
		return listening();
	}

	/** Waits until the voice dialog shows recording. */
	public static Dialog listening() {
		// Polls for up to 50 × 100 ms, 5 s. A visible presence_busy view marks a dialog that is
		// recording, and a showing dialog without it keeps the wait going.
		for (int t = 0; t < 50; t++) {
			run(100);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && d.findViewById(R.id.presence_busy).getVisibility() == View.VISIBLE) return d;
		}
		throw new AssertionError("the voice dialog does not listen");
	}

	/** Says one utterance into the microphone and lets the app act on it. */
	public static void say(String utterance) {
		UtteranceSource.say(utterance);
		// Each utterance is followed by 2.5 s of looper time before the caller checks anything.
		run(2500);
	}

	/** A recognition result with understood commands, each {domain, intent, object JSON}. */
	public static String understood(String raw, String[]... results) {
		// raw and the object JSON go in unescaped, so raw must not hold a quote or backslash. For
		// example, understood("x", {"a","b","{}"}) gives
		// {"merged_res":{"semantic_form":{"raw_text":"x","results":[{"domain":"a","intent":"b","object":{}}]}}}.
		StringBuilder r = new StringBuilder();
		for (String[] res : results) {
			if (r.length() > 0) r.append(',');
			r.append("{\"domain\":\"").append(res[0]).append("\",\"intent\":\"").append(res[1])
					.append("\",\"object\":").append(res[2]).append('}');
		}
		return "{\"merged_res\":{\"semantic_form\":{\"raw_text\":\"" + raw + "\",\"results\":[" + r + "]}}}";
	}

	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Brings the car link up with a recording radio in place of the SPP one. */
	public static void linkUp() throws Exception {
		// Clearing sent and hudSeen keeps frames from an earlier test out of frames and newHud.
		sent.reset();
		hudSeen = 0;
		BluetoothModel bt = BluetoothModel.getInstance();
		Field spp = BluetoothModel.class.getDeclaredField("sppBluetooth");
		spp.setAccessible(true);
		// Replaces the private sppBluetooth field with a subclass whose sendMessage only appends
		// to sent, under the same lock frames reads with. The field name must match
		// BluetoothModel's, or getDeclaredField throws.
		spp.set(bt, new SppBluetooth(ObtezoApplication.getInstance()) {
			@Override
			public void sendMessage(byte[] message) {
				synchronized (sent) {
					sent.write(message, 0, message.length);
				}
			}
		});
		// The model's own callback is made to report state 1, and 100 ms then pass so the model
		// can act on it.
		Field cb = BluetoothModel.class.getDeclaredField("mSppBluetoothCallback");
		cb.setAccessible(true);
		((SppBluetooth.SppBluetoothCallback) cb.get(bt)).onBTStateChange(1);
		run(100);
	}

	/** Payloads (after the id byte) of the frames with this id sent so far, as hex. */
	public static List<String> frames(int id) {
		byte[] b;
		// Copies the buffer under the lock so a worker's write cannot land mid-copy.
		synchronized (sent) {
			b = sent.toByteArray();
		}
		return CarLink.payloads(b, id);
	}

	/** HUD page jumps (05 page) and setting changes (06 mode value) sent so far. */
	public static List<String> hud() {
		List<String> out = new ArrayList<>();
		for (String f : frames(0x30)) {
			if (f.startsWith("05") || f.startsWith("06")) out.add(f);
		}
		return out;
	}

	/** The HUD frames sent since the last call. */
	public static List<String> newHud() {
		// hudSeen is a cursor into hud(). With three frames the first call returns all three and
		// sets it to 3; a later call with four frames returns only the fourth.
		List<String> all = hud();
		List<String> out = new ArrayList<>(all.subList(hudSeen, all.size()));
		hudSeen = all.size();
		return out;
	}

	private static int hudSeen = 0;

	/** Activities the app started since the last call, oldest first. */
	public static List<Intent> started() {
		List<Intent> out = new ArrayList<>();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// getNextStartedActivity returns the most recent intent and removes it, so inserting at 0
		// yields oldest first and empties the record.
		for (Intent i; (i = app.getNextStartedActivity()) != null; ) out.add(0, i);
		return out;
	}

	/** What the speech engine said, in order. */
	public static List<String> spoken() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
			// Keeps what follows the first ": ", so "speaker 1 says [0]: 到达目的地" gives 到达目的地. A
			// message without ": " loses only its first character.
			out.add(item.msg.substring(item.msg.indexOf(": ") + 2));
		}
		return out;
	}
}
