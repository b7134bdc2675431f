/*
 * TextView used as a centred key, with one top icon and a label whose colour follows availability.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A car-control key: its icon above its text. The text is grey while the control is not
 * available (enable 0).
 */
public class ControlItem extends TextView {

	public ControlItem(Context context) {
		super(context);
		// Both constructors centre the content so the icon and the label line up.
		setGravity(Gravity.CENTER);
	}

	public ControlItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setBtnDrawableResource(int resId) {
		// Passing 0 for left, right and bottom clears those drawables, so only the top icon shows.
		setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	/**
	 * enable: 1 available, 0 not, -1 unknown (colour left as it is).
	 */
	public void setItemText(String text, int enable) {
		setText(text);
		// Only 1 and 0 change the colour; every other value keeps the current one.
		if (enable == 1) {
			setTextColor(0xffffffff);
		} else if (enable == 0) {
			setTextColor(0xff888888);
		}
	}
}
