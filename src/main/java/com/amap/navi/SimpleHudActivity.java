/*
 * Shows the AMap heads-up view and returns to the simple navigation page when the HUD is cancelled
 * or Back is released. onCreate binds the HUD view and registers this activity as its listener.
 * Each onResume reports the page to ViewModel and rereads the launch extras, where an
 * "activityindex" of 0 starts emulated navigation. Pause and destroy are passed on to the HUD view
 * so it follows the activity lifecycle.
 */
package com.amap.navi;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

import com.amap.api.navi.AMapHudView;
import com.amap.api.navi.AMapHudViewListener;
import com.amap.api.navi.AMapNavi;
import cn.obtezo.viewmodel.PageDefine;

public class SimpleHudActivity extends MyActivity implements AMapHudViewListener {
	private AMapHudView mAmapHudView;
	/**
	 * Holds the last "activityindex" extra; it stays -1 when there are no extras, and it becomes
	 * -1 when the key is absent.
	 */
	private int code = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_simple_hud);
		mAmapHudView=(AMapHudView) mViewRoot.findViewById(R.id.hudview);
		mAmapHudView.setHudViewListener(this);
	}

	@Override
	public void onHudViewCancel() {
		ViewModel.getIns().jumpPage(PageDefine.PAGE_SIMPLE_NAVI);
		this.finish();
	}
	
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().onActivityResume(this, PageDefine.PAGE_SIMPLE_HUD, this);
		
		Bundle bundle = getIntent().getExtras();
		processBundle(bundle);
	}
	
	/**
	 * Runs on every resume, so an index of 0 calls startNavi each time the activity comes back to
	 * the front.
	 */
	private void processBundle(Bundle bundle){
		if(bundle != null){
			code = bundle.getInt("activityindex", -1);
			if(code==0){
				AMapNavi.getInstance(this).startNavi(AMapNavi.EmulatorNaviMode);
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewModel.getIns().jumpPageInUIThread(PageDefine.PAGE_SIMPLE_NAVI);
			this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onPause() {
		super.onPause();
		mAmapHudView.onPause();
	}

	public void onDestroy() {
		super.onDestroy();
		mAmapHudView.onDestroy();
	}
	
}
