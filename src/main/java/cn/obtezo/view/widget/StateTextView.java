/*
 * Text view that loads three string resources from its XML attributes at construction and later
 * swaps its text by state index. The attributes are read through the skin context when one exists,
 * otherwise through the view's own context. restoreProperty lives in the inner class Data, reached
 * through mData, and applies ViewModel's stored data to the outer view.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.myview.SkinResource;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Text view showing one of up to three texts (attrs text1..text3) by state.
 */
public class StateTextView extends TextView {
	int[] tag = { -1, -1 };
	private String[] texts = new String[3];
	Data mData = new Data();

	public StateTextView(Context context) {
		this(context, null);
	}

	public StateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x110000);
		Context c = SkinResource.getSkinContext();
		if (c == null) c = context;
		TypedArray a = c.obtainStyledAttributes(attrs,
				SkinResource.getSkinStyleableIdByName(new String[] { "text1", "text2", "text3" }));
		for (int i = 0; i < texts.length; i++) {
			// An attribute that is not set gives -1 and a null entry, which setState then skips.
			int id = a.getResourceId(i, -1);
			texts[i] = id == -1 ? null : c.getResources().getString(id);
		}
		// A TypedArray has to be recycled once it has been read.
		a.recycle();
	}

	public void setState(int state) {
		// An index outside 0..2 or a null entry leaves the current text unchanged; setState(3)
		// does nothing.
		if (state >= 0 && state < texts.length && texts[state] != null)
			setText(texts[state]);
	}

	class Data {
		void restoreProperty() {
			BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
			if (data != null)
				data.restoreProperty(StateTextView.this);
		}
	}
}
