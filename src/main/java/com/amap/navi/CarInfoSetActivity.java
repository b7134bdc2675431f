/*
 * Screen for editing the shared vehicle settings: car or truck type, a plate number split into a
 * one-character province prefix and the rest, and a restriction toggle. onCreate sets the layout,
 * and initViews prefills every view from the Settings held by AppModel and makes this activity the
 * click listener for the controls. Car type and restriction are written to Settings as soon as
 * they are clicked, but the plate number is written only by the finish button. Lowercase letters
 * typed into the number field are upper-cased later through a delayed Handler post.
 */
package com.amap.navi;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obtezo.carassist.MyActivity;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.model.carassist.Settings;

/**
 * 车辆信息设置界面---车牌归属地和车牌号
 */
public class CarInfoSetActivity extends MyActivity implements View.OnClickListener {

	
	//车辆类型
	ImageView vCarTypeImg;
	TextView vCarTypeCar;
	TextView vCarTypeTruck;
	
	//车牌号
	EditText vEditCarNumber;

	//车牌号归属地 首缀
	View vCityShortNames;
	TextView vSelectedCityName;

	/**
	 * Entry i is shown in vCityViews[i], whose view id is shortCityIDs[i], so the order and the
	 * count of 31 must stay in step across all three arrays.
	 */
	static String[] shortCityName = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽",
			"黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋",
			"蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼" };
	/**
	 * An entry stays null when the layout has no view for its id; the default branch of onClick
	 * compares the clicked view against these entries.
	 */
	TextView[] vCityViews = new TextView[31];

	//其他选择选项
	RadioButton vRestriction;
	RadioButton vAvoidJam;
	RadioButton vSaveMoney;
	RadioButton vNoExpressWay;
	RadioButton vHighWayFirst;
	
	Handler mUpperHander = new Handler();
	/**
	 * Replaces the field text with its upper-cased form and moves the cursor to the end, because
	 * setText would otherwise reset the selection.
	 */
	Runnable mUpperRunnable = new Runnable() {
		
		@Override
		public void run() {
			vEditCarNumber.setText(mInputCarNumber.toUpperCase());
			vEditCarNumber.setSelection(mInputCarNumber.length());
		}
	};
	
	/**
	 * Holds the trimmed field text captured by the watcher, which the delayed runnable then
	 * upper-cases.
	 */
	String mInputCarNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_setting_car_number);
		initViews();
	}

	
	private void initViews() {
		mViewRoot.findViewById(R.id.cityname_blank).setOnClickListener(this);
		vCityShortNames = mViewRoot.findViewById(R.id.city_shortname_select);
		mViewRoot.findViewById(R.id.selected_cityname).setOnClickListener(this);
		mViewRoot.findViewById(R.id.navi_setting_carinfo_back).setOnClickListener(this);
		mViewRoot.findViewById(R.id.finish_carnumber).setOnClickListener(this);
		
		vEditCarNumber = (EditText)mViewRoot.findViewById(R.id.edit_car_number);
		vCarTypeImg = (ImageView)mViewRoot.findViewById(R.id.cartype_img);
		vCarTypeCar = (TextView)mViewRoot.findViewById(R.id.cartype_car);
		vCarTypeTruck = (TextView)mViewRoot.findViewById(R.id.cartype_truck);
		vCarTypeCar.setOnClickListener(this);
		vCarTypeTruck.setOnClickListener(this);

		vSelectedCityName = (TextView)mViewRoot.findViewById(R.id.selected_short_cityname);
		vRestriction = (RadioButton)mViewRoot.findViewById(R.id.navi_set_destriction);
		vRestriction.setOnClickListener(this);
		Settings mSettings = AppModel.getInstance().getSettings();
		vRestriction.setChecked(mSettings.mRestriction);
		
		// Only "0" selects the car styling; any other value, "1" included, shows the truck
		// styling.
		if (mSettings.mCarType.equals("0")) {
			vCarTypeImg.setImageLevel(0);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.carinfo_selected_text));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_u);
		} else {
			vCarTypeImg.setImageLevel(1);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.carinfo_selected_text));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			
		}
		
		// The first character of the stored number is the province prefix and the rest goes into
		// the field, so "京A12345" gives "京" and "A12345"; a stored value of one character or less
		// leaves both views as the layout defines them.
		if (mSettings.mCarNumber.length() > 1) {
			vSelectedCityName.setText(mSettings.mCarNumber.substring(0, 1));
			vEditCarNumber.setText(mSettings.mCarNumber.substring(1, mSettings.mCarNumber.length()));
		}
		
		vEditCarNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//process string case
				mInputCarNumber = vEditCarNumber.getText().toString().trim();
				for (int i=0; i<mInputCarNumber.length(); i++) {
					// Codes 97 to 122 are 'a' to 'z'. Each lowercase character posts one more run,
					// so "ab" posts twice; repeat runs do no harm because they write the same
					// text. The setText inside the runnable fires this watcher again, but the text
					// then has no lowercase left, so nothing further is posted.
					int achar = 0+mInputCarNumber.charAt(i);
					if (achar >= 97 && achar <= 122) {
						mUpperHander.postDelayed(mUpperRunnable, 300);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		int[] shortCityIDs = {
				R.id.short_cityname_0,
				R.id.short_cityname_1,
				R.id.short_cityname_2,
				R.id.short_cityname_3,
				R.id.short_cityname_4,
				R.id.short_cityname_5,
				R.id.short_cityname_6,
				R.id.short_cityname_7,
				R.id.short_cityname_8,
				R.id.short_cityname_9,
				R.id.short_cityname_10,
				R.id.short_cityname_11,
				R.id.short_cityname_12,
				R.id.short_cityname_13,
				R.id.short_cityname_14,
				R.id.short_cityname_15,
				R.id.short_cityname_16,
				R.id.short_cityname_17,
				R.id.short_cityname_18,
				R.id.short_cityname_19,
				R.id.short_cityname_20,
				R.id.short_cityname_21,
				R.id.short_cityname_22,
				R.id.short_cityname_23,
				R.id.short_cityname_24,
				R.id.short_cityname_25,
				R.id.short_cityname_26,
				R.id.short_cityname_27,
				R.id.short_cityname_28,
				R.id.short_cityname_29,
				R.id.short_cityname_30
		};

		// Binds each prefix cell to its character and listener; a missing view is skipped rather
		// than failing.
		for (int i=0; i<shortCityIDs.length; i++) {
			vCityViews[i] = (TextView) mViewRoot.findViewById(shortCityIDs[i]);
			if (vCityViews[i] != null) {
				vCityViews[i].setText(shortCityName[i]);
				vCityViews[i].setOnClickListener(this);
			}
		}
	}
	
	private void init(Bundle savedInstanceState) {
		mViewRoot.findViewById(R.id.header_back).setOnClickListener
		(this);
		vAvoidJam = (RadioButton)mViewRoot.findViewById(R.id.avoid_jam);
		vSaveMoney = (RadioButton)mViewRoot.findViewById(R.id.save_money);
		vNoExpressWay = (RadioButton)mViewRoot.findViewById(R.id.no_express_way);
		vHighWayFirst = (RadioButton)mViewRoot.findViewById(R.id.high_way_first);

		vAvoidJam.setOnClickListener(this);
		vSaveMoney.setOnClickListener(this);
		vNoExpressWay.setOnClickListener(this);
		vHighWayFirst.setOnClickListener(this);
	}

	public void updateView(int position) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen without saving the typed plate number, unlike the finish button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_carnumber:
			Settings mSettings = AppModel.getInstance().getSettings();
			// Joins the chosen prefix with the trimmed field text, so "沪" and " B88888 " are
			// stored as "沪B88888".
			mSettings.mCarNumber = vSelectedCityName.getText().toString()+ vEditCarNumber.getText().toString().trim();
			finish();
			break;
		case R.id.navi_setting_carinfo_back:
			finish();
			break;
		case R.id.cartype_car:
			//小汽车
			vCarTypeImg.setImageLevel(0);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.carinfo_selected_text));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			AppModel.getInstance().getSettings().mCarType = "0";
			break;
		case R.id.cartype_truck:
			vCarTypeImg.setImageLevel(1);
			vCarTypeCar.setTextColor(getResources().getColor(R.color.grey));
			vCarTypeCar.setBackgroundResource(R.drawable.ic_carinfo_select_u);
			vCarTypeTruck.setTextColor(getResources().getColor(R.color.carinfo_selected_text));
			vCarTypeTruck.setBackgroundResource(R.drawable.ic_carinfo_select_d);
			AppModel.getInstance().getSettings().mCarType = "1";
			break;
		// Tapping the blank area only closes the prefix picker when it is open.
		case R.id.cityname_blank:
			if (vCityShortNames.getVisibility() == View.VISIBLE) {
				vCityShortNames.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.selected_cityname:
			vCityShortNames.setVisibility(View.VISIBLE);
			break;
		case R.id.navi_set_destriction:
			//whether limited driving
			boolean oBool = AppModel.getInstance().getSettings().mRestriction;
			AppModel.getInstance().getSettings().mRestriction= !oBool;
			vRestriction.setChecked(!oBool);
			break;
		default:
			// Looks for the clicked view among the prefix cells; a match copies its character to
			// the prefix label and hides the picker, and any other id does nothing.
			for (int i = 0; i < vCityViews.length; i++) {
				if (v == vCityViews[i]) {
					vSelectedCityName.setText(vCityViews[i].getText().toString());
					vCityShortNames.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}
	boolean testRadio = false;

	@Override
	protected void onResume() {
		super.onResume();
	}

}
