/*
 * Lets the user pick an app for a shortcut slot from a grid and hands the choice back to the
 * calling screen. The slot arrives as the intent extra ShortcutId. A chosen app is passed to
 * AppModel.selectNewApp for that slot, and the activity finishes with result code 0 and the same
 * extra. Backing out, a null item or an out-of-range tap finishes with RESULT_OK instead.
 */
package cn.obtezo.carassist;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.obtezo.adapter.ShortcutAdapter;
import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.model.carassist.AppModel;
import cn.obtezo.utils.AppInfoUtil;

import java.util.List;

public class ChooseShortcutActivity extends MyActivity implements
		View.OnClickListener {

	List<AppInfo> mAppInfoList = null;
	ShortcutAdapter mShortcutAdapter = null;

	GridView mAppGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setMyContentView(R.layout.activity_choose_shortcut);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		View btnBack = mViewRoot
				.findViewById(R.id.header_back);
		btnBack.setOnClickListener(this);
	}

	private void onAppItemClick(AppInfo appInfo) {
		if (appInfo == null) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		// A missing extra gives -1, which is still passed on to selectNewApp.
		int shortcutId = getIntent().getIntExtra("ShortcutId", -1);
		Log.i("navi", "shortcutId =" + shortcutId);
		AppModel.getInstance().selectNewApp(shortcutId, appInfo);
		setResult(0,
				getIntent().putExtra("ShortcutId", shortcutId));
		finish();
	}

	private void initAppInfoList() {
		mAppGridView = (GridView) mViewRoot.findViewById(R.id.search_results);
		mAppInfoList = AppInfoUtil.getAppList(this);
		mShortcutAdapter = new ShortcutAdapter(mAppInfoList, this);
		mAppGridView.setAdapter(mShortcutAdapter);
		mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mAppInfoList == null) {
					return;
				}
				// A position past the end of the list is treated like backing out.
				if (position < mAppInfoList.size()) {
					onAppItemClick(mAppInfoList.get(position));
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers building the app list until after onResume returns; the list and adapter
		// are rebuilt on every resume.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				initAppInfoList();
				mViewRoot.findViewById(R.id.choose_shortcut_loading)
						.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The key is not consumed, so the default handling still runs after onBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void onBack() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_back) {
			onBack();
		}
	}
}
