/*
 * Item events, whether a position or a string, are forwarded to the view model with the same fixed
 * second argument.
 */
package cn.obtezo.mediaplayer.view.activity;

public abstract class BaseListActivity extends BaseActivity {
	
	public void onViewItemEvent(int tag, int position) {
		mViewModel.onViewEvent(tag, 3, position);
	}
	
	public void onViewItemEvent(int tag, String item) {
		mViewModel.onViewEvent(tag, 3, item);
	}
}
