/*
 * Fakes the phone side of the app for tests. Static row lists feed a content provider registered
 * under the contacts and call-log authorities. A bonded Bluetooth device with a socket stands in
 * for the car's HUD, and helpers advance Robolectric's loopers. On every run step, the bytes the
 * app wrote to the socket are copied into a shared buffer that frames parses, while fromHud feeds
 * bytes the other way. carInReach must run before fromHud, and the lists must be filled before the
 * app queries them.
 */
package cn.obtezo.phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import cn.obtezo.communication.bluetooth.CarLink;
import cn.obtezo.communication.bluetooth.BluetoothModel;

/** The host of the phone tests: the phone's providers, the car link over SPP, time passing. */
public class PhoneHost {
	/** Phone book rows: name, number. */
	public static final List<String[]> contacts = new ArrayList<>();
	/** Call log rows: date, number, type, name. */
	public static final List<Object[]> calls = new ArrayList<>();

	/**
	 * Set by carInReach; fromHud writes into its input side and drain reads its output side, and
	 * drain does nothing while it is null.
	 */
	private static BluetoothSocket socket;
	/**
	 * Every byte the app has sent since the class loaded; nothing in this class clears it, so the
	 * counts frames gives are totals over that time.
	 */
	private static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

	/** The contacts and call-log providers of the phone, serving the rows above. */
	public static class Provider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			// Routing is by URI path prefix: /calls serves the call log with 1-based ids,
			// /phone_lookup/ returns the names whose number equals the last path segment, and
			// every other path gets the phone book.
			if (path.startsWith("/calls")) {
				MatrixCursor c = new MatrixCursor(new String[] { "date", "number", "type", "name", "_id" });
				for (int i = 0; i < calls.size(); i++) {
					Object[] r = calls.get(i);
					c.addRow(new Object[] { r[0], r[1], r[2], r[3], i + 1 });
				}
				return c;
			}
			if (path.startsWith("/phone_lookup/")) {
				MatrixCursor c = new MatrixCursor(new String[] { "display_name" });
				for (String[] r : contacts) {
					if (r[1].equals(uri.getLastPathSegment())) c.addRow(new Object[] { r[0] });
				}
				return c;
			}
			// The book rows are placed by position into whatever projection the caller passes.
			// MatrixCursor rejects a row whose length differs from the column count, so the
			// projection must have exactly seven columns, and their order decides which value
			// lands under which name.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < contacts.size(); i++) {
				String[] r = contacts.get(i);
				c.addRow(new Object[] { i + 1, r[0], r[1], r[0], i + 1, 0L, "k" + i });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	public static void providers() {
		// One provider class serves both authorities, and each reads the same static lists at
		// query time.
		Robolectric.setupContentProvider(Provider.class, "com.android.contacts");
		Robolectric.setupContentProvider(Provider.class, "call_log");
	}

	/** The car's HUD bonded and in reach: the app's keep-connected loop links to it on start-up. */
	public static void carInReach() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName(BluetoothModel.BT_NAME1);
		shadowOf(adapter).setBondedDevices(Collections.singleton(car));
		// The socket is made with a random service UUID and kept for fromHud and drain.
		socket = car.createRfcommSocketToServiceRecord(UUID.randomUUID());
	}

	/** Lets ms of time pass on the main looper, letting the other threads and loopers catch up. */
	public static void run(long ms) throws Exception {
		// Steps are 50 ms of virtual time each, rounded up: run(100) makes two steps and run(120)
		// makes three. The 5 ms real sleep gives background threads time to post before the
		// loopers are idled.
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Looper l : ShadowLooper.getAllLoopers()) {
				// Loopers of threads that have ended are skipped.
				if (l != Looper.getMainLooper() && l.getThread().isAlive()) shadowOf(l).idle();
			}
			drain();
		}
	}

	/** Runs the loopers until the condition holds (at most 5 s of real time). */
	public static void until(BooleanSupplier cond) throws Exception {
		// It returns on timeout without failing, so callers must assert afterwards. Each round is
		// a 20 ms real sleep plus one run step.
		long end = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			run(50);
		}
	}

	/** The next call the app placed (ACTION_CALL), or null; other started activities are passed over. */
	public static Intent nextCall() {
		Intent i;
		// Intents that are not ACTION_CALL are taken off the started-activity queue and dropped,
		// so later checks of that queue will not see them.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (Intent.ACTION_CALL.equals(i.getAction())) return i;
		}
		return null;
	}

	/** Writes a frame FF 55 len payload sum from the HUD to the app. */
	public static void fromHud(int... payload) throws Exception {
		byte[] f = new byte[payload.length + 4];
		f[0] = (byte) 0xff;
		f[1] = 0x55;
		f[2] = (byte) payload.length;
		// The checksum is the length plus the payload bytes, kept to the low byte: fromHud(0x35,
		// 0x11) sends FF 55 02 35 11 48, since 2 + 0x35 + 0x11 = 0x48.
		int sum = payload.length;
		for (int i = 0; i < payload.length; i++) {
			f[3 + i] = (byte) payload[i];
			sum += payload[i];
		}
		f[f.length - 1] = (byte) sum;
		shadowOf(socket).getInputStreamFeeder().write(f);
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	private static void drain() throws Exception {
		if (socket == null) return;
		InputStream in = shadowOf(socket).getOutputStreamSink();
		// Only bytes already available are copied, so this never blocks waiting for more.
		while (in.available() > 0) {
			sent.write(in.read());
		}
	}

	/** Payloads (after the id byte) of the frames with this id the app sent, as hex. */
	public static List<String> frames(int id) {
		return CarLink.payloads(sent.toByteArray(), id);
	}
}
