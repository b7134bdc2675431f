package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.view.View;

import cn.obtezo.myview.MeterView;

public class PropMeterView extends PropBase {
	
	private int degree = -1;
	
	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		int type = bundle.getInt("type", -1);
		if (type == 2) {
			degree = bundle.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if (!(view instanceof MeterView)) return;
		
		if (degree != -1) {
			((MeterView)view).setPointerDegree(degree);
		}
	}

}
