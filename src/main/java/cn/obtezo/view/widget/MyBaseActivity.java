/*
 * Base activity that links views to ViewModel updates by integer tags. While the activity is
 * resumed, mfresh is registered with the ViewModel. Its callbacks go to updateUIBase, which
 * restores stored data, or to an updateUIImmediately overload, which applies a value directly.
 * Each of these finds the view whose string tag is the hex of the tag's low 24 bits, caches it in
 * mViews, runs the change chosen by the tag's high bits, and then always calls the subclass's
 * updateUI. On resume, each tag in mTagsUpdate is refreshed so views pick up changes made while
 * the activity was paused.
 */
package cn.obtezo.view.widget;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import cn.obtezo.mediaplayer.module.viewdata.BaseViewData;
import cn.obtezo.mediaplayer.module.viewdata.TAG_Method;
import cn.obtezo.myview.Flog;
import cn.obtezo.viewmodule.IUIfreshCallback;
import cn.obtezo.viewmodule.ViewModel;

import java.util.ArrayList;

public abstract class MyBaseActivity extends Activity implements ViewTag, TAG_Method {
	protected ViewModel mViewModel = ViewModel.getInstance();
	protected SparseArray<View> mViews = new SparseArray<View>();
	/**
	 * Tags refreshed on every onResume; null means none.
	 */
	protected int[] mTagsUpdate = null;

	protected abstract View getRootLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so updates only reach the activity while it is
		// in the foreground.
		mViewModel.setIUIfreshCallback(mfresh);

		if (mTagsUpdate != null) {
			for (int tag : mTagsUpdate) {
				updateUIBase(tag);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewModel.unsetIUIfreshCallback(mfresh);
	}

	protected String tagToString(int tag) {
		// The top byte is dropped and leading zeros are not printed, so 0x10100005 becomes
		// "100005"; view tags in layouts must use this lowercase form.
		return Integer.toHexString(tag & 0xFFFFFF);
	}

	private void updateUIBase(int tag) {
		Flog.d("BaseActivity-->updateUIBase() tag:" + Integer.toHexString(tag));
		View view = mViews.get(tag & 0xFFFFFF);
		if (view == null) {
			// On a cache miss the root layout is searched, and the result is cached even when it
			// is null.
			view = getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}

		if (view == null) {
			Flog.i("Can't find View of Tag:" + tagToString(tag));
			// The subclass still gets updateUI when no view matches, so it can handle tags that
			// have no view.
			updateUI(tag);
			return;
		}
		// bits 16-23 of the tag select the widget type whose data is restored
		int calls = 0x00FF0000 & tag;
		// If the view is not of the type named by the type bits, the cast fails and is only
		// logged; updateUI still runs. For example, 0x200005 selects 0x200000 and restores a
		// MyButton.
		try {
			switch (calls) {
			case 0x100000:
				((MyTextView) view).restoreProperty();
				break;
			case 0x110000:
				((StateTextView) view).mData.restoreProperty();
				break;
			case 0x120000:
				((TimeTextView) view).restoreProperty();
				break;
			case 0x200000:
				((MyButton) view).restoreProperty();
				break;
			case 0x210000:
				((TristateButton) view).restoreProperty();
				break;
			case 0x300000:
				((MyImageButton) view).restoreProperty();
				break;
			case 0x310000:
				((RepeatingButton) view).restoreProperty();
				break;
			case 0x400000:
				((MySeekBar) view).restoreProperty();
				break;
			// Tags of this type have no data to restore and only reach updateUI.
			case 0x800000:
				break;
			default:
				Flog.e("没有定义此控件tag" + Integer.toHexString(tag));
			}
		} catch (ClassCastException e) {
			Flog.e("传送数据错误tag" + Integer.toHexString(tag));
		}

		updateUI(tag);
	}

	protected abstract void updateUI(int tag);

	protected BaseViewData getViewDataProperty(int tag) {
		// The top byte is masked off so the same stored data is found whichever method byte the
		// tag carries.
		return mViewModel.getViewDataProperty(tag & 0xFFFFFF);
	}

	public String getViewStringProperty(int tag) {
		return mViewModel.getViewStringProperty(tag);
	}

	public boolean getViewBoolProperty(int tag) {
		return mViewModel.getViewBoolProperty(tag);
	}

	public int getViewIntProperty(int tag) {
		return mViewModel.getViewIntProperty(tag);
	}

	public ArrayList<?> getViewArrayListProperty(int tag) {
		return mViewModel.getViewArrayListProperty(tag);
	}

	public void onViewEvent(int tag) {
		mViewModel.onViewEvent(tag, 0);
	}

	public void onViewEvent(int tag, int flag) {
		mViewModel.onViewEvent(tag, 0, flag);
	}

	/**
	 * One-argument updates restore stored data; the overloads that carry a value apply it
	 * directly.
	 */
	protected IUIfreshCallback mfresh = new IUIfreshCallback() {
		@Override
		public void updateUI(int tag) {
			updateUIBase(tag);
		}

		@Override
		public void updateUI(int tag, int param) {
			updateUIImmediately(tag, param);
		}

		@Override
		public void updateUI(int tag, String param) {
			updateUIImmediately(tag, param);
		}

		@Override
		public void updateUI(int tag, Boolean param) {
			updateUIImmediately(tag, param);
		}
	};

	protected void updateUIImmediately(int tag, Boolean bool) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:" + Integer.toHexString(tag) + " bool:" + bool);
		View view = mViews.get(tag & 0xFFFFFF);
		if (view == null) {
			view = getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if (view == null) {
			Flog.i("Can't find View of Tag:" + tagToString(tag));
			updateUI(tag);
			return;
		}
		// the top byte of the tag selects the method to call
		int calls = 0xFF000000 & tag;
		try {
			switch (calls) {
			case 0x20000000:
				view.setSelected(bool);
				break;
			case 0x21000000:
				view.setClickable(bool);
				break;
			case 0x22000000:
				view.setEnabled(bool);
				break;
			case 0x23000000:
				// A TristateButton with fewer than two states is treated as a plain selectable
				// view.
				if (((TristateButton) view).getStateCount() < 2) {
					((TristateButton) view).setSelected(bool);
				} else {
					((TristateButton) view).setState(bool);
				}
				break;
			default:
				Flog.e("没有定义方法调用此tag的数据" + Integer.toHexString(tag));
			}
		} catch (ClassCastException e) {
			Flog.e("传送数据错误tag" + Integer.toHexString(tag));
		}
		updateUI(tag);
	}

	protected void updateUIImmediately(int tag, int value) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:" + Integer.toHexString(tag) + " int:" + value);
		View view = mViews.get(tag & 0xFFFFFF);
		if (view == null) {
			view = getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if (view == null) {
			Flog.i("Can't find View of Tag:" + tagToString(tag));
			updateUI(tag);
			return;
		}
		// For example, 0x04400003 with value 30 selects 0x04000000 and sets the MySeekBar found
		// under "400003" to progress 30.
		int calls = 0xFF000000 & tag;
		try {
			switch (calls) {
			case 0x01000000:
				// value must be one of the View visibility constants.
				view.setVisibility(value);
				break;
			case 0x02000000:
				((TristateButton) view).setState(value);
				break;
			case 0x03000000:
				((MySeekBar) view).setMax(value);
				break;
			case 0x04000000:
				((MySeekBar) view).setProgress(value);
				break;
			case 0x05000000:
				((TimeTextView) view).setTimeText(value);
				break;
			default:
				Flog.e("没有定义方法调用此tag的数据" + Integer.toHexString(tag));
			}
		} catch (ClassCastException e) {
			Flog.e("传送数据错误tag" + Integer.toHexString(tag));
		}
		updateUI(tag);
	}

	protected void updateUIImmediately(int tag, String str) {
		Flog.d("BaseActivity-->updateUIImmediately() tag:" + Integer.toHexString(tag) + " str:" + str);
		View view = mViews.get(tag & 0xFFFFFF);
		if (view == null) {
			view = getRootLayout().findViewWithTag(tagToString(tag));
			mViews.put(tag, view);
		}
		if (view == null) {
			Flog.i("Can't find View of Tag:" + tagToString(tag));
			updateUI(tag);
			return;
		}
		int calls = 0xFF000000 & tag;
		try {
			switch (calls) {
			case 0x10000000:
				((MyTextView) view).setReplaceableText(str);
				break;
			default:
				Flog.e("没有定义方法调用此tag的数据" + Integer.toHexString(tag));
			}
		} catch (ClassCastException e) {
			Flog.e("传送数据错误tag" + Integer.toHexString(tag));
		}
		updateUI(tag);
	}
}
