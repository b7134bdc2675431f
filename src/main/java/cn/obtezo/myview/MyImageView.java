/*
 * An ImageView. Its XML constructor registers the ViewModel singleton as click listener, and
 * setViewProp picks the drawable level, for example an item of a level-list.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.obtezo.viewmodel.ViewModel;

import com.baidu.android.common.logging.Log;

public class MyImageView extends ImageView {
    public MyImageView(Context ctx){
        super(ctx);
    }
    public MyImageView(Context ctx,AttributeSet attrs){
        super(ctx,attrs);
        this.setOnClickListener(ViewModel.getIns());
    }

    public void setViewProp(int nProp) {
        Log.i("test","set img prop:"+nProp);
        setImageLevel(nProp);
    }
}
