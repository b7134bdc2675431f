/*
 * Opens an RFCOMM socket to the bonded device named BluetoothModel.BT_NAME1 and exchanges raw
 * bytes through its streams. requestConnect blocks in socket.connect until the link is up or
 * fails. It then keeps the output stream for sendMessage and starts a ReadThread on the input
 * stream. mSocket and mOutStream are the shared link state: closeSocket clears both, and a
 * ReadThread tears the link down only if its socket is still the current one.
 */
package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * Serial-port link (RFCOMM) to the bonded device named BluetoothModel.BT_NAME1. Connect, send and
 * disconnect run on BluetoothModel's worker; received bytes are reported from a reader thread.
 * States: 0 not connected, 1 connected, 2 connecting, 3 searching, 4 not found.
 */
public class SppBluetooth {
	private static final String tag = "SppBT";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public interface SppBluetoothCallback {
		void onBTStateChange(int btState);

		void onReceived(byte[] buffer, int size);
	}

	private Context mContext;
	private BluetoothAdapter mAdapter = null;
	private SppBluetoothCallback mCallback = null;
	private BluetoothSocket mSocket = null;
	private OutputStream mOutStream = null;
	private int mState = 0;

	public SppBluetooth(Context context) {
		mContext = context;
	}

	public boolean initSppBluetooth() {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		return mAdapter != null;
	}

	public void setSppBluetoothCallback(SppBluetoothCallback callback) {
		mCallback = callback;
	}

	private void setState(int state) {
		mState = state;
		if (mCallback != null) {
			mCallback.onBTStateChange(state);
		}
	}

	public void requestConnect() {
		// Returns at once while connected or connecting; a new attempt is allowed from state 0, 3
		// or 4.
		if (mAdapter == null || mState == 1 || mState == 2) {
			return;
		}
		try {
			if (!mAdapter.isEnabled()) {
				setState(0);
				return;
			}
			// Only bonded devices are searched, so a device that is not bonded gives state 4
			// without any discovery.
			setState(3);
			BluetoothDevice device = null;
			Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
			if (bonded != null) {
				for (BluetoothDevice d : bonded) {
					if (BluetoothModel.BT_NAME1.equals(d.getName())) {
						device = d;
						break;
					}
				}
			}
			if (device == null) {
				setState(4);
				return;
			}
			setState(2);
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Stored before the blocking connect, so closeSocket can close it while the connect is
			// still pending.
			mSocket = socket;
			socket.connect();
			mOutStream = socket.getOutputStream();
			new ReadThread(socket, socket.getInputStream()).start();
			setState(1);
		} catch (IOException | SecurityException e) {
			// Any failure closes the partly opened socket and returns the state to 0.
			Log.d(tag, "connect failed: " + e);
			closeSocket();
			setState(0);
		}
	}

	public void requestDisconnect() {
		closeSocket();
		if (mState != 0) {
			setState(0);
		}
	}

	/**
	 * The stream is read once into a local because closeSocket may clear mOutStream meanwhile; a
	 * write failure counts as a lost link and disconnects.
	 */
	public void sendMessage(byte[] message) {
		OutputStream out = mOutStream;
		if (out == null) {
			return;
		}
		try {
			out.write(message);
			out.flush();
		} catch (IOException e) {
			Log.d(tag, "send failed: " + e);
			requestDisconnect();
		}
	}

	public void clearBT() {
		requestDisconnect();
		mCallback = null;
	}

	public void tryToKeepConnected() {
		if (mState != 1 && mState != 2) {
			requestConnect();
		}
	}

	/**
	 * Synchronized so that the reader thread and the caller's thread do not close and clear the
	 * socket at the same time.
	 */
	private synchronized void closeSocket() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mSocket = null;
		mOutStream = null;
	}

	private class ReadThread extends Thread {
		private final BluetoothSocket socket;
		private final InputStream in;

		ReadThread(BluetoothSocket socket, InputStream in) {
			super("SPP_Read_Thread");
			this.socket = socket;
			this.in = in;
		}

		@Override
		public void run() {
			// Reads at most 1024 bytes per call, and each chunk is copied into its own array, so
			// the callback may keep it after the buffer is reused. A read of -1 ends the loop just
			// as an IOException does.
			byte[] buffer = new byte[1024];
			try {
				int n;
				while ((n = in.read(buffer)) >= 0) {
					if (n > 0 && mCallback != null) {
						byte[] data = new byte[n];
						System.arraycopy(buffer, 0, data, 0, n);
						mCallback.onReceived(data, n);
					}
				}
			} catch (IOException e) {
				Log.d(tag, "read ended: " + e);
			}
			// only the current socket's end means the link is down
			if (socket == mSocket) {
				requestDisconnect();
			}
		}
	}
}
