package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyRadioButton;

public class PropRadioButton extends PropBase {

	private int checked = -1;
	
	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		int type = bundle.getInt("type", -1);
		if (type == 2) {
			checked = bundle.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if (!(view instanceof MyRadioButton)) return;
		
		if (checked != -1) {
			((MyRadioButton)view).setViewProp(checked);
		}
	}

}
