/*
 * Runs the voice-recognition settings page, where five sections each toggle when their header is
 * clicked. Each section has its own boolean that starts true. A click while the flag is true
 * passes 1 to setViewVisible for the section's child view and 1 to setViewProperty for its header
 * image, then clears the flag. The next click passes 2 and 0 and sets the flag again. The view
 * changes go through the shared ViewModel rather than touching views directly, and onResume
 * registers this activity as its UI listener. AppModel stores the setting data whenever the page
 * pauses.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

public class AsrSettingActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Each of these flags tracks one section's toggle: true means the next click sends the values
	 * 1 and 1, false means it sends 2 and 0.
	 */
	private boolean isMvsnai = true;

	private boolean isMvscall = true;

	private boolean isMvsapp = true;

	private boolean isCar_nfor = true;

	private boolean isMvsmusic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.page_setting_asr);
		initView();
	}

	private void initView() {
		Button btnBack = (Button) mViewRoot
				.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.i("voice", "onclick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.voice_navi:
			if (isMvsnai) {
				ViewModel
						.getIns()
						.setViewVisible(R.id.voice_set_nai_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi,
						1);
				isMvsnai = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_nai_chil,
						2);
				ViewModel.getIns().setViewProperty(R.id.img_setting_navi,
						0);
				isMvsnai = true;
			}
			break;
		case R.id.voice_call_tel:
			if (isMvscall) {
				ViewModel
						.getIns()
						.setViewVisible(R.id.voice_set_call_chil,
								1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel,
						1);
				isMvscall = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_call_chil,
						2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_call_tel,
						0);
				isMvscall = true;

			}
			break;
		case R.id.voice_open_app:
			if (isMvsapp) {
				ViewModel
						.getIns()
						.setViewVisible(R.id.voice_set_app_chil, 1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app,
						1);
				isMvsapp = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_set_app_chil,
						2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_open_app,
						0);
				isMvsapp = true;

			}
			break;
		case R.id.voice_car_infor:
			if (isCar_nfor) {
				ViewModel
						.getIns()
						.setViewVisible(R.id.voice_car_infor_chil,
								1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor,
						1);
				isCar_nfor = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_car_infor_chil,
						2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_car_infor,
						0);
				isCar_nfor = true;
			}
			break;
		case R.id.voice_musi:
			if (isMvsmusic) {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil,
						1);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi,
						1);
				isMvsmusic = false;
			} else {
				ViewModel.getIns().setViewVisible(R.id.voice_music_chil,
						2);
				ViewModel.getIns().setViewProperty(R.id.imgvoice_musi,
						0);
				isMvsmusic = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewModel.getIns().setUIListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here and finishes the page directly, returning true so the default key
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private Animation TranslateDown() {

		Animation animationSet = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -0.6f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animationSet.setDuration(1000);
		return animationSet;
	}

	@Override
	protected void onPause() {
		// Because this runs on pause, storeSettingData is called however the page is left: by the
		// back button, by the back key or by going to the background.
		super.onPause();
		AppModel.getInstance().storeSettingData();
	}
}
