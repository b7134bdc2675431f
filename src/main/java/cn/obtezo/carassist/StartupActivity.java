/*
 * Splash screen that waits 1500 ms after becoming visible, then opens MainActivity. On API 23 and
 * up it first requests runtime permissions when any gating one is missing, and opens MainActivity
 * from the permission callback after reinitialising the Baidu speech helper. Pausing cancels a
 * pending start, and the entered flag stops it from being scheduled again once it has run.
 */
package cn.obtezo.carassist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.voice.BaiduAsrHelper;

public class StartupActivity extends MyActivity {

	ObtezoApplication app;
	/**
	 * Matched in onRequestPermissionsResult to recognise this activity's request.
	 */
	final int REQUEST_CODE=100;
	private final Handler delayHandler = new Handler();
	private final Runnable delayEnterRunnable = new DelayEnterRunnale();
	/**
	 * Set inside the runnable before permissions are requested, so the resume that follows the
	 * permission dialog does not schedule a second start.
	 */
	private boolean entered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_startup);
		
		app = (ObtezoApplication) getApplicationContext();
		app.addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// A resume schedules the delayed start after 1500 ms until it has run once.
		if(!entered) {
			// Removing first leaves at most one pending start across repeated resumes.
			delayHandler.removeCallbacks(delayEnterRunnable);
			delayHandler.postDelayed(delayEnterRunnable, 1500);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving within 1500 ms cancels the start; the next resume reschedules it because entered
		// is still false.
		delayHandler.removeCallbacks(delayEnterRunnable);
	}
	
	class DelayEnterRunnale implements Runnable {

		@Override
		public void run() {
			try {
				entered = true;
				requestAllPermissionsAndStart();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}
	
	private void requestAllPermissionsAndStart() {
		if(Build.VERSION.SDK_INT>=23) {
			// The Bluetooth permissions are requested but are not among those checked below.
			final String[] permissions0= {Manifest.permission.BLUETOOTH_PRIVILEGED,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.BLUETOOTH_ADMIN,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.RECORD_AUDIO,
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
			// Location, audio and storage gate the request. If any of them is missing, all
			// permissions are asked for.
			if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED
					|| checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(permissions0,REQUEST_CODE);
			} else {
				startMainActivity();
			}
		} else {
			startMainActivity();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i("startup","onRequestPermission:"+requestCode);
		if(requestCode==REQUEST_CODE){
			// Runs whatever grantResults hold, so MainActivity opens even when permissions are
			// denied; ASR is torn down, then initialised again.
			BaiduAsrHelper.checkTTSEnv();
			BaiduAsrHelper.deInitBaiduAsr();
			BaiduAsrHelper.initBaiduAsr();
			startMainActivity();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		app.deleteActivity(this);
	}
	private void startMainActivity(){
		Intent intent = new Intent();
		intent.setClass(StartupActivity.this, MainActivity.class);
		// Needed to reuse an existing MainActivity instance by bringing it to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
