/*
 * A TextView used as a button. Its XML constructor registers the ViewModel click listener,
 * setBgImage picks the background's drawable level, and setButtonState colors the text
 * vk_color_key_important for 1 and white otherwise.
 */
package cn.obtezo.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.obtezo.mediaplayer.R;
import cn.obtezo.viewmodel.ViewModel;

public class MyTextButton extends TextView {

	public MyTextButton(Context ctx,AttributeSet attr){
		super(ctx,attr);
        setOnClickListener(ViewModel.getIns());
	}

	public MyTextButton(Context context) {
		super(context);
	}

    int level = -1;
	public void setMyViewText(String input){
	    setText(input);
	}

	public void setBgImage(int input) {
	    level = input;
        // Needs a background drawable; the level picks its item, and the level field keeps the
        // last value.
        this.getBackground().setLevel(input);
    }

    public void setButtonState(int input) {
        int nColor = getResources().getColor(R.color.white);

        if(1==input) {
            nColor = getResources().getColor(R.color.vk_color_key_important);
        }

        setTextColor(nColor);
    }
}
