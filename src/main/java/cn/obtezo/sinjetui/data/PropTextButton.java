package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyTextButton;

public class PropTextButton extends PropBase {
	
	private String mText = null;
	int mBtnState = -1;

	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		int type = bundle.getInt("type", -1);
		if (type == 1) {
			mText = bundle.getString("string", null);
		} else if (type == 2) {
			mBtnState = bundle.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if (!(view instanceof MyTextButton)) return;
		
		if (mText != null) {
			((MyTextButton)view).setMyViewText(mText);
		}
		
		if (mBtnState != -1) {
			((MyTextButton)view).setButtonState(mBtnState);
		}
	}

}
