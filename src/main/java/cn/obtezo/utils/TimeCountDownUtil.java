/*
 * Counts down from the given duration and, on every tick, writes a label with the remaining whole
 * seconds to the true_navi view through the ViewModel singleton; finishing only logs.
 */
package cn.obtezo.utils;

import android.os.CountDownTimer;
import android.util.Log;

import cn.obtezo.mazdacarassist.R;
import cn.obtezo.viewmodel.ViewModel;

public class TimeCountDownUtil extends CountDownTimer {
	private int viewId = 0;

	public TimeCountDownUtil(int viewId, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.viewId = viewId;
	}

	@Override
	public void onFinish() {
		Log.d("tt", "onFinish");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.d("tt", "onTick:" + millisUntilFinished);
		// Integer division truncates, so 4999 ms left shows 4 seconds.
		ViewModel.getIns().setViewProperty(R.id.true_navi, "开始导航(" + (millisUntilFinished / 1000) + "秒)");
	}

}
