package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose setViewText and setViewTextColor pass straight to setText and setTextColor.
 */
public class MyTextView  extends TextView {
    public MyTextView(Context ctx){
        super(ctx);
    }
    public MyTextView(Context ctx,AttributeSet attrs){
        super(ctx,attrs);
    }
    public void setViewText(String text) {
        setText(text);
    }
    public void setViewTextColor(int color) {
    	setTextColor(color);
    }
}
