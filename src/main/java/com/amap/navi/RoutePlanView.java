/*
 * A LinearLayout that the user drags vertically between two positions: scrollY 0, and
 * mBottomBorder, a negative offset that pushes the content down until a strip the height of
 * routeplan_infos remains visible. onMeasure computes that offset, and touch interception starts a
 * drag once the finger passes the paging touch slop. onTouchEvent moves the content within the
 * range, and on release snapToDestination animates through the shared Scroller, which
 * computeScroll steps each frame.
 */
package com.amap.navi;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.obtezo.mazdacarassist.R;

public class RoutePlanView extends LinearLayout {
	final int SCROLL_STATE_NONE = 0;

	final int SCROLL_STATE_UP = 1;

	final int SCROLL_STATE_DOWN = 2;

	int mCurY = 0;

	final int mTopBorder = 0;
	int mBottomBorder = 0;

	float mYMove = 0;
	float mYLastMove = 0;
	float mYDown = 0;

	int mScrollState = SCROLL_STATE_NONE;
	private Scroller mScroller;
	Context mContext;
	// 触发移动事件的最短距离
	private int mTouchSlop;

	public RoutePlanView(Context context) {
		super(context);
		mContext = context;
	}

	public RoutePlanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);

		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View v = this.findViewById(R.id.routeplan_infos);
		if (v != null) {
			// Example: a 1000 px tall view with a 300 px routeplan_infos gives -700; whenever this
			// value changes, the view jumps straight to that lowered position.
			int rightBorder = 0 - (this.getMeasuredHeight() - v.getMeasuredHeight());
			if (rightBorder != mBottomBorder) {
				mBottomBorder = rightBorder;
				scrollTo(0, mBottomBorder);
			}
		}
	}

	public RoutePlanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getStatusBarHeight() {
		int nHeight = 0;
		Resources resources = this.getResources();
		// Looks up the platform's status_bar_height dimension by name and returns 0 when it is not
		// found.
		int nResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (nResourceId > 0) {
			nHeight = resources.getDimensionPixelSize(nResourceId);
		}
		return nHeight;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// In the lowered position, touches on the empty area above the visible strip (y less than
		// |mBottomBorder|) go to the default handling instead of starting a drag.
		if (getScrollY() == mBottomBorder && event.getY() < Math.abs(mBottomBorder)) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = event.getRawY();
			mYLastMove = mYDown;
			break;

		case MotionEvent.ACTION_MOVE:
			mYMove = event.getRawY();
			// Once the finger has moved farther than the slop from where it went down, the gesture
			// is intercepted, and the following events go to onTouchEvent.
			if (Math.abs(mYMove - mYDown) > mTouchSlop) {
				return true;
			}

			mYLastMove = mYMove;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollState = SCROLL_STATE_NONE;
			break;
		}

		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getScrollY() == mBottomBorder && event.getY() < Math.abs(mBottomBorder)) {
			return super.onTouchEvent(event);
		}

		int dy = 0;
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			mCurY = (int) event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			mScrollState = SCROLL_STATE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			mYMove = (int) event.getRawY();
			// A finger moving down gives a negative dy, which lowers scrollY toward mBottomBorder;
			// for example, raw y going from 400 to 430 gives dy -30.
			dy = (int) (mYLastMove - mYMove);

			if (Math.abs(mYMove) - Math.abs(mYLastMove) > 0) {
				mScrollState = SCROLL_STATE_DOWN;
			} else {
				mScrollState = SCROLL_STATE_UP;
			}
			// Clamps the scroll to the range mBottomBorder..0; on overshoot the view is pinned to
			// that end and mYLastMove is not updated.
			if (getScrollY() + dy < mBottomBorder) {
				scrollTo(0, mBottomBorder);
				return true;
			} else if (getScrollY() + dy > 0) {
				scrollTo(0, 0);
				return true;
			}
			scrollBy(0, dy);
			mYLastMove = mYMove;
			break;
		}
		return true;
	}

	/**
	 * The last drag direction picks the target: down goes to mBottomBorder, up goes to 0, and with
	 * no direction the scroll stays where it is. Example: at scrollY -400 after a downward drag
	 * with a border of -700, dy is -300.
	 */
	void snapToDestination() {
		int scrollY = getScrollY();
		int destScrollY = scrollY;
		if (mScrollState == SCROLL_STATE_DOWN) {
			destScrollY = mBottomBorder;
		} else if (mScrollState == SCROLL_STATE_UP) {
			destScrollY = 0;
		}
		int dy = destScrollY - scrollY;
		mScroller.startScroll(0, getScrollY(), 0, dy);
		this.invalidate();
	}

	public void smoothScrollTo(int destX, int destY) {
		// 缓慢滚动到指定位置
		int scrollX = mScroller.getFinalX();
		int delta = destX - scrollX;
		smoothScrollBy(delta, destY - mScroller.getFinalY());
	}

	public void smoothScrollBy(int dx, int dy) {

		// 缓慢滚动到指定位置
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller is still running, this applies its current offset and requests
		// another frame, until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void scroll2Opposite() {
		// Toggles between the two ends: at mBottomBorder it animates up to 0, and from any other
		// position it animates down to mBottomBorder.
		int scrollY = getScrollY();
		int dy = 0;
		if (scrollY == mBottomBorder) {
			dy = 0 - scrollY;
		} else {
			dy = mBottomBorder - scrollY;
		}
		mScroller.startScroll(0, getScrollY(), 0, dy);
		this.invalidate();
	}
}
