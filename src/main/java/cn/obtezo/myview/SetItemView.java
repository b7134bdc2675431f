/*
 * A FrameLayout whose content is the shortcut_view layout, inflated directly into itself when the
 * view is built from XML.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.obtezo.mazdacarassist.R;

public class SetItemView extends FrameLayout{

	public SetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.shortcut_view,this,true);
		
	}

	

}
