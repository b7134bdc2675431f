/*
 * Text view that turns a millisecond time into whole seconds for Helper.secondsToString; its
 * ViewModel id gets type bits 0x120000.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.util.Helper;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Shows a time given in ms as m:ss; a negative time (no track) shows nothing.
 */
public class TimeTextView extends TextView {
	int[] tag = { -1, -1 };

	public TimeTextView(Context context) {
		this(context, null);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x120000);
	}

	public void setTimeText(int ms) {
		// Integer division drops the remainder, so 61999 ms gives 61 s; every negative time is
		// passed on as -1.
		setText(Helper.secondsToString(ms < 0 ? -1 : ms / 1000));
	}

	public void restoreProperty() {
		BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
		if (data != null)
			data.restoreProperty(this);
	}
}
