/*
 * A ListView that refuses a downward drag while the list is already at its very top. It returns
 * false from onTouchEvent instead of passing the move to the list.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.common.logging.Log;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Y of the previous move event, in pixels; -1 means no move seen yet.
	 */
	int mLastY = -1;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(MotionEvent.ACTION_MOVE==ev.getAction()){
			Log.i("list", "new Y："+ev.getY()
			        +"old Y:"+mLastY+" ::"+ev.getAction());
			// The first move only records its Y and is handled normally.
			if(-1==mLastY){
				mLastY  = (int) ev.getY();
				return super.onTouchEvent(ev);
			}
			int newY = (int) ev.getY();
			// Example: last Y 200, new Y 230 (finger moving down), first item at position 0 with
			// top 0, so the event is left unconsumed.
			if(newY>mLastY){
				mLastY = newY;
				if(0==getFirstVisiblePosition()){
					View subView = getChildAt(0);
					if(null!=subView){
						if(0==subView.getTop()){
							return false;
						}
					}	
				}
			}
			mLastY = newY;
		}
			
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
