/*
 * Manages a floating button added directly to the WindowManager as a phone-type overlay window. It
 * sits on the left edge in landscape or the top edge in portrait, and dragging slides it along
 * that edge only. The position along the edge is remembered in mCurrentX or mCurrentY, where -960
 * means it was never dragged, so the button is centred. A press released without a recognised drag
 * launches MainActivity in a new task. isShown and mFloatView together track whether the view is
 * attached: show and createFloatMenu add it, and hide and removeView take it off.
 */
package cn.obtezo.carassist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.obtezo.mazdacarassist.R;

public class FloatMenu {

	private WindowManager mWindowManager;
	private View mFloatView = null;
	public static String tag = "FloatMenu";

	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * -960 marks "not yet dragged"; landscape uses only the Y value and portrait only the X value.
	 */
	private int mCurrentX = -960;
	private int mCurrentY = -960;
	/**
	 * A fixed 60 px size, not measured from the view, used to centre the button and to centre it
	 * under the finger while dragging.
	 */
	private int mFloatViewWidth = 60;
	private int mFloatViewHeight = 60;
	int screenWidth = 1024;
	int screenHeight = 960;
	boolean isShown = false;
	OnFloatMenuClickListener onClickListener = null;

	/**
	 * Selects the drag axis in updateFloatView; it changes only through onOrientationChanged.
	 */
	private int orientation = Configuration.ORIENTATION_LANDSCAPE;

	Context context;

	public FloatMenu(Context appContext) {
		context = appContext;
		mWindowManager = (WindowManager) appContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void setOnFloatMenuClickListener(
			OnFloatMenuClickListener clickListener) {
		onClickListener = clickListener;
	}

	ImageView mImg;

	@SuppressWarnings("deprecation")
	private void createFloatMenu() {
		// Does nothing when a view is already attached, so repeated calls never add a second
		// window.
		if (mFloatView != null)
			return;
		LayoutInflater inflater = LayoutInflater.from(context);
		// 获取浮动窗口视图所在布局
		mFloatView = inflater.inflate(R.layout.float_menu, null);
		mImg = (ImageView) mFloatView.findViewById(R.id.float_menu_image);

		mLayoutParams = new WindowManager.LayoutParams();
		// The phone-type window floats above other apps. NOT_FOCUSABLE keeps key input going to
		// the window behind, and NOT_TOUCH_MODAL lets touches outside the button pass through.
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mLayoutParams.format = PixelFormat.RGBA_8888;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		DisplayMetrics metric = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		Log.d(tag, "screen width:" + screenWidth + "height:" + screenHeight);

		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		// Here the edge is chosen from the measured screen shape, not from the orientation field.
		// For example, with a height of 600 an undragged button gets y = 600/2 - 60/2 = 270.
		if (screenWidth >= screenHeight) {
			mLayoutParams.x = 0;
			if (mCurrentY == -960)
				mLayoutParams.y = screenHeight / 2 - mFloatViewHeight / 2;
			else
				mLayoutParams.y = mCurrentY;
		} else {
			// Portrait centring works the same way along X: a width of 720 gives x = 360 - 30 =
			// 330.
			if (mCurrentX == -960)
				mLayoutParams.x = screenWidth / 2 - mFloatViewWidth / 2;
			else
				mLayoutParams.x = mCurrentX;
			mLayoutParams.y = 0;
		}
		mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowManager.addView(mFloatView, mLayoutParams);
		isShown  = true;
		// The touch listener is attached after addView; the listener's constructor ignores its
		// context argument.
		mFloatView.setOnTouchListener(new OnFloatViewTouchListener(
				ObtezoApplication.getInstance()));
	}

	/**
	 * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
	 * RESET_TASK_IF_NEEDED with the launcher category brings up the app's main task the way a
	 * launcher icon would.
	 */
	private void onClick() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ComponentName cn = new ComponentName(context.getPackageName(),
				MainActivity.class.getName());
		intent.setComponent(cn);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ObtezoApplication.getInstance().startActivity(intent);
	}

	/**
	 * Unlike hide, this clears isShown even when no view is attached.
	 */
	public void removeView() {
		if (mFloatView != null) {
			mWindowManager.removeView(mFloatView);
			mFloatView = null;
		}
		isShown = false;
	}

	private class OnFloatViewTouchListener implements View.OnTouchListener {
		public OnFloatViewTouchListener(Context context) {

		}

		/**
		 * Set to true 200 ms after the first move; releasing before then counts as a tap.
		 */
		boolean isMoving = false;
		Handler handler = new Handler();
		Runnable pressRunnable = new Runnable() {

			@Override
			public void run() {
				isMoving = true;
			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.d(tag, "floatView event down");
				isMoving = false;
				mImg.setImageResource(R.drawable.float_menu_d);
				break;
			case MotionEvent.ACTION_MOVE:
				// Every move repositions the button at once. While isMoving is false, each move
				// posts another runnable, and removeCallbacks on up cancels all of them, so a drag
				// shorter than 200 ms still counts as a tap.
				updateFloatView(event.getRawX(), event.getRawY());
				if (!isMoving)
					handler.postDelayed(pressRunnable, 200);
				break;
			case MotionEvent.ACTION_UP:
				Log.d(tag, "floatView event up");
				mImg.setImageResource(R.drawable.float_menu_u);
				handler.removeCallbacks(pressRunnable);
				if (!isMoving) {
					Log.d(tag, "floatView onclicked");
					onClick();
				}
				break;
			default:
				break;
			}
			// Always consumes the event so the overlay keeps receiving the whole gesture.
			return true;
		}
	}

	/**
	 * Uses raw screen coordinates and centres the 60 px button on the finger along the free axis,
	 * e.g. rawY 300 gives y 270. It stores the result so the next create or orientation change
	 * restores it. If the orientation is neither value, the layout is re-applied with unchanged
	 * parameters.
	 */
	private void updateFloatView(float x, float y) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLayoutParams.x = 0;
			mCurrentY = mLayoutParams.y = (int) y - mFloatViewHeight / 2;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mCurrentX = mLayoutParams.x = (int) x - mFloatViewWidth / 2;
			mLayoutParams.y = 0;
		}

		mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
	}

	public void show() {
		if(isShown)
			return;
		createFloatMenu();
	}

	public void hide() {
		if (mFloatView != null && isShown == true ) {
			mWindowManager.removeView(mFloatView);
			isShown = false;
			mFloatView = null;			
		}
	}

	public boolean isShown() {
		return isShown;
	}

	public static interface OnFloatMenuClickListener {
		public void onFloatMenuClick(View v, int x, int y);
	}

	/**
	 * The orientation is recorded even while hidden so the next drag uses the right axis; the
	 * window is repositioned only when it is shown.
	 */
	public void onOrientationChanged(int toOrientation) {
		orientation = toOrientation;
		if (!isShown)
			return;
		DisplayMetrics metric = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		if (toOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLayoutParams.x = 0;
			if (mCurrentY == -960)
				mLayoutParams.y = screenHeight / 2 - mFloatViewHeight / 2;
			else
				mLayoutParams.y = mCurrentY;
		} else if (toOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mCurrentX == -960)
				mLayoutParams.x = screenWidth / 2 - mFloatViewWidth / 2;
			else
				mLayoutParams.x = mCurrentX;
			mLayoutParams.y = 0;
		}
		mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
	}
}
