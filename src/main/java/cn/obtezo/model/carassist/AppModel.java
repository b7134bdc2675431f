/*
 * Central singleton model for a car-assistant app: it holds the user settings and the home-screen
 * app list, and turns page changes and view clicks into settings changes, page jumps and view
 * updates through ViewModel. init(context) must run first, because most methods dereference the
 * stored context. deInit persists both the app list and the settings. Page entry and exit also
 * report a page code to the connected device through ToureDevCodec and start or stop a ten-second
 * clock loop. Several setters collect module, vehicle and location details and, whenever one
 * changes, post them to a server on a background thread.
 */
package cn.obtezo.model.carassist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.communication.bluetooth.BluetoothModel;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModel;
import cn.obtezo.model.mcuupgrade.McuUpgradeModelSimple;
import cn.obtezo.model.voice.BDVoiceModel;
import cn.obtezo.prototol.codec.ToureDevCodec;
import cn.obtezo.utils.ServerSetting;
import cn.obtezo.utils.AppInfoUtil;
import cn.obtezo.utils.HttpUtils;
import cn.obtezo.utils.SharedPreferenceUtil;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import cn.obtezo.viewmodel.PageDefine;

/**
 * Suppresses the lint warning for String.format calls such as "%02d" and "%d" that rely on the
 * default locale.
 */
@SuppressLint("DefaultLocale")
public class AppModel{
private static AppModel instance=null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppModel getInstance()
	{
		if (instance == null)
			instance = new AppModel();
		return instance;
	}
	private static String tag = "navi";
	/**
	 * Set only by init; restoreAppData, onMuteApp, onClkCondictionItem, isNetworkAvailable and the
	 * About page all dereference it.
	 */
	private Context mContext = null;
	private Settings mSettings = new Settings();
	private PowerManager powerManager = null;
	/**
	 * Home-screen entries. It stays null until restoreAppData runs, and storeAppData writes back
	 * whatever it holds.
	 */
	private  List<AppInfo> mAppInfos = null;
	
	/**
	 * Holds the entry chosen by selectNewApp until addAppInfo appends it to mAppInfos.
	 */
	AppInfo mOperatingAppInfo = null;
	
	/**
	 * Stores the context, loads the app list (or builds the defaults), lets Settings push its
	 * values to the UI, then shows the initial direction. With bearing 0: (int)(0 / 22.5 + 0.999)
	 * / 2 = 0, so the first label is shown. Because mOldWhich starts at -1, that view is always
	 * written once.
	 */
	public void init(Context context)
	{
		mContext = context;
		// A null context aborts before any service or preference is touched, so later calls that
		// need mContext will fail.
		if (mContext == null) {
			Log.i(tag, "ERRRRRRRRRRRRRRRRRRRRRRR");
			return;
		}
		powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
		restoreAppData();
		mSettings.initUI();
		displayBearing(0f);
	}
	
	/**
	 * Writes the app list first, then the settings, both using the context given to init.
	 */
	public void deInit(){
		storeAppData();
		storeSettingData();
	}
	
	/**
	 * mSettings is set when it is declared, so the fallback branch is not normally taken. A
	 * fallback object would not be stored in the field, so changes made to it would not be kept.
	 */
	public Settings getSettings() {
		if (null == mSettings) {
			return new Settings();
		}
		return mSettings;
	}
	
	/**
	 * appFlag is ignored; the method only records the entry for getNewApp and addAppInfo.
	 */
	public void selectNewApp(int appFlag, AppInfo appInfo) {
		mOperatingAppInfo = appInfo;
	}
	
	public AppInfo getNewApp() {
		return mOperatingAppInfo;
	}
	
	/**
	 * When nothing is stored, the default list is built instead. An exception is printed and
	 * leaves mAppInfos as it was, possibly null.
	 */
	public void restoreAppData() {
		try {
			SharedPreferenceUtil spUtil = new SharedPreferenceUtil(mContext);
			mAppInfos = spUtil.getAppInfoList();
			
			if (null == mAppInfos) {
				initAppInfos();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void storeAppData() {
		try {
			SharedPreferenceUtil spUtil = new SharedPreferenceUtil(mContext);
			spUtil.setAppInfoList(mAppInfos);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses the context passed in rather than mContext, so it can run before init.
	 */
	public void restoreSettingData(Context ctx) {
		try {
			SharedPreferenceUtil spUtil = new SharedPreferenceUtil(ctx);
			mSettings.restoreSettings(spUtil.getSp());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by deInit and also straight after a few clicks (wake-up, music lowering or pausing),
	 * so those choices are saved at once.
	 */
	public void storeSettingData() {
		Log.i(tag, "storeSettingData");
		try {
			SharedPreferenceUtil spUtil = new SharedPreferenceUtil(mContext);
			mSettings.storeSettings(spUtil.getEditor());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getDayNightMode() {
		return getSettings().dayNightMode;
	}
	
	/**
	 * Mode 0 means automatic: a local hour from 6 through 17 gives 1, any other hour gives 2. For
	 * example 17:59 gives 1 and 18:00 gives 2. Any non-zero mode is returned unchanged.
	 */
	public int getDayOrNight() {
		
		if (getSettings().dayNightMode == 0) {
			long time = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(time);
			int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
			
			if (6 <= hour && hour < 18) {
				return 1;
			}else {
				return 2;
			}
		}
		return getSettings().dayNightMode;
	}
	
	public void setDayNightMode(int n) {
		getSettings().dayNightMode = n;
	}
	
	
	public boolean isTrafficVoiceOn() {
		return getSettings().isTrafficVoiceOn;
	}
	public void setTrafficVoiceOn(boolean on) {
		getSettings().isTrafficVoiceOn = on;
	}
	public boolean isKeepScreenOn() {
		return getSettings().isKeepScreenOn;
	}
	public void setKeepScreenOn(boolean on) {
		getSettings().isKeepScreenOn = on;
	}

	/**
	 * Last speed shown, so the views are written only when the whole-number value changes.
	 */
	int mOldSpeed = 0;
	/**
	 * GPS speed is ignored while Bluetooth is connected. Values outside 0 to 240 are dropped, and
	 * NaN fails that test too. The rest is truncated, so 59.9 shows as 59.
	 */
	protected void displaySpeed(float speed) {
		Log.i("test", "get gps Speed:"+speed);
		if(BluetoothModel.getInstance().isConnected())
			return;
		if (!(speed >= 0 && speed <= 240))
			return;

		int new_s = (int) speed;

		if (mOldSpeed == new_s)
			return;
		mOldSpeed = new_s;

		ViewModel.getIns().setViewProperty(R.id.meter_speed_meter,new_s);
		ViewModel.getIns().setViewProperty(R.id.meter_speed_value, String.valueOf(new_s));
	}

	/**
	 * Starts at -1 so the first bearing always updates the view.
	 */
	int mOldWhich = -1;
	/**
	 * Splits the circle into eight 45-degree sectors, each covering about (45i − 22.5, 45i +
	 * 22.5]. For example 22.5 gives (int)1.999 = 1, and 1 / 2 = 0; 23 gives (int)2.02 = 2, so
	 * sector 1. Then 350 gives (int)16.55 = 16, so sector 8, which is out of range and wraps to 0.
	 * Bearings below 0 or above 360 are ignored.
	 */
	protected void displayBearing(float b) {
		Log.i("test", "onGetBearing:"+b);
		if (b < 0 || b > 360) {
			return;
		}

		int which = (int) (b / 22.5f + 0.999f) / 2;

		if (which < 0 || which > 7) {
			which = 0;
		}

		if (mOldWhich == which)
			return;
		mOldWhich = which;

		// Labels indexed by the sector number above, with index 0 for a bearing of 0 degrees.
		String[] ss = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

		ViewModel.getIns().setViewProperty(R.id.meter_direction_value, ss[which]);
	}

	/**
	 * Starts a Bluetooth connection only when one is not already up; otherwise the click does
	 * nothing.
	 */
	public void onClkBTStateHint() {
		if(!BluetoothModel.getInstance().isConnected()){
			BluetoothModel.getInstance().connectBT();
		}
	}

	/**
	 * Formats the local time as 24-hour HH:mm, for example 9:05 becomes "09:05".
	 */
	private void updateTimeView() {
		Log.i("test", "updateTimeView");
		long time = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(time);
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = mCalendar.get(Calendar.MINUTE);
		String time_s = String.format("%02d:%02d",hour,minute);
		ViewModel.getIns().setViewProperty(R.id.meter_time,time_s);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds AppModel, so the first
	 * getInstance call must come from a thread that has one, such as the main thread.
	 */
	private Handler mHandlerUpdate = new Handler();
	/**
	 * Each run reposts itself ten seconds later. The loop keeps going until onLeavePage removes it
	 * for the meter page.
	 */
	Runnable mUpdateTime = new Runnable()
	{
		@Override
		public void run() {

			// 更新数据
			updateTimeView();
			// 重新设定时钟
			mHandlerUpdate.postDelayed(mUpdateTime, 10 * 1000);
		}
	};

	/**
	 * Only the meter page owns a repeating task, so leaving any other page changes nothing.
	 */
	public void onLeavePage(int page) 
	{
		if (page == PageDefine.PAGE_CAR_METER) {
			mHandlerUpdate.removeCallbacks(mUpdateTime);
		}
	}

	/**
	 * Shared codec used to report the current page to the device and to start a fast detection.
	 */
	ToureDevCodec toureCodec = new ToureDevCodec();
	/**
	 * Each page sends its own code to the device: home or navi select 4, error detect 2, meter 0,
	 * fast detect 3, condition 1. The About page sends none.
	 */
	public void onEnterPage(int page) {
		Log.i(tag, "onPageResume:"+page);

		if (page == PageDefine.PAGE_NAVI_SELECT || page == PageDefine.PAGE_HOME) {
			toureCodec.sendAppPage(4);

			Log.i(tag, "on enterPageHome:"+ CarModel.getInstance().isFirstEnter());
			// Clearing the flag before starting the check means the version check runs only on the
			// first home entry.
			if(CarModel.getInstance().isFirstEnter()){
				CarModel.getInstance().setFirstEnter(false);
				CarModel.getInstance().startVersionCheck(false);
			}

		}else if (page == PageDefine.PAGE_CAR_ERR_DETECT) {
			toureCodec.sendAppPage(2);

		}else if (page == PageDefine.PAGE_CAR_METER) {
			toureCodec.sendAppPage(0);

			// The first clock update comes after 500 ms; after that mUpdateTime repeats every ten
			// seconds.
			mHandlerUpdate.postDelayed(mUpdateTime, 500);

		}else if (page == PageDefine.PAGE_FAST_DETECT) {
			toureCodec.sendAppPage(3);

		}else if (page == PageDefine.PAGE_ABOUT) {
			// Kept as the shown version when the package lookup fails.
			String ver = "V1.0";
			try {
				PackageManager packageManager = mContext.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
				ver = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();

			}
			ViewModel.getIns().setViewProperty(R.id.app_version,
					"  手机APP版本: V" + ver);

			// The MCU version check also runs each time the About page is entered.
			McuUpgradeModel.getInstance().checkVersion();

		}
		else if(page == PageDefine.PAGE_CAR_CONDITION){
			toureCodec.sendAppPage(1);

		}

	}  

	// 点击单个view
	public void onClkView(int id)
	{
		// Central click dispatcher. Toggle ids flip a Settings field and echo 1 or 0 back to the
		// same view, and navigation ids jump pages. Ids with no matching case are ignored. Most
		// toggles change memory only and are persisted later by deInit.
		switch (id) 
		{   
		case R.id.keep_screen_on:
			mSettings.isKeepScreenOn = !mSettings.isKeepScreenOn;
			ViewModel.getIns().setViewProperty(id, mSettings.isKeepScreenOn ? 1 : 0);
			break;
		case R.id.set_navi_strategy:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_STRATEGY);
			break;
		case R.id.setting_menu_general:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
			break;
		case R.id.setting_menu_navi:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_NAVI);
			break;
		case R.id.setting_menu_hud:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HUD_SET);
			break;
		case R.id.gps_auto_open:
			mSettings.bAutoOpenGps = !mSettings.bAutoOpenGps;
			ViewModel.getIns().setViewProperty(id, mSettings.bAutoOpenGps ? 1 : 0);
			break;
		case R.id.bt_auto_open:
			mSettings.bAutoOpenBT = !mSettings.bAutoOpenBT;
			ViewModel.getIns().setViewProperty(id, mSettings.bAutoOpenBT ? 1 : 0);
			break;
		case R.id.screen_off_turn_on:
			ViewModel.getIns().jumpToPreviewPage();
			break;
		case R.id.car_meter_meter_tab:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_METER);
			break;
		case R.id.car_condition_fullcheck:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_FAST_DETECT);
			break;
		case R.id.car_condition_queryerr:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ERR_QUERY);
			break;

		// These three back buttons all return to the car condition page.
		case R.id.car_full_check_back:
		case R.id.car_vin_code_back:
		case R.id.err_detect_system_back:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_CAR_CONDITION);
			break;
		case R.id.check_mcu_version:
		{
			Log.i("test", "on click mcu_version");
			// Method 1 uses the full upgrade model and method 2 the simple one; any other value
			// starts no upgrade.
			if(1 == CarModel.getInstance().devModule.getMCUUpgradeMethod()) {
				McuUpgradeModel.getInstance().startUpgrade();
			}else if(2 == CarModel.getInstance().devModule.getMCUUpgradeMethod()){
				McuUpgradeModelSimple.getInstance().startUpgrade();
			}
		}
			break;

		case R.id.navi_set_traffic_voice:
			setTrafficVoiceOn(!isTrafficVoiceOn());
			ViewModel.getIns().setViewProperty(id, isTrafficVoiceOn() ? 1 : 0);
			break;
		case R.id.navi_set_route_detail:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_ROUTE_DETAIL);
			break;

		case R.id.navi_setting_back:
			ViewModel.getIns().finishActivity();
			break;
		case R.id.obd_discription_back:
			ViewModel.getIns().jumpToPreviewPage();
			break;
		case R.id.navi_set_navi_voice: {
			mSettings.isNaviVoiceOn = !mSettings.isNaviVoiceOn;
			ViewModel.getIns().setViewProperty(id, mSettings.isNaviVoiceOn ? 1 : 0);
		}
		break;

		case R.id.setting_introduction: {
			Uri uri = Uri.parse("http://www.vendor.example/axw_view.asp?id=372");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ViewModel.getIns().getCurContext().startActivity(intent);
		}
		break;
		
		case R.id.navi_set_day_night_mode:
			ViewModel.getIns().refreshView(id);
			break;
		case R.id.navi_setting_speaker_back: {
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI);
			break;
		}
		// This id comes from another module's resource class. Java case labels must be distinct
		// constants, so it cannot equal any other id in this switch.
		case cn.obtezo.mediaplayer.R.id.set_navi_back:
		case R.id.phone_contact_back:
		case R.id.phone_calllog_back: {
			Log.i("page", "on setting back");
			ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
			break;
		}
		case R.id.navi_set_3d_navi: {
			// getInstance returns this same object, so this flips the same Settings as mSettings.
			AppModel.getInstance().getSettings().is3DNaviOn = !AppModel.getInstance().getSettings().is3DNaviOn;  
			int imgRes = (AppModel.getInstance().getSettings().is3DNaviOn)?1:0;
			ViewModel.getIns().setViewProperty(id, imgRes);
		}
		break;

		case R.id.set_tts_speaker:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_NAVI_SPEAKER);
			break;

		// The four strategy buttons go to onClkStrategy, which keeps conflicting options apart.
		case R.id.navi_strategy_avoid_highspeed:
		case R.id.navi_strategy_congestion:
		case R.id.navi_strategy_cost:
		case R.id.navi_strategy_highspeed:

			onClkStrategy(id);
			break;
		// Returning from the strategy page recalculates the route, so the new strategy takes
		// effect.
		case R.id.navi_strategy_back:

			ViewModel.getIns().jumpPage(PageDefine.PAGE_NAVI_SELECT);

			NaviModel.getInstance().requestCalculateRoute(ViewModel.getIns().getCurContext(), false);
			break;
		case R.id.setting_exit_system:
			ObtezoApplication.getInstance().exit();
			break;

		case R.id.setting_general_tab:

			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SETTING_GENERAL);
			break;

		case R.id.car_anormal_play:
			onClkTryPlayCarAnormal();
			break;
		case R.id.safety_voice_play:
			onClkTryPlaySafetyAlarm();
			break;
		// The voice model handles the toggle, then settings are saved at once.
		case R.id.wake_up_on:
			BDVoiceModel.getInstance().onClkView(id);
			storeSettingData();
			break;
		case R.id.temperature_voice_on:
			onClkTemperatureVoiceOn();
			break;
		case R.id.voltage_voice_on:
			onClkVoltageVoiceOn();
			break;
		case R.id.tpms_voice_on:
			onClkTpmsVoiceOn();
			break;
		case R.id.handbrake_voice_on:
			onClkHandbrakeVoiceOn();
			break;
		case R.id.seatbelt_voice_on:
			onClkSeatbeltVoiceOn();
			break;
		case R.id.doors_voice_on:
			onClkDoorVoiceOn();
			break;
		// Lower and pause act as a radio pair: exactly one view is set to 1, and the choice is
		// saved at once.
		case R.id.voice_lower_music:
			ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 1);
			ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 0);
			AppModel.getInstance().getSettings().voicePauseMusic = false;
			storeSettingData();
			break;
		case R.id.voice_pause_music:
			ViewModel.getIns().setViewProperty(R.id.voice_lower_music, 0);
			ViewModel.getIns().setViewProperty(R.id.voice_pause_music, 1);
			AppModel.getInstance().getSettings().voicePauseMusic = true;
			storeSettingData();
			break;

		case R.id.speaker_child:
		case R.id.speaker_specific_woman:
		case R.id.speaker_specific_man:
		case R.id.speaker_normal_woman:
		case R.id.speaker_normal_man:
		case R.id.speaker_classic:

			onClkSelectSpeaker(id);
			break;
		case R.id.version_check:
			CarModel.getInstance().startVersionCheck(true);
			break;
		case R.id.setting_voice_alarm:
			onClkSettingVoiceAlarm();
			break;

		case R.id.fast_detect_start:
		{
			Log.i("test", "send fast detect");
			toureCodec.sendStartFastDetect();
		}

			break;
		case R.id.setting_about_us:

			ViewModel.getIns().jumpPage(PageDefine.PAGE_ABOUT);
			break;
		case R.id.page_about_back:
		case R.id.contact_us_back:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SETTING_GENERAL);
			break;
		case R.id.set_office_address:
			NaviModel.getInstance().onClkSetOfficeAddress();
			break;
		case R.id.set_home_address:

			NaviModel.getInstance().onClkSetHomeAddress();
			break;

		case R.id.simple_navi_set_back:
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			break;
		// When already on the home page, the pager view is refreshed instead of jumping.
		case R.id.virtual_home:
			if(ViewModel.getIns().getCurPage()!= PageDefine.PAGE_HOME){
				ViewModel.getIns().jumpPage(PageDefine.PAGE_HOME);
			}
			else {
				ViewModel.getIns().setViewProperty(R.id.viewPager);
			}
			break;
		case R.id.virtual_mute:
			onMuteApp();
			break;
		case R.id.virtual_light:
			ViewModel.getIns().jumpPage(PageDefine.PAGE_SCREEN_OFF);
			break;
		// Each system item opens a detail page filled in by onClkCondictionItem.
		case R.id.system_vin_code:
		case R.id.system_power_supply:
		case R.id.system_cooling:
		case R.id.system_idling:
		case R.id.system_memissions:
		case R.id.system_air_intake:
		case R.id.system_err_check:
			onClkCondictionItem(id);
			break;
			

		}
	}
	

	/**
	 * Acts as a radio group over mViewID. The clicked view gets 1 and the others get 0. Its array
	 * position becomes both mSpeakerIndex and the player index, so normal woman is 0 and child is
	 * 4. Reordering the array changes the stored meaning.
	 */
	void onClkSelectSpeaker(int id){
		Log.i(tag, "onclk"+id);
		int mViewID [] = {
				R.id.speaker_normal_woman,
				R.id.speaker_normal_man,
				R.id.speaker_specific_woman,
				R.id.speaker_specific_man,
				R.id.speaker_child,
		};
		switch (id) {
			case R.id.speaker_child:
			case R.id.speaker_classic:
			case R.id.speaker_normal_man:
			case R.id.speaker_normal_woman:
			case R.id.speaker_specific_man:
			case R.id.speaker_specific_woman:

			for (int i = 0; i < mViewID.length; i++) {
				if (id == mViewID[i]) {
					ViewModel.getIns().setViewProperty(mViewID[i], 1);
					getSettings().mSpeakerIndex = i;
					BDVoiceModel.getInstance() .selectPlayer(i);
				} else {
					ViewModel.getIns().setViewProperty(mViewID[i], 0);
				}
			}
			break;
			default:
				break;
		}
		
	}
	void onClkTemperatureVoiceOn() {
		// Any value other than 1 becomes 1 and 1 becomes 0, so a stored 2 turns on. The next five
		// methods follow the same rule for their own flags.
		getSettings().mTempVoiceOn = getSettings().mTempVoiceOn == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.temperature_voice_on, getSettings().mTempVoiceOn);
	}
	void onClkVoltageVoiceOn() {
		getSettings().mVoltageVoiceOn = getSettings().mVoltageVoiceOn  == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.voltage_voice_on, getSettings().mVoltageVoiceOn);
	}
	void onClkTpmsVoiceOn() {
		getSettings().mTpmsVoiceOn = getSettings().mTpmsVoiceOn == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.tpms_voice_on, getSettings().mTpmsVoiceOn);
	}
	void onClkHandbrakeVoiceOn() {
		getSettings().mHandbrakeVoiceOn = getSettings().mHandbrakeVoiceOn == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.handbrake_voice_on, getSettings().mHandbrakeVoiceOn);
	}
	void onClkSeatbeltVoiceOn() {
		getSettings().mSeatbeltVoiceOn = getSettings().mSeatbeltVoiceOn == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.seatbelt_voice_on, getSettings().mSeatbeltVoiceOn);
	}
	void onClkDoorVoiceOn() {
		getSettings().mDoorVoiceOn = getSettings().mDoorVoiceOn == 1?0:1;
		ViewModel.getIns().setViewProperty(R.id.doors_voice_on, getSettings().mDoorVoiceOn);
	}

	/**
	 * Both indices start at -1 so the first click plays entry 0.
	 */
	int safetyAlarmPlayingIndex = -1;
	int anormalAlarmPlayingIndex = -1;
	boolean isMute = false;
	void onClkTryPlaySafetyAlarm(){
		final String mSafetyAlarmTexts[] = {
				"请系好安全带",
				"请放下手刹",
				"左前门没有关",
				"多个门没有关",
		};
		// Cycles through the four sample texts; after entry 3 the next click wraps to entry 0.
		safetyAlarmPlayingIndex++;

		if(safetyAlarmPlayingIndex >= mSafetyAlarmTexts.length)
			safetyAlarmPlayingIndex = 0;

		BDVoiceModel.getInstance().playWarningText(mSafetyAlarmTexts[safetyAlarmPlayingIndex]);
	}

	void onClkTryPlayCarAnormal(){
		final String mAnormalAlarmTexts[] = {
				"水温偏高",
				"电瓶电压偏低",
				"左前轮欠压",
		};
		// Same cycle over three texts: entries 0, 1, 2, then back to 0.
		anormalAlarmPlayingIndex++;
		if(anormalAlarmPlayingIndex >= mAnormalAlarmTexts.length)
			anormalAlarmPlayingIndex = 0;

		BDVoiceModel.getInstance().playWarningText(mAnormalAlarmTexts[anormalAlarmPlayingIndex]);
	}
	
	private void onClkSettingVoiceAlarm() {
		ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_VOICE_ALARM_SET);
	}
	
	/**
	 * Fills the shared detail views, then jumps to the page. The sensor items use page 33, error
	 * check uses 35 and VIN uses 34. Any string a case does not set stays empty, which clears what
	 * the previous item showed.
	 */
	private void onClkCondictionItem(int id) {
		int pageID = 33;
		String title = "",subtitle = "",normalRange = "",curVal = "",detail="";
		switch(id){
			case R.id.system_power_supply:
				title = "电源系统";
				subtitle = "蓄电池电压";
				normalRange = "10~15V";
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_battery_background_knowledge);
				// Millivolts to volts with one decimal, for example 12600 shows as "12.6V".
				curVal =  String.format(Locale.getDefault(),"%.1fV",CarModel.getInstance().devModule.mVoltage/1000.0);
			break;
			case R.id.system_cooling:
				title = "冷却系统";
				subtitle = "水温";
				normalRange = "0~112℃";
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_water_temperature_background_knowledge);
				// The raw value carries an offset of 40, so 130 shows as "90°C".
				curVal =  String.format(Locale.getDefault(),"%d°C",CarModel.getInstance().devModule.mWaterTemperature-40);
				break;
			case R.id.system_idling:
				title = "怠速控制系统";
				subtitle = "发动机转速";
				normalRange = "650~984r/min";
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_engine_speed_background_knowledge);
				curVal =  String.format(Locale.getDefault(),"%dr/min",CarModel.getInstance().devModule.mRotate);
				break;
			case R.id.system_memissions:
				title = "排放系统";
				subtitle = "三元催化器温度";
				normalRange = "300~800℃";
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_three_yuan_catalyst_temperature_background_knowledge);
				curVal =  CarModel.getInstance().devModule.mMemission;
				break;
			case R.id.system_air_intake:
				title = "进气系统";
				subtitle = "节气门开度";
				normalRange = "20.7%~27.6%";
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_solar_term_door_opening_background_knowledge);
				// A raw 0–255 value becomes a percentage, for example 64 × 100 / 255.0 = 25.098,
				// shown as "25.1%".
				curVal =  String.format(Locale.getDefault(),"%.1f",CarModel.getInstance().devModule.mSolarTermDoor*100/255.0)+"%";
				break;
			case R.id.system_err_check:
				title = "故障检测系统";
				pageID = 35;
				break;
			case R.id.system_vin_code:
				title = "车辆身份系统";
				pageID = 34;
				detail = mContext.getResources().getString(cn.obtezo.mediaplayer.R.string.text_car_about_vin);
				break;
		}
		ViewModel.getIns().setViewProperty(R.id.car_condiction_title, title);
		ViewModel.getIns().setViewProperty(R.id.car_condiction_subtitle, subtitle);
		ViewModel.getIns().setViewProperty(R.id.normal_range_value, normalRange);
		ViewModel.getIns().setViewProperty(R.id.current_value, curVal);
		ViewModel.getIns().setViewProperty(R.id.car_condiction_knowledge, detail);
		ViewModel.getIns().jumpPage(pageID);
	}

	/**
	 * Chooses by the current music volume: a volume of 0 unmutes the stream and sets the view to
	 * 0; any other volume mutes it and sets the view to 1.
	 */
	private void onMuteApp() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(currentVolume == 0){
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC,false);
			ViewModel.getIns().setViewProperty(R.id.virtual_mute,0);
		}else{
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC,true);
			ViewModel.getIns().setViewProperty(R.id.virtual_mute,1);
		}
		Log.i("volume", "music volume:"+currentVolume);
	}

	public List<AppInfo> getAppInfos() {
		return mAppInfos;
	}

	/**
	 * Default list. The first entry is an external app: it gets flag 2 when AppInfoUtil can fill
	 * it from the package manager, otherwise flag 3. The second entry is a blank spacer with flag
	 * 3. Then come the built-in entries by name, skipping any name that returns null.
	 */
	private void initAppInfos() {
		mAppInfos = new ArrayList<AppInfo>();
		// 微信
		AppInfo appInfo = new AppInfo();
		appInfo.packageName = "com.tencent.mm";
		if (AppInfoUtil.setAppInfo(mContext.getPackageManager(), appInfo)) {
			appInfo.appFlag = 2;
		} else {
			appInfo.appFlag = 3;
		}
		mAppInfos.add(appInfo);
		// 间隔页面
		AppInfo blankAppInfo = new AppInfo();
		blankAppInfo.appFlag = 3;
		mAppInfos.add(blankAppInfo);
		String[] iconList = { "phone", "music", "meter", "settings","condition" };
		for (String str : iconList) {
			AppInfo appInfo2 = AppInfoUtil.getAppInfoByName(str);
			if (null != appInfo2) {
				mAppInfos.add(appInfo2);
			}
		}
	}
	
	/** 
	  *  10秒后向消息处理器发送消息 109
	  */
	 private void delayToStartLocation(){
		// Message 109 is posted only when the app's message client provides a handler; a null
		// handler drops the retry.
		Handler msgClient = ObtezoApplication.getInstance().getMsgClient().getMsgHandler();
		if(msgClient != null) {
			msgClient.sendEmptyMessageDelayed(109, 10*1000);
		}
	}
	/**
	 * 判断是否有网络，没有则延迟发送消息
	 */
	public void checkNetworkStartLocation(){
		// When a network is up this only logs. Location is triggered elsewhere through the
		// delayed-message path.
		if (isNetworkAvailable()) {
			Log.i(tag, "isNetworkAvailable start location");
		}else {
			delayToStartLocation();
			Log.i(tag, "delayToStartLocation");
		}
	}
	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkAvailable() {

		// True as soon as any network reports CONNECTED. A null array or no connected network
		// gives false.
		boolean flag =false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager)mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo[] =mConnectivityManager.getAllNetworkInfo();
		if (mNetworkInfo!=null) {
			for (int k = 0; k < mNetworkInfo.length; k++) {
				if (mNetworkInfo[k].getState()==NetworkInfo.State.CONNECTED) {
					flag=true;
					break;
				}
			}
		}
		return flag;
	}
	/**
	 * Enabling avoid-highspeed or cost clears highspeed, and enabling highspeed clears both of
	 * those, updating each cleared view. Congestion is independent. For example, with highspeed at
	 * 1, clicking cost sets cost to 1 and highspeed to 0. Turning an option off clears nothing.
	 */
	void onClkStrategy(int id) {
		switch (id) {
		case R.id.navi_strategy_avoid_highspeed:
			mSettings.mAvoidHighSpeed = mSettings.mAvoidHighSpeed==1?0:1;
			if (mSettings.mAvoidHighSpeed == 1 && mSettings.mHighSpeed == 1) {
				mSettings.mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, mSettings.mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed, mSettings.mAvoidHighSpeed);
			break;

		case R.id.navi_strategy_congestion:
			mSettings.mCongestion = mSettings.mCongestion==1?0:1;
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_congestion, mSettings.mCongestion);
			break;

		case R.id.navi_strategy_cost:
			mSettings.mCost = mSettings.mCost==1?0:1;
			if (mSettings.mCost == 1 && mSettings.mHighSpeed == 1) {
				mSettings.mHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, mSettings.mHighSpeed);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost, mSettings.mCost);
			break;

		case R.id.navi_strategy_highspeed:
			mSettings.mHighSpeed = mSettings.mHighSpeed==1?0:1;
			if (mSettings.mHighSpeed == 1 && mSettings.mAvoidHighSpeed == 1) {
				mSettings.mAvoidHighSpeed = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_avoid_highspeed, mSettings.mAvoidHighSpeed);
			}
			if (mSettings.mHighSpeed == 1 && mSettings.mCost == 1) {
				mSettings.mCost = 0;
				ViewModel.getIns().setViewProperty(R.id.navi_strategy_cost, mSettings.mCost);
			}
			ViewModel.getIns().setViewProperty(R.id.navi_strategy_highspeed, mSettings.mHighSpeed);
			break;
		}
	}
	
	public void getMessage(byte[] obtezoSDKBuf) {
		
	}

	public void onBackToMyScreen() {
	}

	/**
	 * Each of these setters uploads only when its value changes. A null previous value counts as a
	 * change, so the first call always uploads.
	 */
	String mModuleCode = null;
	public void setModuleCode(String code){
		if(mModuleCode == null || !mModuleCode.equals(code)) {
			mModuleCode = code;

			uploadToServiceAnsy();
		}
	}

	/**
	 * 0 means unknown: only positive versions are added to the upload.
	 */
	int iModuleVersion = 0;
	public void setModuleVersion(int iVersion){
		if(iModuleVersion != iVersion) {
			iModuleVersion = iVersion;

			uploadToServiceAnsy();
		}
	}

	String mCarVIN = null;
	public void setCarVIN(String vin){
		if(mCarVIN == null || !mCarVIN.equals(vin)) {
			mCarVIN = vin;

			uploadToServiceAnsy();
		}
	}

	public String mUsePlaceName = null;
	public void onGetLocation(String PlaceName){
		if(mUsePlaceName == null || !mUsePlaceName.equals(PlaceName)) {
			mUsePlaceName = PlaceName;

			uploadToServiceAnsy();
		}
	}

	String mAgencyCode = null;
	public String getAgencyCode(){return mAgencyCode;}
	public void setAgencyCode(String agency){
		if(mAgencyCode == null || !mAgencyCode.equals(agency)) {
			mAgencyCode = agency;

			uploadToServiceAnsy();
		}
	}

	int ipcbVersion = 0;
	int iHUDAngleStorageAD = 0;
	int iHUDAngleNowAD = 0;
	/**
	 * All three values are compared first, so a call that changes several of them triggers one
	 * upload, not three.
	 */
	public void setAxelaHUDHardwareInfo(int iVer,int iFactory,int iNow){
		boolean bChanged = false;

		if(ipcbVersion != iVer) {
			ipcbVersion = iVer;
			bChanged = true;
		}

		if(iHUDAngleStorageAD != iFactory) {
			iHUDAngleStorageAD = iFactory;
			bChanged = true;
		}

		if(iHUDAngleNowAD != iNow) {
			iHUDAngleNowAD = iNow;
			bChanged = true;
		}

		if(bChanged) {
			uploadToServiceAnsy();
		}
	}

	//将编码、位置通过异步方式发送到服务端		
	public void uploadToServiceAnsy() {
		// The upload is skipped without a network or without a non-empty MCU UUID. The fields are
		// read when the background thread runs, so it sends the state current at that moment.
		if(!NaviModel.getInstance().isNetworkAvailable()) {
			return;
		}
		
		if(CarModel.getInstance().devModule.getMcuUUID()==null||CarModel.getInstance().devModule.getMcuUUID().isEmpty())
			return;
		//注册编码涉及到网络操作，需要放在非主线程
		Thread projectThread = new Thread(new Runnable() {	 
			@Override
			public void run() {
				Map<String,String> rawParams = new HashMap<String,String>();

				// Only the UUID, phone model and SDK level are always sent; the other fields are
				// added when they are known.
				rawParams.put("module_uuid", CarModel.getInstance().devModule.getMcuUUID());

				String DevMode = Build.MODEL;   //获取手机型号
				String PhoneVersion = String.format("%d",Build.VERSION.SDK_INT);
				rawParams.put("user_phone", DevMode);
				rawParams.put("phone_os", PhoneVersion);
				if(mAgencyCode!= null)
					rawParams.put("distributor_code", mAgencyCode);
				if(mUsePlaceName != null)
					rawParams.put("location_detail", mUsePlaceName);
				if(mModuleCode != null)
					rawParams.put("module_code", mModuleCode);
				if(iModuleVersion > 0)
					rawParams.put("mcu_version", String.format("%d", iModuleVersion));
				if(ipcbVersion>0)
					rawParams.put("module_pcb_version", String.format("%d",ipcbVersion));
				// The two angle values are sent together whenever either one is positive.
				if(iHUDAngleStorageAD>0 || iHUDAngleNowAD>0){
					rawParams.put("storage_open_ad", String.format("%d",iHUDAngleStorageAD));
					rawParams.put("now_open_ad", String.format("%d",iHUDAngleNowAD));
				}

				String url = ServerSetting.url("https://erp.vendor.example/axelaHUDHardware/");
				String result = HttpUtils.submitPostData(url,rawParams,"utf-8").trim();

				boolean bSuccess = false;
				// "0" after trimming counts as success, but the result is only logged.
				if(result.equals("0"))
					bSuccess = true;

				Log.i("http", "app uuid result:" + result );
			}
		});
		//启动线程
		projectThread.start();
	}

	/**
	 * Replaces the entry at the given index. An index at or beyond the list size is ignored, so
	 * nothing is appended; a null list is also ignored.
	 */
	public void updateAppInfo(int which,AppInfo appInfo){
		if(mAppInfos != null){
			if(mAppInfos.size() > which)
			{
				mAppInfos.set(which,appInfo);
			}
		}
	}

	/**
	 * 将MCU错误信息异步上传到服务端
	 */
	public void uploadMCUErrorToServiceAnsy(final String errorMsg) {
		// Needs only a network, not the MCU UUID. It runs on a thread named "ServiceAnsy".
		if(!NaviModel.getInstance().isNetworkAvailable()) {
			return;
		}

		//网络操作，需要放在非主线程
		Thread projectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String,String> rawParams = new HashMap<String,String>();

				String DevMode = Build.MODEL;   //获取手机型号
				String PhoneVersion = String.format("%d",Build.VERSION.SDK_INT);
				rawParams.put("user_phone", DevMode);
				rawParams.put("phone_os", PhoneVersion);
				rawParams.put("error_msg", errorMsg);

				String url = ServerSetting.url("https://erp.vendor.example/MCUError/");
				String result = HttpUtils.submitPostData(url,rawParams,"utf-8").trim();

				boolean bSuccess = false;
				if(result.equals("0"))
					bSuccess = true;

				Log.i("http", "app uuid result:" + result );
			}
		},"ServiceAnsy");
		//启动线程
		projectThread.start();
	}

	/**
	 * Appends the entry recorded by selectNewApp without checking for it in the list, so repeated
	 * calls add it more than once.
	 */
	public void addAppInfo() {
		if(null != mAppInfos && null != mOperatingAppInfo){
			mAppInfos.add(mOperatingAppInfo);
		}
	}
	
}
