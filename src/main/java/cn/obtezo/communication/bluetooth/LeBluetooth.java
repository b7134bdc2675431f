/*
 * Connects over Bluetooth LE GATT to a device whose name matches BluetoothModel.BT_NAME1 and
 * exchanges raw bytes with it. requestConnect first looks among bonded devices; otherwise it
 * starts an LE scan bounded by a timeout posted on mHandler, and a matching scan result stops the
 * scan and calls connectDevice. Once connected, the GATT callback discovers services, picks the
 * first notifying and the first writable characteristic, and enables notifications. Only then does
 * it report state 1; incoming notifications go to onReceived. initLeBluetooth must run before
 * requestConnect, because it creates the handler that the scan and timeout rely on.
 */
package cn.obtezo.communication.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

/**
 * GATT link to the device named BluetoothModel.BT_NAME1: scans for it, connects, listens on the
 * first notifying characteristic and writes to the first writable one. States as in SppBluetooth.
 */
public class LeBluetooth {
	private static final String tag = "LeBT";
	private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * Scan window in milliseconds: after 10000 ms, mScanTimeout stops an unfinished scan and
	 * reports state 4.
	 */
	private static final long SCAN_TIME = 10000;

	public interface LeBluetoothCallback {
		void onReceived(byte[] buffer, int size);

		void onBTStateChange(int btState);
	}

	private Context mContext;
	private BluetoothAdapter mAdapter = null;
	private LeBluetoothCallback mCallback = null;
	private BluetoothGatt mGatt = null;
	private BluetoothGattCharacteristic mWriteChar = null;
	private Handler mHandler = null;
	private boolean mScanning = false;
	/**
	 * The last state passed to setState; it starts at 0.
	 */
	private int mState = 0;

	public LeBluetooth(Context context) {
		mContext = context;
	}

	/**
	 * Returns false when no adapter exists, and requestConnect then does nothing. The handler
	 * binds to the caller's looper if it has one, else to the main looper, so scan matches and the
	 * timeout run on that thread.
	 */
	public boolean initLeBluetooth() {
		BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager != null) {
			mAdapter = manager.getAdapter();
		}
		if (mHandler == null) {
			Looper looper = Looper.myLooper();
			mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
		}
		return mAdapter != null;
	}

	public void setLeBluetoothCallback(LeBluetoothCallback callback) {
		mCallback = callback;
	}

	private void setState(int state) {
		mState = state;
		if (mCallback != null) {
			mCallback.onBTStateChange(state);
		}
	}

	public void requestConnect() {
		// Skips while connected (1), connecting (2) or scanning, so repeated calls from
		// tryToKeepConnected never start a second connect or scan.
		if (mAdapter == null || mState == 1 || mState == 2 || mScanning) {
			return;
		}
		try {
			if (!mAdapter.isEnabled()) {
				setState(0);
				return;
			}
			// A bonded device with the expected name is connected directly, without any scan.
			Set<BluetoothDevice> bonded = mAdapter.getBondedDevices();
			if (bonded != null) {
				for (BluetoothDevice d : bonded) {
					if (BluetoothModel.BT_NAME1.equals(d.getName())) {
						connectDevice(d);
						return;
					}
				}
			}
			BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
			if (scanner == null) {
				setState(4);
				return;
			}
			// State 3 is reported before the scan starts; the timeout is posted afterwards so that
			// stopScan can cancel it.
			setState(3);
			mScanning = true;
			scanner.startScan(mScanCallback);
			mHandler.postDelayed(mScanTimeout, SCAN_TIME);
		} catch (SecurityException e) {
			Log.d(tag, "connect failed: " + e);
			setState(0);
		}
	}

	/**
	 * Acts only if no matching device has stopped the scan first; it then reports state 4.
	 */
	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			if (mScanning) {
				stopScan();
				setState(4);
			}
		}
	};

	/**
	 * mScanning is cleared first, so results the scanner still delivers after this call are
	 * ignored both in onScanResult and in the posted runnable.
	 */
	private void stopScan() {
		mScanning = false;
		mHandler.removeCallbacks(mScanTimeout);
		try {
			BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
			if (scanner != null) {
				scanner.stopScan(mScanCallback);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The match is posted to mHandler so that stopScan and connectDevice run on the handler's
	 * thread; mScanning is checked again there, so only the first match connects.
	 */
	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			final BluetoothDevice device = result.getDevice();
			try {
				if (!mScanning || device == null || !BluetoothModel.BT_NAME1.equals(device.getName())) {
					return;
				}
			} catch (SecurityException e) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mScanning) {
						stopScan();
						connectDevice(device);
					}
				}
			});
		}
	};

	/**
	 * Reports state 2 before connecting; a null GATT or a refused call returns to state 0 at once,
	 * while success is reported later from onServicesDiscovered.
	 */
	private void connectDevice(BluetoothDevice device) {
		setState(2);
		try {
			mGatt = device.connectGatt(mContext, false, mGattCallback);
		} catch (SecurityException e) {
			Log.d(tag, "connectGatt failed: " + e);
			mGatt = null;
		}
		if (mGatt == null) {
			setState(0);
		}
	}

	/**
	 * Receives GATT events after connectGatt; a connection only leads to service discovery, and it
	 * is discovery, not the connection itself, that moves the state to 1.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			try {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					gatt.discoverServices();
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					gatt.close();
					// A disconnect from a GATT object that is no longer current (for example one
					// already closed by requestDisconnect, which nulls mGatt) is ignored, so it
					// cannot reset the state of a newer link.
					if (gatt == mGatt) {
						mGatt = null;
						mWriteChar = null;
						setState(0);
					}
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Walks every characteristic of every service and keeps the first one with the notify
			// property and the first one with either write property; both may be the same
			// characteristic.
			BluetoothGattCharacteristic notifyChar = null;
			BluetoothGattCharacteristic writeChar = null;
			for (BluetoothGattService service : gatt.getServices()) {
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int p = c.getProperties();
					if (notifyChar == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
						notifyChar = c;
					}
					if (writeChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
						writeChar = c;
					}
				}
			}
			// Without both a notifying and a writable characteristic, the link is torn down and
			// state 0 is reported.
			if (notifyChar == null || writeChar == null) {
				requestDisconnect();
				return;
			}
			try {
				gatt.setCharacteristicNotification(notifyChar, true);
				// Notifications reach the app only after this descriptor is written on the device
				// as well; setCharacteristicNotification alone only enables local delivery.
				BluetoothGattDescriptor cccd = notifyChar.getDescriptor(CCCD_UUID);
				if (cccd != null) {
					cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(cccd);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			// mWriteChar is set before state 1 is reported, so a sendMessage triggered by the
			// state change already finds it.
			mWriteChar = writeChar;
			setState(1);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Each non-empty notification payload is passed on whole, with its array length as
			// size.
			byte[] data = characteristic.getValue();
			if (data != null && data.length > 0 && mCallback != null) {
				mCallback.onReceived(data, data.length);
			}
		}
	};

	/**
	 * Stops any scan, then disconnects and closes the GATT. It reports 0 only if the state was not
	 * already 0, so repeated calls raise no duplicate callbacks.
	 */
	public void requestDisconnect() {
		if (mScanning) {
			stopScan();
		}
		if (mGatt != null) {
			try {
				mGatt.disconnect();
				mGatt.close();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			mGatt = null;
		}
		mWriteChar = null;
		if (mState != 0) {
			setState(0);
		}
	}

	/**
	 * Messages are dropped silently until a GATT with a write characteristic exists; the whole
	 * array becomes the value of a single write.
	 */
	public void sendMessage(byte[] message) {
		if (mGatt == null || mWriteChar == null) {
			return;
		}
		try {
			mWriteChar.setValue(message);
			mGatt.writeCharacteristic(mWriteChar);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The callback is detached after requestDisconnect, so its state 0 is the last event
	 * delivered; a later disconnect event is ignored because mGatt is already null.
	 */
	public void clearBT() {
		requestDisconnect();
		mCallback = null;
	}

	/**
	 * Starts a connect only when neither connected (1) nor connecting (2); requestConnect also
	 * skips while a scan is running.
	 */
	public void tryToKeepConnected() {
		if (mState != 1 && mState != 2) {
			requestConnect();
		}
	}
}
