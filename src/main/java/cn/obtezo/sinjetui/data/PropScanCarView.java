package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.myview.ScanCarView;

public class PropScanCarView extends PropBase {

	int scaning = -1;
	
	@Override
	public void storeProperty(Bundle bundle) {
		Log.d("view", "text view storeProperty:id " + bundle.getInt("")
				+ " type:" + bundle.getInt("type"));
		super.storeProperty(bundle);
		
		int type = bundle.getInt("type", -1);
		if (type == 2) {
			scaning = bundle.getInt("int", -1);
		}
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		if(!(view instanceof ScanCarView)) return;
		
		if (scaning != -1) {
			((ScanCarView)view).setScanning(scaning);
		}
	}

}
