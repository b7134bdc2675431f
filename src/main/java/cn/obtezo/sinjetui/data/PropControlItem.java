package cn.obtezo.sinjetui.data;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.myview.ControlItem;

public class PropControlItem extends PropBase {

	private int enable = -1;
	private String text = null;
	
	@Override
	public void storeProperty(Bundle bundle) {
		super.storeProperty(bundle);
		
		// type 2 carries an int value, type 1 a string value
		int type = bundle.getInt("type", -1);
		if (type == 2) {
			enable = bundle.getInt("int", -1);
		} else if (type == 1) {
			text = bundle.getString("string");
		}
		Log.d("", "store control item：" + text);
	}

	@Override
	public void restoreProperty(View view) {
		super.restoreProperty(view);
		
		if (!(view instanceof ControlItem)) return;
		int drawableId = 0;
		Log.d("", "restore control item：" + view.getId());
		if (enable != -1) {
			switch (view.getId()) {
			case R.id.car_lock:
				if (enable == 1) drawableId = R.drawable.btn_car_lock;
				else drawableId = R.drawable.car_lock_g;
				break;
			case R.id.car_power_off:
				if (enable == 1) drawableId = R.drawable.btn_car_power_off;
				else drawableId = R.drawable.car_power_off_g;
				break;
			case R.id.car_power_on:
				if (enable == 1) drawableId = R.drawable.btn_car_power_on;
				else drawableId = R.drawable.car_power_on_g;
				break;
			case R.id.car_skylight_open:
				if (enable == 1) drawableId = R.drawable.btn_car_skylight_open;
				else drawableId = R.drawable.car_skylight_open_g;
				break;
			case R.id.car_trunk_open:
				if (enable == 1) drawableId = R.drawable.btn_car_trunk_open;
				else drawableId = R.drawable.car_trunk_g;
				break;
			case R.id.car_unlock:
				if (enable == 1) drawableId = R.drawable.btn_car_unlock;
				else drawableId = R.drawable.car_unlock_g;
				break;
			case R.id.car_window_close:
				if (enable == 1) drawableId = R.drawable.btn_car_window_close;
				else drawableId = R.drawable.car_window_close_g;
				break;
			case R.id.car_window_open:
				if (enable == 1) drawableId = R.drawable.btn_car_window_open;
				else drawableId = R.drawable.car_window_open_g;
				break;

			default:
				break;
			}
			
			if (drawableId != 0) ((ControlItem)view).setBtnDrawableResource(drawableId);
		}
		if (text != null) ((ControlItem)view).setItemText(text, enable);
	}
	
}
