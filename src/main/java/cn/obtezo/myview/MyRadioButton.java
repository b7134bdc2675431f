/*
 * A RadioButton. Its XML constructor makes the ViewModel singleton its click listener; setViewProp
 * checks it only for 1 and unchecks it for anything else.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.obtezo.viewmodel.ViewModel;

public class MyRadioButton extends RadioButton {

    public MyRadioButton(Context ctx){
        super(ctx);
    }

    public MyRadioButton(Context ctx,AttributeSet attr){
        super(ctx,attr);
        this.setOnClickListener(ViewModel.getIns());
    }

    public void setViewProp(int nProp) {
        setChecked((1==nProp));
    }

}
