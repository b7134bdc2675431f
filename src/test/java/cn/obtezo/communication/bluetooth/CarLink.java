/*
 * Stands in for the car on the Bluetooth link in tests. inRange registers a bonded, enabled device
 * and keeps an RFCOMM socket created from it. feed writes frames into that socket's input through
 * the shadow's feeder, while sent, sentStart and take drain the shadow's output sink into the
 * shared hex buffer out. Frames are written as "ID payload" hex text and wrapped by frame; fromCar
 * skips the socket and hands the bytes straight to CarModel. The buffer keeps every byte until
 * take clears it, so checking that a frame was not sent needs a take first.
 */
package cn.obtezo.communication.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.carassist.HostApplication;
import cn.obtezo.model.carsystem.CarModel;

/**
 * The car at the far end of the link: a bonded device named as BluetoothModel expects, under Android's
 * Bluetooth shadows; its RFCOMM socket's streams carry the frames both ways.
 */
public class CarLink {
	/**
	 * Public so tests can reach the running application, for example its MessageClient.
	 */
	public final HostApplication app;
	private final BluetoothSocket socket;
	/**
	 * Holds every byte the app has written as two upper-case hex digits and a space, the same
	 * spelling frame produces, so a substring search finds whole frames.
	 */
	private final StringBuilder out = new StringBuilder();

	private CarLink(HostApplication app, BluetoothSocket socket) {
		this.app = app;
		this.socket = socket;
	}

	/** Starts the app with the car in range and lets the service's keep-connected loop link up. */
	public static CarLink connect() throws Exception {
		CarLink link = inRange();
		link.linkUp();
		return link;
	}

	/** Starts the app with the car bonded, switched on and in range. */
	public static CarLink inRange() throws Exception {
		HostApplication app = HostApplication.started();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName(BluetoothModel.BT_NAME1);
		shadowOf(adapter).setBondedDevices(Collections.singleton(car));
		shadowOf(adapter).setEnabled(true);
		return new CarLink(app, car.createRfcommSocketToServiceRecord(UUID.randomUUID()));
	}

	/** The service's keep-connected loop (10 s) connects; the upgrade model's status query goes out. */
	public void linkUp() throws Exception {
		advance(10);
		expect("37 10 00");
	}

	/** Lets the app's timers (fake clock) run for the given seconds. */
	public void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** "ID payload" as the whole frame FF 55 LEN ID payload CS. */
	public static String frame(String body) {
		String[] b = body.trim().split(" ");
		// LEN counts the ID and payload bytes and is itself summed, so the sum starts at it, and
		// only the low byte is kept; e.g. "30 01" gives LEN 02, sum 2 + 0x30 + 0x01 = 0x33, and
		// the frame "FF 55 02 30 01 33".
		int sum = b.length;
		StringBuilder sb = new StringBuilder(String.format("FF 55 %02X", b.length));
		for (String x : b) {
			sum += Integer.parseInt(x, 16);
			sb.append(' ').append(x.toUpperCase());
		}
		return sb.append(String.format(" %02X", sum & 0xff)).toString();
	}

	/** A frame ("ID payload") as it arrives from the radio, handed to the app's frame parser. */
	public static void fromCar(String body) {
		String[] x = frame(body).split(" ");
		byte[] b = new byte[x.length];
		for (int i = 0; i < x.length; i++) {
			// The cast turns values of 0x80 and above into negative bytes; the bit pattern is what
			// the parser receives.
			b[i] = (byte) Integer.parseInt(x[i], 16);
		}
		// Called directly, without going through the socket.
		CarModel.getInstance().onRecvMsgFromDevice(b, b.length);
	}

	/** Runs the main looper until the condition holds (the models work on their own threads), at most 3 s. */
	public static void until(BooleanSupplier done) throws Exception {
		// The deadline uses wall-clock time, not the looper's fake clock, because the models'
		// threads run in real time.
		long end = System.currentTimeMillis() + 3000;
		// Idles once before the first check, so work already posted can satisfy the condition
		// without any sleep.
		ShadowLooper.idleMainLooper();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The car sends a frame ("ID payload"). */
	public void feed(String body) throws Exception {
		// Bytes written to the feeder are what reads from the socket's input stream return.
		OutputStream in = shadowOf(socket).getInputStreamFeeder();
		for (String x : frame(body).split(" ")) {
			in.write(Integer.parseInt(x, 16));
		}
		in.flush();
	}

	/** Ends the car's side of the stream, as when the car goes out of range. */
	public void lose() throws Exception {
		shadowOf(socket).getInputStreamFeeder().close();
	}

	/** Waits up to 3 s for the app to send the frame ("ID payload"); false if it did not. */
	public boolean sent(String body) throws Exception {
		String want = frame(body);
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		long end = System.currentTimeMillis() + 3000;
		// Reading stops once the wanted frame is present, so later bytes may stay in the sink for
		// a later call. Because out keeps earlier frames, a frame sent before this call also
		// counts.
		while (out.indexOf(want) < 0 && System.currentTimeMillis() < end) {
			while (sink.available() > 0) {
				out.append(String.format("%02X ", sink.read()));
			}
			Thread.sleep(10);
		}
		return out.indexOf(want) >= 0;
	}

	/**
	 * The error includes everything captured so far, which shows what the app sent instead.
	 */
	public void expect(String body) throws Exception {
		if (!sent(body)) {
			throw new AssertionError("not sent: " + frame(body) + "\nsent: " + out);
		}
	}

	/** Waits up to 3 s for a frame starting with "LEN ID ..." (for frames whose tail varies). */
	public boolean sentStart(String head) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		long end = System.currentTimeMillis() + 3000;
		// head starts at LEN, so "09 30 03" asks for a frame whose nine counted bytes begin with
		// ID 30 followed by 03.
		while (out.indexOf("FF 55 " + head) < 0 && System.currentTimeMillis() < end) {
			while (sink.available() > 0) {
				out.append(String.format("%02X ", sink.read()));
			}
			Thread.sleep(10);
		}
		return out.indexOf("FF 55 " + head) >= 0;
	}

	/** Everything sent so far (hex), then forgets it. */
	public String take() throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		while (sink.available() > 0) {
			out.append(String.format("%02X ", sink.read()));
		}
		String s = out.toString();
		// Clearing makes later sent calls fail for frames that went out before this point.
		out.setLength(0);
		return s;
	}

	/** Payloads (after the id byte) of the frames FF 55 LEN ID payload CS with this id in the bytes, as hex. */
	public static List<String> payloads(byte[] b, int id) {
		List<String> out = new ArrayList<>();
		// A frame is len + 4 bytes: FF, 55, LEN, then LEN bytes of ID and payload, then the
		// checksum. The loop runs only while at least five bytes are left from i.
		for (int i = 0; i + 4 < b.length;) {
			int len = b[i + 2] & 0xff;
			if ((b[i] & 0xff) == 0xff && b[i + 1] == 0x55 && i + len + 4 <= b.length) {
				if ((b[i + 3] & 0xff) == id) {
					StringBuilder s = new StringBuilder();
					// The payload runs from after the ID to just before the checksum, len − 1
					// bytes; e.g. FF 55 03 35 10 00 CS with id 0x35 yields "1000".
					for (int k = i + 4; k < i + len + 3; k++) s.append(String.format("%02X", b[k] & 0xff));
					out.add(s.toString());
				}
				// A frame whose header and length fit is skipped whole, whatever its ID.
				i += len + 4;
			} else {
				// When the header or length does not fit, the scan moves one byte forward to find
				// the next FF 55.
				i++;
			}
		}
		return out;
	}
}
