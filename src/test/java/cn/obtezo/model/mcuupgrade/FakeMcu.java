/*
 * Acts as the MCU at the far end of the socket Robolectric hands the app. A daemon reader thread
 * cuts the app's bytes into FF 55 LEN body CS frames and keeps each valid body. If a reply was
 * registered for exactly that body, it sends the reply back, framed the same way by send. Tests
 * register replies with answer before the app asks, then take frames with poll, or with next,
 * which waits while running the main looper. bond must run before the app opens its link, because
 * the streams come from the socket it sets up.
 */
package cn.obtezo.model.mcuupgrade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

/**
 * The HUD's MCU at the far end of the app's SPP link (Robolectric's Bluetooth socket): keeps every valid
 * frame the app sends as [ID, payload...], and answers the requests it was given answers for.
 */
class FakeMcu {
	/**
	 * This list is shared between the reader thread and the test thread. poll and sent also lock
	 * it while iterating, because the synchronized wrapper does not guard iteration.
	 */
	private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Keys are Arrays.toString of the frame body, because byte arrays compare by identity and
	 * would never match as map keys.
	 */
	private final Map<String, byte[]> answers = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private final OutputStream toApp;

	/** Call before the app starts its link: a bonded, powered-on "ChanganMazda". */
	static FakeMcu bond() throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("ChanganMazda");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Robolectric hands every RFCOMM connect the same socket
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		// The output sink holds what the app writes, which the reader consumes; the input feeder
		// supplies what the app reads.
		return new FakeMcu(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
	}

	private FakeMcu(final InputStream fromApp, OutputStream toApp) {
		this.toApp = toApp;
		Thread reader = new Thread("FakeMcu") {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				int len = 0;
				try {
					int n;
					// Each read appends after the len bytes left over from the previous pass, so a
					// frame split across reads is joined.
					while ((n = fromApp.read(buf, len, buf.length - len)) >= 0) {
						len += n;
						int start = 0;
						// At least four bytes are needed to hold a header, a length byte and a
						// checksum.
						while (len - start >= 4) {
							// When the current position is not a header, the parser moves on one
							// byte so it can resync after noise.
							if ((buf[start] & 0xff) != 0xFF || (buf[start + 1] & 0xff) != 0x55) {
								start++;
								continue;
							}
							// The frame is LEN plus four bytes long; for example, LEN 3 gives FF
							// 55 03 b b b CS, which is 7 bytes.
							int end = start + (buf[start + 2] & 0xff) + 4;
							// An incomplete frame stays in the buffer until more bytes arrive.
							if (end > len) break;
							int sum = 0;
							// The checksum is the low 8 bits of the sum of LEN and the body bytes.
							for (int i = start + 2; i < end - 1; i++) sum += buf[i] & 0xff;
							// A frame with a bad checksum is skipped whole, because start still
							// moves to end.
							if ((sum & 0xff) == (buf[end - 1] & 0xff)) received(Arrays.copyOfRange(buf, start + 3, end - 1));
							start = end;
						}
						// Unconsumed bytes are moved to the front of the buffer, so the next read
						// appends after them.
						System.arraycopy(buf, start, buf, 0, len - start);
						len -= start;
					}
				} catch (IOException e) {
					// link closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * The frame is stored before any reply goes out, and the reply is sent on the reader thread.
	 */
	private void received(byte[] frame) throws IOException {
		frames.add(frame);
		byte[] reply = answers.get(Arrays.toString(frame));
		if (reply != null) send(reply);
	}

	/** Whenever the app sends exactly ask, reply. */
	void answer(byte[] ask, byte[] reply) {
		// A later answer for the same ask replaces the earlier one.
		answers.put(Arrays.toString(ask), reply);
	}

	/** Sends FF 55 LEN frame CS to the app. */
	synchronized void send(byte[] frame) throws IOException {
		byte[] out = new byte[frame.length + 4];
		out[0] = (byte) 0xFF;
		out[1] = 0x55;
		out[2] = (byte) frame.length;
		System.arraycopy(frame, 0, out, 3, frame.length);
		int sum = 0;
		for (int i = 2; i < out.length - 1; i++) sum += out[i] & 0xff;
		out[out.length - 1] = (byte) sum;
		toApp.write(out);
		toApp.flush();
	}

	/** The first frame the app sent that starts with prefix, taken from the list, or null. */
	byte[] poll(byte... prefix) {
		synchronized (frames) {
			for (byte[] f : frames) {
				// Only the first prefix.length bytes are compared, so an empty prefix matches any
				// frame.
				if (f.length >= prefix.length && Arrays.equals(Arrays.copyOf(f, prefix.length), prefix)) {
					// Removing inside the for-each is followed at once by a return, so the
					// iteration never continues over the changed list.
					frames.remove(f);
					return f;
				}
			}
		}
		return null;
	}

	/** Takes the first frame the app sent that starts with prefix, waiting for it (the main looper runs meanwhile). */
	byte[] next(byte... prefix) throws InterruptedException {
		// A one-element array lets the lambda hand the found frame back out.
		byte[][] f = new byte[1][];
		try {
			until("", () -> (f[0] = poll(prefix)) != null);
		} catch (AssertionError e) {
			throw new AssertionError("the app sent no frame " + Arrays.toString(prefix) + "; it sent " + sent());
		}
		return f[0];
	}

	private String sent() {
		StringBuilder sb = new StringBuilder();
		synchronized (frames) {
			for (byte[] f : frames) sb.append(Arrays.toString(f)).append(' ');
		}
		return sb.toString();
	}

	/**
	 * Strings are written as US-ASCII, byte arrays as they are, and any other part is cast to
	 * Integer, with only its low 8 bits written; for example, bytes("AB", 1) gives 41 42 01.
	 */
	static byte[] bytes(Object... parts) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (Object p : parts) {
			if (p instanceof String) {
				byte[] b = ((String) p).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
				out.write(b, 0, b.length);
			} else if (p instanceof byte[]) {
				out.write((byte[]) p, 0, ((byte[]) p).length);
			} else {
				out.write((Integer) p);
			}
		}
		return out.toByteArray();
	}

	static String text(android.app.Activity ui, int id) {
		TextView v = ui.findViewById(id);
		// Returns an empty string when the view is absent, so callers can poll on the text without
		// a null check.
		return v == null ? "" : v.getText().toString();
	}

	/**
	 * Waits until the latest alert dialog is showing with exactly this title, then returns it.
	 */
	static AlertDialog dialog(String title) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		until("dialog " + title, () -> {
			found[0] = ShadowAlertDialog.getLatestAlertDialog();
			return found[0] != null && found[0].isShowing() && title.equals(String.valueOf(shadowOf(found[0]).getTitle()));
		});
		return found[0];
	}

	/**
	 * Polls for up to 15000 ms of wall time in 10 ms steps, running the main looper before each
	 * check. On timeout it fails with the description.
	 */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
		}
		fail("timed out waiting for: " + what);
	}
}
