/*
 * A Button that reports presses to ViewModel. A down sends a ViewEvent with code 5, and an up or
 * cancel sends code 4, both tagged with the view id.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.obtezo.viewmodel.ViewEvent;
import cn.obtezo.viewmodel.ViewModel;

public class MyTouchButton extends Button {

	public MyTouchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTouchButton(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The default handling runs first and its result is returned, so pressed state and clicks
		// still work before the event is forwarded.
		boolean bTmp = super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ViewModel.getIns().onViewEvent(new ViewEvent(getId(), 5));
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			
			ViewModel.getIns().onViewEvent(new ViewEvent(getId(), 4));
			
			break;
		default:
			break;
		}
		return bTmp;
	}

}
