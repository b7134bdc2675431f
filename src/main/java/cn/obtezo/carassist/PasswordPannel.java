/*
 * Dialog for entering a six-digit code on an on-screen keypad. Each digit key appends to
 * mPassword, and six TextViews show one "*" per digit typed. When the sixth digit arrives, the
 * code goes to ViewModel as a ViewEvent tagged with this dialog's layout id and 1, then the input
 * is cleared and the dialog closes. Cancel closes without sending, and the delete key removes the
 * last digit.
 */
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

public class PasswordPannel  extends Dialog implements View.OnClickListener{
	/**
	 * One slot per digit, bound in onCreate, so refreshPswView needs onCreate to have run first.
	 */
	TextView vPassword[];
	ViewGroup mViewRoot;
	Context context;
	/**
	 * Digits typed so far, always 0 to 6 characters.
	 */
	String mPassword = "";
	public PasswordPannel(Context context, int theme)
	{
		super(context, theme);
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
		
		 mViewRoot.findViewById(R.id.psw_key0).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key1).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key2).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key3).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key4).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key5).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key6).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key7).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key8).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_key9).setOnClickListener(this);
		 mViewRoot.findViewById(R.id.psw_cancel).setOnClickListener(this);
		 // The view with this id works as the delete key.
		 mViewRoot.findViewById(R.id.quickautonavi_drawable_padding).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.psw_key0:
				onClkNum("0");
				break;
			case R.id.psw_key1:
				onClkNum("1");
				break;
			case R.id.psw_key2:
				onClkNum("2");
				break;
			case R.id.psw_key3:
				onClkNum("3");
				break;
			case R.id.psw_key4:
				onClkNum("4");
				break;
			case R.id.psw_key5:
				onClkNum("5");
				break;
			case R.id.psw_key6:
				onClkNum("6");
				break;
			case R.id.psw_key7:
				onClkNum("7");
				break;
			case R.id.psw_key8:
				onClkNum("8");
				break;
			case R.id.psw_key9:
				onClkNum("9");
				break;
			case R.id.psw_cancel:
				// Closes without sending or clearing, so typed digits and stars remain if this
				// same dialog is shown again.
				this.dismiss();
				break;
			case R.id.quickautonavi_drawable_padding:
				// Ignored when empty; with "123" the field becomes "12" and the slots show two
				// stars.
				if (mPassword.length()>0) {
					mPassword=mPassword.substring(0,mPassword.length()-1);
					refreshPswView(mPassword.length());
				}
			default:break;
		}
	}
	
	private void onClkNum(String num) {
		// Keys pressed after six digits are ignored.
		if (mPassword.length()>=6) return;
		mPassword+=num;
		refreshPswView(mPassword.length());
		// After the event is sent, the code and the stars are cleared before dismissing, so a
		// reopened dialog starts empty.
		if (mPassword.length()==6) {
			ViewEvent msg = new ViewEvent(R.layout.layout_password_dialog, 1);
			msg.setString(mPassword);
			ViewModel.getIns().onViewEvent(msg);
			mPassword = "";
			refreshPswView(mPassword.length());
			this.dismiss();
		}
	}
	
	private void refreshPswView(int num) {
		// With num = 2, slots 0 and 1 show "*" and slots 2 to 5 are blank.
		for (int i=0;i<6;i++) {
			if (i<num) vPassword[i].setText("*");
			else vPassword[i].setText("");
		}
	}
	
	public void setControlHint(String hint) {
		
	}
}
