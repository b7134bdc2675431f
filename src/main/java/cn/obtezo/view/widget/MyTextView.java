/*
 * Text view whose ViewModel id comes from android:tag, with type bits 0x100000 added when absent.
 * setReplaceableText only sets the text, and restoreProperty reapplies ViewModel's stored data.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Text view bound to a ViewModel text id (android:tag).
 */
public class MyTextView extends TextView {
	int[] tag = { -1, -1 };

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Example: the tag "0a" becomes id 0x10000a, and the view's tag becomes "10000a".
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x100000);
	}

	public void setReplaceableText(String text) {
		setText(text);
	}

	public void restoreProperty() {
		BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
		if (data != null)
			data.restoreProperty(this);
	}
}
