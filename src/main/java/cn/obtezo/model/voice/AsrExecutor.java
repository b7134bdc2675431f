/*
 * Static actions that carry out recognised voice commands. Navigation commands go through the
 * NaviModel singleton and open the POI search or map activities. Media commands inject key events
 * on a worker thread. HUD commands switch the phone page through ViewModel and send page jumps or
 * setting changes through ToDeviceCodec. Mute commands flip the voice flags in the AppModel
 * settings. Activities are started from the application context rather than an Activity, which is
 * why each intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package cn.obtezo.model.voice;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.obtezo.carassist.MainActivity;
import cn.obtezo.carassist.ObtezoApplication;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carsystem.CarModel;
import cn.obtezo.prototol.codec.ToDeviceCodec;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.navi.NaviModel;
import com.amap.navi.PoiSearchActivity;
import com.amap.navi.ViewMapActivity;
import cn.obtezo.viewmodel.PageDefine;

public class AsrExecutor
{
	static final String tag =  AsrExecutor.class.getSimpleName();
	/**
	 * Opens the POI search screen in voice mode with the keyword and the current position. When
	 * NaviModel has no position yet, latitude and longitude stay 0 and are still sent.
	 */
	public static void searchPoi(String keyword, int requestCode) 
	{
		double latitude = 0,longtitude = 0;
		if(NaviModel.getInstance().getCurrentPosition() != null)
		{
			latitude = NaviModel.getInstance().getCurrentPosition().latitude;
			longtitude = NaviModel.getInstance().getCurrentPosition().longitude;
		}
		Intent intent = new Intent(ObtezoApplication.getInstance(),PoiSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("isvoice", true);
        intent.putExtra("keyWord", keyword);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longtitude", longtitude);
        ObtezoApplication.getInstance().startActivity(intent);
	}
	/**
	 * If home is set, navigation starts only when ViewModel has a current context; with a null
	 * context nothing happens. If home is not set, the search screen opens with request code 5
	 * instead.
	 */
	public static void goHome() 
	{
		if(NaviModel.getInstance().isHomeSet())
		{
			Context context = ViewModel.getIns().getCurContext();
			if(context!=null)
			{
				NaviModel.getInstance().goHome(context,true);
			}
		}
		else
		{
			Intent intent = new Intent(ObtezoApplication.getInstance(),PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("requestCode",5);
			ObtezoApplication.getInstance().startActivity(intent);
		}
	}
	/**
	 * Same flow as goHome, but for the office, with request code 6 when no office is set.
	 */
	public static void gotoOffice() 
	{
		if(NaviModel.getInstance().isOfficeSet())
		{
			Context context = ViewModel.getIns().getCurContext();
			if(context!=null)
			{
				NaviModel.getInstance().gotoOffice(context,true);	
			}
		}
		else
		{
			Intent intent = new Intent(ObtezoApplication.getInstance(),PoiSearchActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
	        intent.putExtra("requestCode",6);
	        ObtezoApplication.getInstance().startActivity(intent);
		}
	}
	public static void endNavigating() {
		if(NaviModel.getInstance().isAmapNavigating())
		{
			NaviModel.getInstance().endAmpNaviGuide();
		}
	}
	/**
	 * While AMap guidance is running, this only switches the page: the HUD page when the last
	 * navigation page was 57, otherwise the simple navigation page. When no guidance is running,
	 * the map activity opens instead.
	 */
	public static void startNavigate() 
	{
		if(NaviModel.getInstance().isAmapNavigating())
		{
			if(ViewModel.getIns().getLastNaviPage() == 57)
			{
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_HUD);
			}
			else
			{
				ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			}
		}
		else
		{
			Intent intent = new Intent(ObtezoApplication.getInstance(),ViewMapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ObtezoApplication.getInstance().startActivity(intent);
		}
	}
	
	/**
	 * The context argument is not read here, or by the media methods that follow; each one maps to
	 * a single media key code.
	 */
	public static void mediaPlayPause(Context mActivity) 
	{
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}
	public static void mediaNext(Context mActivity) 
	{
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
	}
	public static void mediaPrevious(Context mActivity) 
	{
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}
	public static void mediaPlay(Context mActivity) 
	{
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
	}
	public static void mediaPause() 
	{
		emulateMediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
	}
	/**
	 * Instrumentation.sendKeyDownUpSync blocks and cannot run on the main thread, so each key
	 * press gets its own short-lived thread. Any exception is logged and dropped, so the caller
	 * never learns whether the key was delivered.
	 */
	private static void emulateMediaButton(final int keyCode)
	{
		new Thread("mediaBtn")
		{
			@Override
			public void run() 
			{
				try {
					Log.i(tag, "emulateMediaButton:" + keyCode);
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} 
				catch (Exception e) 
				{
					Log.i(tag,"emulate media button:"+e.getMessage());
	                e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Tells the HUD to jump to page 1 before bringing MainActivity forward, so both screens land
	 * on their main page.
	 */
	public static void gotoMainPage() 
	{
		enterHUDMainPage();
		Intent i = new Intent(ObtezoApplication.getInstance(), MainActivity.class); 
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ObtezoApplication.getInstance().startActivity(i); 
	}
	/**
	 * Returns false only when the lookup or the launch throws. A package with no launch intent
	 * still returns true without starting anything.
	 */
	public static boolean openAppByPkgName(String pkgName) 
	{
		try
		{
			PackageManager packageManager = ObtezoApplication.getInstance().getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(pkgName);  
			if (intent != null) 
			{    
			     ObtezoApplication.getInstance().startActivity(intent);  
			} 
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * Switches the phone to the TPMS page and sends the HUD jump code 2, so both screens show it
	 * together.
	 */
	public static void viewTpms()
	{
		ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_TPMS);
		ToDeviceCodec.sendJumpPage(2);
	}
	/**
	 * Any value other than 1 is treated as down; for example, 2 produces the down event. The event
	 * is fed to the control module as if the button had been tapped.
	 */
	public static void adjustHUDHeight(int height) 
	{
		// 1 up, 0 down: the key the HUD screen-adjust page's buttons send
		CarModel.getInstance().controlModule.onViewEvent(
				new ViewEvent(height == 1 ? R.id.hud_set_screen_up : R.id.hud_set_screen_down, 1));
	}
	/**
	 * Same pairing as viewTpms: the local meter page plus HUD jump code 3.
	 */
	public static void viewCarMeter() 
	{
		ViewModel.getIns().jumpPage(PageDefine.PAGE_CAR_METER);
		ToDeviceCodec.sendJumpPage(3);
	}
	public static void enterHUDSettings() 
	{
		ToDeviceCodec.sendJumpPage(4);
	}
	public static void enterHUDMainPage() 
	{
		ToDeviceCodec.sendJumpPage(1);
	}
	public static void changeHUDSettings(int mode, int value) 
	{
		ToDeviceCodec.sendChangeSetting(mode, value);
	}
	/**
	 * Type 1 turns both navigation and traffic voice off, and 0 turns both on. Any other value
	 * leaves the settings unchanged.
	 */
	public static void naviMute(int type) 
	{
		if(type == 1)
		{
			AppModel.getInstance().getSettings().isNaviVoiceOn = false;
			AppModel.getInstance().getSettings().isTrafficVoiceOn = false;
		}
		else if(type == 0)
		{
			AppModel.getInstance().getSettings().isNaviVoiceOn = true;
			AppModel.getInstance().getSettings().isTrafficVoiceOn = true;
		}
	}
}
