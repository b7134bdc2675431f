/*
 * Holds the orientation sensor for one context. Once registered, it receives events in
 * onSensorChanged, which filters them by time and by size of change before it turns the current
 * marker. Registering and unregistering are left to the caller, and both do nothing when the
 * device has no such sensor. setCurrentMarker can be called at any time; events that arrive with
 * no marker still update mAngle.
 */
package com.amap.navi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the location marker to the device heading from the orientation sensor. The angle is
 * corrected for the screen rotation and applied at most every 100 ms.
 */
public class SensorEventHelper implements SensorEventListener {

	/**
	 * The minimum gap, in milliseconds, between two angle updates.
	 */
	private static final int TIME_SENSOR = 100;

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private Context mContext;
	private Marker mMarker;
	/**
	 * Set only when an angle is applied, so events dropped as too small do not restart the wait.
	 */
	private long lastTime = 0;
	/**
	 * Starts at 0 and stays within -180..180 after each update.
	 */
	private float mAngle;

	public SensorEventHelper(Context context) {
		mContext = context;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}
	}

	public void registerSensorListener() {
		if (mSensorManager != null && mSensor != null) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void unRegisterSensorListener() {
		if (mSensorManager != null && mSensor != null) {
			mSensorManager.unregisterListener(this, mSensor);
		}
	}

	public void setCurrentMarker(Marker marker) {
		mMarker = marker;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events within 100 ms of the last applied update are dropped.
		if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// The heading 0..360 plus a rotation of -90..180 gives -90..540; Java's % keeps the
			// sign, so x ends up in -90..360.
			float x = (event.values[0] + getScreenRotationOnPhone()) % 360;
			// The marker angle counts anticlockwise, the sensor heading clockwise.
			x = x > 180 ? x - 360 : x;
			// Changes under 3 degrees are dropped. A NaN fails this test and so goes on, to be
			// stored as 0 below.
			if (Math.abs(mAngle - x) < 3.0f) {
				return;
			}
			mAngle = Float.isNaN(x) ? 0 : x;
			if (mMarker != null) {
				// Example: heading 350 with no rotation gives x = -10, so the marker is set to
				// 370.
				mMarker.setRotateAngle(360 - mAngle);
			}
			lastTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private int getScreenRotationOnPhone() {
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			// A rotation of 270 is added as -90, the same angle modulo 360.
			return -90;
		default:
			return 0;
		}
	}
}
