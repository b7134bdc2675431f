/*
 * Hosts the AMap navigation map and starts either emulated or GPS navigation when created, chosen
 * by the "isemulator" extra. onCreate reads the extra, then init sets the view options (traffic
 * updates, settings menu, tilt from the 3D setting), wires the listeners and starts navigation.
 * Each onResume applies user preferences from AppModel to the same options object again and
 * creates a fresh OsdMenu, which onPause dismisses. Back, the OSD button and cancel all bring
 * MainActivity forward through gotoMainActivity; only cancel also stops navigation and finishes
 * this activity.
 */
package com.amap.navi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.MyActivity;
import cn.obtezo.carassist.OsdMenu;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import cn.obtezo.viewmodel.PageDefine;

public class SimpleNaviActivity extends MyActivity implements
		AMapNaviViewListener, View.OnClickListener {

	private static final String tag = "NaviActivity";

	private AMapNaviView mAmapAMapNaviView;
	private AMapNaviViewOptions naviViewOptions;

	/**
	 * Stays false when no extras arrive. When extras exist but lack the key, getBoolean defaults
	 * to true, so emulation is chosen.
	 */
	private boolean mIsEmulatorNavi = false;

	/**
	 * Created on every resume and dismissed and cleared on pause, so at most one menu is held
	 * between the two.
	 */
	OsdMenu mOsdMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simplenavi);
		Bundle bundle = getIntent().getExtras();
		processBundle(bundle);
		init(savedInstanceState);

	}
	
	private void processBundle(Bundle bundle){
		if(bundle != null){
			mIsEmulatorNavi = bundle.getBoolean("isemulator", true);
			ViewModel.getIns().IsEmulatorNavi(mIsEmulatorNavi);
		}
	}

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState) {
		mViewRoot.findViewById(R.id.osd_menu).setOnClickListener(this);
		mViewRoot.findViewById(R.id.navi_set).setOnClickListener(this);
		mAmapAMapNaviView = (AMapNaviView) mViewRoot
				.findViewById(R.id.simplenavimap);

		naviViewOptions = mAmapAMapNaviView.getViewOptions();
		naviViewOptions.setTrafficInfoUpdateEnabled(true);
		naviViewOptions.setSettingMenuEnabled(true);
		
		// Tilt is written only when it differs from the target: 0 when 3D navigation is off and 41
		// when it is on. For example, an original tilt of 30 with 3D on becomes 41, while 0 with
		// 3D off is left alone.
		int tilt = naviViewOptions.getTilt();
		Log.i("test", "orignal tilt:" + tilt);
			if(!AppModel.getInstance().getSettings().is3DNaviOn){
				if(tilt !=  0)
					naviViewOptions.setTilt(0);
			}
			else{
				if(41 != tilt)
					naviViewOptions.setTilt(41);
			}
		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		mAmapAMapNaviView.onCreate(savedInstanceState);
		mAmapAMapNaviView.setAMapNaviViewListener(this);
		Log.d(tag, "onCreate AMapNavi is emulatorNavi:" + mIsEmulatorNavi);
		// Emulated navigation runs at a fixed emulator speed of 120. Real navigation starts GPS
		// first and then enters GPS navigation mode.
		if (mIsEmulatorNavi) {
			AMapNavi.getInstance(this).setEmulatorNaviSpeed(120);
			AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
		} else {
			AMapNavi.getInstance(this).startGPS();
			AMapNavi.getInstance(this).startNavi(AMapNavi.GPSNaviMode);
		}
	}

	/**
	 * Stops navigation and tells the message client, when one exists, that navigation has ended.
	 * It then resets the navigation model and the navigation page, brings MainActivity forward and
	 * finishes this activity.
	 */
	public void onNaviCancel() {
		AMapNavi.getInstance(this).stopNavi();
		if (ObtezoApplication.getInstance().getMsgClient() != null) {
			ObtezoApplication.getInstance().getMsgClient()
					.onAmapNavigating(false);
		}
		NaviModel.getInstance().onNaviStop();
		ViewModel.getIns().resetNaviPage();
		gotoMainActivity();
		finish();
	}

	@Override
	public void onNaviSetting() {
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
	}

	public void onNaviTurnClick() {
	}

	@Override
	public void onLockMap(boolean isLock) {
		Log.d(tag, "onLockMap:" + isLock);
	}

	public void onNextRoadClick() {
	}

	public void onScanViewButtonClick() {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here: MainActivity comes to the front, but this activity is not
		// finished and navigation is not stopped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoMainActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mAmapAMapNaviView.onSaveInstanceState(outState);
	}

	public void onResume() {
		super.onResume();
		Log.d(tag, "navi activity onResume");

		// If NaviModel reports that navigation has both started and ended, the page is left for
		// MainActivity. The options are not applied again and the map view is not resumed.
		if (NaviModel.getInstance().isNaviStartAndEnd()) {
			gotoMainActivity();
			return;
		}

		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_NAVI,
				this);
		naviViewOptions.setScreenAlwaysBright(AppModel.getInstance()
				.isKeepScreenOn());
		// A day/night value of 2 selects night styling; any other value gives day styling.
		boolean isNightMode = AppModel.getInstance().getDayOrNight() == 2;
		naviViewOptions.setNaviNight(isNightMode);
		// Replaces the unconditional traffic-update setting made in init with the traffic-voice
		// preference.
		naviViewOptions.setTrafficInfoUpdateEnabled(AppModel.getInstance()
				.isTrafficVoiceOn());
		naviViewOptions.setRealCrossDisplayShow(true);
		naviViewOptions.setCrossDisplayShow(false);
		
		// Uses the same tilt rule as init, applied on every resume so that a changed 3D setting
		// takes effect.
		int tilt = naviViewOptions.getTilt();
		Log.i("test", "orignal tilt:" + tilt);
		if(!AppModel.getInstance().getSettings().is3DNaviOn){
			if(tilt !=  0)
				naviViewOptions.setTilt(0);
		}
		else{
			if(41 != tilt)
				naviViewOptions.setTilt(41);
		}
		mAmapAMapNaviView.setViewOptions(naviViewOptions);
		mAmapAMapNaviView.onResume();
		mOsdMenu = new OsdMenu(this);
	}

	public void onPause() {
		super.onPause();
		mAmapAMapNaviView.onPause();
		Log.i(tag, "navi activity onPause");
		if (mOsdMenu != null) {
			mOsdMenu.dismiss();
			mOsdMenu = null;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "navi activity onDestroy");
		mAmapAMapNaviView.onDestroy();
	}

	@Override
	public void onMapTypeChanged(int type) {

	}

	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	@Override
	public void onNaviMapMode(int mode) {

	}

	@Override
	public void onNaviViewLoaded() {

	}

	@Override
	public void onNaviViewShowMode(int mode) {

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.osd_menu:
			gotoMainActivity();
			break;
		case R.id.navi_set:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
			break;
		default:
			break;
		}
	}

	/**
	 * REORDER_TO_FRONT moves an existing MainActivity in the task to the front instead of stacking
	 * a new copy.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}
}
