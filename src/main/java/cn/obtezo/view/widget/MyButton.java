/*
 * Button tied to the ViewModel by two tag ids, both -1 until MyWidgetUtil.initDoubleTag is called
 * with the type 0x200000. tag[0] reports clicks with flag 0 and long clicks with flag 1, and keys
 * the button's stored ButtonViewData. When tag[1] is set, the view it names is shown while this
 * button is selected and hidden (GONE) otherwise. restoreProperty fetches the data from the
 * ViewModel on first use and applies it.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.obtezo.mediaplayer.module.viewdata.ButtonViewData;
import cn.obtezo.viewmodule.ViewModel;

public class MyButton extends Button {
	/**
	 * -1 means unset; setSelected does nothing beyond the super call while tag[1] is -1.
	 */
	int[] tag = { -1, -1 };
	String[] tagString = null;
	protected ButtonViewData data = null;

	public MyButton(Context context) {
		this(context, null);
	}

	public MyButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MyWidgetUtil.initDoubleTag(this, tag, tagString, 0x200000);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (tag[1] == -1)
			return;
		if (selected)
			ViewModel.getInstance().setVisibility(tag[1], View.VISIBLE);
		else
			ViewModel.getInstance().setVisibility(tag[1], View.GONE);
	}

	@Override
	public boolean performClick() {
		// The ViewModel sees the click before super.performClick runs any click listener.
		ViewModel.getInstance().onViewEvent(tag[0], 0);
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		ViewModel.getInstance().onViewEvent(tag[0], 1);
		return super.performLongClick();
	}

	public ButtonViewData getData() {
		return data;
	}

	public void setData(ButtonViewData data) {
		// Null is ignored, so data once attached cannot be cleared here.
		if (data == null)
			return;
		this.data = data;
	}

	public boolean isDataAttach() {
		return (data != null);
	}

	public void restoreProperty() {
		if (isDataAttach())
			data.restoreProperty(this);
		else {
			// If the ViewModel has no data yet, nothing is restored, and the next call asks again.
			data = (ButtonViewData) ViewModel.getInstance().getViewDataProperty(tag[0]);
			if (isDataAttach())
				data.restoreProperty(this);
		}
	}
}
