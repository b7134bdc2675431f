package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MyImageView;

public class PropImageView extends PropBase {

	private int level = -1;
	
	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		int lv = bundle.getInt("int", -1);
		if (lv != -1) {
			level = lv;
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if(!(view instanceof MyImageView)) return;
		
		if (level != -1) {
			((MyImageView)view).setViewProp(level);
		}
	}

}
