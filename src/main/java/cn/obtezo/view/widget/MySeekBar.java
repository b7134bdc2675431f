/*
 * Seek bar that reports drags to ViewModel under its tag id and passes every progress change to
 * one optional listener. It registers itself as its own OnSeekBarChangeListener. An outside call
 * to setOnSeekBarChangeListener would replace it and stop both the ViewModel events and the
 * forwarding, so callers hook in through setOnSeekBarProgressChangeListener instead.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Seek bar bound to a ViewModel id: a drag start is sent as event 2, the release as event 0
 * with the progress.
 */
public class MySeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	int[] tag = { -1, -1 };
	private OnSeekBarProgressChangeListener mListener = null;

	public interface OnSeekBarProgressChangeListener {
		void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
	}

	public MySeekBar(Context context) {
		this(context, null);
	}

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x400000);
		// This must follow super so that the bar exists; from here on, the bar's callbacks come
		// back into this object.
		setOnSeekBarChangeListener(this);
	}

	public void setOnSeekBarProgressChangeListener(OnSeekBarProgressChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is false for changes made by setProgress in code; these are forwarded too.
		if (mListener != null)
			mListener.onProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONDRAG);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is read at release, so only the final position goes to ViewModel, while the
		// positions in between reach mListener only.
		ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONCLICK, getProgress());
	}

	public void restoreProperty() {
		BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
		if (data != null)
			data.restoreProperty(this);
	}
}
