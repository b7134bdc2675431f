/*
 * Navigation settings page with two toggles, traffic voice and keep screen on. A click on either
 * flips the flag in AppModel and then sets the radio button from the stored value, and onResume
 * re-syncs both buttons from AppModel. It also stores a city name returned under request code 3.
 * Day/night mode has a single-choice dialog that saves the picked index.
 */
package cn.obtezo.carassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.services.core.PoiItem;
import com.amap.navi.NaviModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import cn.obtezo.viewmodel.PageDefine;

public class MyInfosActivity extends MyActivity implements View.OnClickListener{
	ViewGroup mViewRoot ;
	
	/**
	 * These buttons mirror AppModel flags; their checked state is always set from the model rather
	 * than left to the click.
	 */
	RadioButton vTrafficVoice,vKeepScreenOn;
	View  viewMyFavor;
	TextView tvOfflineMaps;
	
	List<PoiItem> poiItems = null; // poi数据
	ListView searchResultsView;
	ArrayList<Map<String, Object>> searchResults = null;
	SimpleAdapter searchResultsAdapter = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mViewRoot = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.page_setting_navi , null);
		setContentView(mViewRoot);
		
		
		init(savedInstanceState);
		
		
	}

	
	private void init(Bundle bundle)
	{
			
		// Must run after setContentView; both ids must exist in page_setting_navi or the listener
		// calls fail.
		vTrafficVoice = (RadioButton) mViewRoot.findViewById(R.id.bt_auto_open);
		vTrafficVoice.setOnClickListener(this);

		vKeepScreenOn = (RadioButton) mViewRoot.findViewById(R.id.keep_screen_on);
		vKeepScreenOn.setOnClickListener(this);
		mViewRoot.findViewById(R.id.header_back).setOnClickListener(this);
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(Activity.RESULT_OK);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("navi", "onActivity Request:"+requestCode+"result"+resultCode);
		
		switch (requestCode)
		{
			
			// A result of 0 under code 3 stores the "CityName" extra as NaviModel's current city.
			case 3:
				if (resultCode == 0)
				{
					Bundle localBundle = data.getExtras();
					String cityName = localBundle.getString("CityName");
					NaviModel.getInstance().setCurCityName(cityName);
				}
		}
	}
	
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.header_back)
		{
			finish();
		}
		else if (id == R.id.bt_auto_open)
		{
			// A RadioButton cannot uncheck itself on click, so the code reads, inverts and writes
			// the flag, then sets the button from the stored value.
			AppModel.getInstance().setTrafficVoiceOn(
					!AppModel.getInstance().isTrafficVoiceOn());
			vTrafficVoice.setChecked(AppModel.getInstance()
					.isTrafficVoiceOn());
		}
		else if (id == R.id.keep_screen_on)
		{
			AppModel.getInstance().setKeepScreenOn(
					!AppModel.getInstance().isKeepScreenOn());
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
		}
	}


	private void showDayNightMode(){
		// The stored mode is the initially checked row; the picked index, 0 to 2, is saved as is
		// before the dialog closes.
		int curMode = AppModel.getInstance().getDayNightMode();
		
		new AlertDialog.Builder(this)
	    .setTitle("导航模式选择")
	    .setIcon(null)
	    .setSingleChoiceItems(new String[] {"自动模式", "日间模式", "夜间模式"}, curMode, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            Log.d("test", "select:"+which);
	            AppModel.getInstance().setDayNightMode(which);
	            refreshDayNightMode(which);
	     
	            dialog.dismiss();
	        }
	    })
	    .setNegativeButton("取消", null)
	    .show();
	}
	private void refreshDayNightMode(int mode){
		Resources res = this.getResources();
		String day_night_modes[] = {res.getString(cn.obtezo.mediaplayer.R.string.auto_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.day_mode),
				res.getString(cn.obtezo.mediaplayer.R.string.night_mode)};
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// ViewModel is told this page is in front, then both buttons are reloaded in case the
		// flags changed elsewhere.
		ViewModel.getIns().onActivityResume(this,PageDefine.PAGE_MY_INFOS,this);
		
		updateView(R.id.bt_auto_open);
		updateView(R.id.keep_screen_on);
		
	}
	public void updateView(int viewId){
		// Ids other than the two toggles are ignored.
		if (viewId == R.id.bt_auto_open) {
			vTrafficVoice.setChecked(AppModel.getInstance().isTrafficVoiceOn());
		} else if (viewId == R.id.keep_screen_on) {
			vKeepScreenOn.setChecked(AppModel.getInstance().isKeepScreenOn());
		}
	}

}
