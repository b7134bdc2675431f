/*
 * Base for the player's activities. It registers each instance with the application on create and
 * removes it on destroy. While resumed, it makes itself the target for speech wakeups and the
 * current context. A wakeup shows a fullscreen voice dialog that is built once per activity and
 * then reused, and a handler bound to that dialog is handed to the application so that state
 * messages reach the dialog.
 */
package cn.obtezo.mediaplayer.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.obtezo.mediaplayer.MediaApplication;
import cn.obtezo.mediaplayer.R;
import cn.obtezo.view.widget.MyBaseActivity;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends MyBaseActivity
		implements MediaApplication.OnAsrWakeupListener {

	private static final int DEFAULT_COLOR_THEME = 0xffff0000;

	ManMachineDlg mmDlg = null;
	MyHandler mMmDlgUIHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MediaApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		MediaApplication.getInstance().setOnAsrWakeupListener(this);
		MediaApplication.getInstance().setCurContext(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener on pause means only the resumed activity receives wakeups.
		MediaApplication.getInstance().setOnAsrWakeupListener(null);
	}
	
	@Override
	public void setContentView(View view) {

		super.setContentView(view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaApplication.getInstance().deleteActivity(this);
	}

	@Override
	public void onWakeupSucceed() {
		showVoiceMmDlg();
	}
	
	protected void showVoiceMmDlg() {
		// The dialog and its handler are created together on first use and reused for every later
		// wakeup.
		if (mmDlg == null) {
			mmDlg = new ManMachineDlg(this, R.style.FullscreenDialog);
			mMmDlgUIHandler = new MyHandler(this);
		}
		
		if (mmDlg != null) {
			// The listener is refreshed on every call, even when the dialog is already showing.
			mmDlg.setOnAsrDlgListener(MediaApplication.getInstance().getOnAsrDlgListener());
			if(mmDlg.isShowing())return;
			mmDlg.showManMachineDlg();
			// Set only after a fresh show; a repeated wakeup while the dialog is showing returns
			// before reaching this.
			MediaApplication.getInstance().setUIHandler(mMmDlgUIHandler);
		}
	}
	
	static class MyHandler extends Handler {
		/**
		 * Weak so that a queued message does not keep a destroyed activity alive; handleMessage
		 * drops messages once the activity is gone.
		 */
		WeakReference<BaseActivity> mActivity;
		MyHandler(BaseActivity activity) {
			mActivity = new WeakReference<BaseActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// msg.what is passed on as a ManMachineDlg state code, so msg.obj must be a String or
			// null.
			int what = msg.what;
			String data = (String)msg.obj;
			BaseActivity act = mActivity.get();
			if (null != act && null != act.mmDlg) {
				act.mmDlg.updateState(what, data);
			}
		}
	}
	
	public static int getCurColorTheme() {
		return DEFAULT_COLOR_THEME;
	}
}
