/*
 * A FrameLayout tile for an app shortcut. It inflates shortcut_view into itself and binds the
 * image, label and delete-badge views. setAppInfo and setDeleteMode only store state; refresh
 * renders it by the AppInfo's appFlag.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtezo.entity.AppInfo;
import cn.obtezo.mazdacarassist.R;
import cn.obtezo.utils.AppInfoUtil;

public class MyShortcut extends FrameLayout {
	private ImageView mImgView = null;
	private TextView mTextView = null;
	private ImageView mImgDelete = null;
	private AppInfo mAppInfo = null;
	boolean mIsDeleteMode = false;
	Context mContext;
	int mBackgroundResId = 0;

	public MyShortcut(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// attachToRoot true makes the inflated views children of this frame, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.shortcut_view, this,
				true);
		mImgView = (ImageView) this.findViewById(R.id.shortcut_image);
		mTextView = (TextView) this.findViewById(R.id.shortcut_text);
		mImgDelete = (ImageView) this.findViewById(R.id.image_delete);
	}

	public void setImageDrawable(Drawable drawable) {
		mImgView.setImageDrawable(drawable);
	}

	public void setAppInfo(AppInfo appInfo) {
		mAppInfo = appInfo;
	}

	public AppInfo getAppInfo() {
		return mAppInfo;
	}

	public void setDeleteMode(boolean flag) {
		mIsDeleteMode = flag;
	}

	public boolean isDeleteMode() {
		return mIsDeleteMode;
	}

	/**
	 * A null AppInfo and appFlag 0 both give an empty tile with no background; unknown flags leave
	 * the previous look unchanged.
	 */
	public void refresh() {
		if (mAppInfo == null) {
			this.setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			return;
		}

		switch (mAppInfo.appFlag) {
		case 0:
			this.setBackground(null);
			mImgView.setImageDrawable(null);
			mTextView.setText("");
			mImgDelete.setVisibility(View.INVISIBLE);
			break;
		// Flag 1: icon and label come from app resources looked up by appName; the delete badge
		// shows only in delete mode.
		case 1:
			this.setBackgroundResource(R.drawable.btn_shortcut);
			mImgDelete.setVisibility(View.INVISIBLE);
			mImgView.setImageResource(AppInfoUtil.getAppIconRes(mAppInfo.appName));
			mTextView.setText(AppInfoUtil.getAppName(mContext, mAppInfo.appName));
			
			 if (mIsDeleteMode) {
				mImgDelete.setVisibility(View.VISIBLE);
			} else {
				mImgDelete.setVisibility(View.INVISIBLE);
			}
			break;
		// Flag 2: uses the AppInfo's own icon and name; without an icon it shows the not_found
		// text and no image.
		case 2:
			this.setBackgroundResource(R.drawable.btn_shortcut);

			if (mAppInfo != null) {
				if (mAppInfo.appIcon != null) {
					mImgView.setImageDrawable(mAppInfo.appIcon);
					mTextView.setText(mAppInfo.appName);
				} else {
					mImgView.setImageDrawable(null);
					mTextView.setText(mContext.getResources().getString(R.string.not_found));
				}
			}

			if (mIsDeleteMode) {
				mImgDelete.setVisibility(View.VISIBLE);
			} else {
				mImgDelete.setVisibility(View.INVISIBLE);
			}
			break;
		// Flag 3: the add-app tile, whose delete badge stays hidden even in delete mode.
		case 3:
			this.setBackgroundResource(R.drawable.btn_shortcut);
			mImgView.setImageResource(R.drawable.ic_add_app);
			mImgDelete.setVisibility(View.INVISIBLE);
			mTextView.setText(mContext.getResources().getString(R.string.add_app));
			break;
		default:
			break;
		}
	}
}
