/*
 * Button that drives ViewModel while it is held down. ACTION_DOWN starts a Runnable that
 * reschedules itself on the view's message queue. ACTION_UP or ACTION_CANCEL removes it and sends
 * the release value. mRepeatCount is shared by onTouchEvent and the Runnable, both of which run on
 * the UI thread.
 */
package cn.obtezo.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.util.Constants;
import cn.obtezo.viewmodule.ViewModel;

/**
 * Button that repeats while held (rewind / fast forward): it sends event 0 with the repeat
 * count 1, 2, ... every Constants.REPEAT_INTERVAL ms, and -1 on release.
 */
public class RepeatingButton extends Button {
	int[] tag = { -1, -1 };
	private int mRepeatCount = 0;

	/**
	 * The first run happens right away through post, so count 1 is sent on press, count 2 one
	 * interval later, and so on.
	 */
	private Runnable mRepeater = new Runnable() {
		@Override
		public void run() {
			mRepeatCount++;
			ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONCLICK, mRepeatCount);
			// Only removeCallbacks stops this loop, so it runs until release or cancel.
			postDelayed(this, Constants.REPEAT_INTERVAL);
		}
	};

	public RepeatingButton(Context context) {
		this(context, null);
	}

	public RepeatingButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public RepeatingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MyWidgetUtil.initDoubleTag(this, tag, null, 0x310000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The counter is reset and any pending run removed first, so a repeated DOWN never
			// starts a second loop.
			mRepeatCount = 0;
			removeCallbacks(mRepeater);
			post(mRepeater);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mRepeater);
			// The release value -1 is sent on cancel as well as on up.
			ViewModel.getInstance().onViewEvent(tag[0], ViewModel.EVENT_ONCLICK, -1);
			break;
		}
		// super still gets every event, so click listeners and the pressed state keep working.
		return super.onTouchEvent(event);
	}

	public void setSpeedImage(int resId) {
		// The second argument is the top slot, so the image sits above the text.
		setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
	}

	public void restoreProperty() {
		BaseViewData data = ViewModel.getInstance().getViewDataProperty(tag[0]);
		if (data != null)
			data.restoreProperty(this);
	}
}
