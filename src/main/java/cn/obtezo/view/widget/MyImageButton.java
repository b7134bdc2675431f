/*
 * Image button whose ViewModel id comes from android:tag through MyWidgetUtil. Clicks go to
 * ViewModel, and restoreProperty reapplies the view data that ViewModel holds for that id.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Image button bound to a ViewModel id; a click is sent as event 0.
 */
public class MyImageButton extends ImageButton {
	/**
	 * Element 0 is the full id with its type bits, element 1 an optional second id; both stay -1
	 * without a readable tag.
	 */
	int[] tag = { -1, -1 };

	public MyImageButton(Context context) {
		this(context, null);
	}

	public MyImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0x300000 is ORed in only when the tag carries no type bits of its own.
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x300000);
	}

	@Override
	public boolean performClick() {
		// The event goes out before super.performClick, so ViewModel hears it ahead of any
		// OnClickListener; without a tag it is sent with id -1.
		ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONCLICK);
		return super.performClick();
	}

	public void restoreProperty() {
		BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
		if (data != null)
			data.restoreProperty(this);
	}
}
