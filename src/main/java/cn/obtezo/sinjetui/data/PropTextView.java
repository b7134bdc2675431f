package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyTextView;

public class PropTextView extends PropBase {

	private String mText = null;
	int mTextColor = -1;
	
	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		int type = bundle.getInt("type", -1);
		if (type == 1) {
			mText = bundle.getString("string", null);
		} else if (type == 2) {
			mTextColor = bundle.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if (!(view instanceof MyTextView)) return;
		
		if (mText != null) {
			((MyTextView)view).setViewText(mText);
		}
		if (mTextColor != -1) {
			((MyTextView)view).setViewTextColor(mTextColor);
		}
	}

}
