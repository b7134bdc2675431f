package cn.obtezo.carassist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

/**
 * Dialog that collects a six-digit code from an on-screen keypad. It shows one "*" per digit
 * entered.
 */
public class PasswordPannel  extends Dialog implements View.OnClickListener{
	TextView vPassword[];
	ViewGroup mViewRoot;
	Context context;
	String mPassword = "";
	public PasswordPannel(Context context, int theme)
	{
		super(context, theme);
		// Six slots, matching the limit checked in onClkNum and the loop in refreshPswView.
		vPassword = new TextView[6];
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mViewRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_password_dialog, null);
		 setContentView(mViewRoot);
		
		 vPassword[0] = (TextView) mViewRoot.findViewById(R.id.psw1);
		 vPassword[1] = (TextView) mViewRoot.findViewById(R.id.psw2);
		 vPassword[2] = (TextView) mViewRoot.findViewById(R.id.psw3);
		 vPassword[3] = (TextView) mViewRoot.findViewById(R.id.psw4);
		 vPassword[4] = (TextView) mViewRoot.findViewById(R.id.psw5);
		 vPassword[5] = (TextView) mViewRoot.findViewById(R.id.psw6);
		
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_21).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_23).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_24).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_27).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_30).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_34).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.f_s_40).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.custom_footer).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.navi_header_height_p).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.navi_lane_radius).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.navi_header_margin_bottom).setOnClickListener(this);
		 mViewRoot.findViewById(com.amap.api.navi.R.dimen.quickautonavi_drawable_padding).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case com.amap.api.navi.R.dimen.f_s_21:
				onClkNum("0");
				break;
			case com.amap.api.navi.R.dimen.f_s_23:
				onClkNum("1");
				break;
			case com.amap.api.navi.R.dimen.f_s_24:
				onClkNum("2");
				break;
			case com.amap.api.navi.R.dimen.f_s_27:
				onClkNum("3");
				break;
			case com.amap.api.navi.R.dimen.f_s_30:
				onClkNum("4");
				break;
			case com.amap.api.navi.R.dimen.f_s_34:
				onClkNum("5");
				break;
			case com.amap.api.navi.R.dimen.f_s_40:
				onClkNum("6");
				break;
			case com.amap.api.navi.R.dimen.custom_footer:
				onClkNum("7");
				break;
			case com.amap.api.navi.R.dimen.navi_header_height_p:
				onClkNum("8");
				break;
			case com.amap.api.navi.R.dimen.navi_lane_radius:
				onClkNum("9");
				break;
			case com.amap.api.navi.R.dimen.navi_header_margin_bottom:
				// Cancel closes without sending. mPassword is not cleared on this path.
				this.dismiss();
				break;
			case com.amap.api.navi.R.dimen.quickautonavi_drawable_padding:
				if (mPassword.length()>0) {
					// Removes the last digit. Empty input is ignored, and falling into default
					// does nothing further.
					mPassword=mPassword.substring(0,mPassword.length()-1);
					refreshPswView(mPassword.length());
				}
			default:break;
		}
	}
	
	private void onClkNum(String num) {
		// Digits after the sixth are ignored.
		if (mPassword.length()>=6) return;
		mPassword+=num;
		refreshPswView(mPassword.length());
		// At six digits the code goes out as a ViewEvent keyed by the dialog layout id. The input
		// is cleared before dismiss, so the next opening starts empty.
		if (mPassword.length()==6) {
			ViewEvent msg = new ViewEvent(R.layout.layout_password_dialog, 1);
			msg.setString(mPassword);
			ViewModel.getIns().onViewEvent(msg);
			mPassword = "";
			refreshPswView(mPassword.length());
			this.dismiss();
		}
	}
	
	/**
	 * num is the count of digits entered. With num=2, slots 0 and 1 show "*" and slots 2 to 5 are
	 * blank.
	 */
	private void refreshPswView(int num) {
		for (int i=0;i<6;i++) {
			if (i<num) vPassword[i].setText("*");
			else vPassword[i].setText("");
		}
	}
	
	public void setControlHint(String hint) {
		
	}
}
