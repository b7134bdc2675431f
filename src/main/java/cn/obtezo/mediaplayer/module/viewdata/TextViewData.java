/*
 * Adds a state, a string and an int text to the base properties. In restoreProperty it writes at
 * most one of them, chosen by the view's type.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;
import android.widget.TextView;

import cn.obtezo.view.widget.MyTextView;
import cn.obtezo.view.widget.StateTextView;
import cn.obtezo.view.widget.TimeTextView;

public class TextViewData extends BaseViewData {
    private static final String TAG="TextViewData";
    private int state =-1;
    private String text ="";
    private int text_int =-1;
    private Boolean FLAG_state =false;
    private Boolean FLAG_text =false;
    private Boolean FLAG_text_int =false;

    public int getText_int(){
        return text_int;
    }
    public void setText_int(int text_int) {
        this.text_int = text_int;
    }

    public int getState(){
        return state;
    }
    public String getText() {
        return text;
    }

    public void setText(String text) {
        // A null text is ignored, so the text and its flag keep their previous values, and getText
        // never returns null.
        if(text!=null) {
            this.FLAG_text = true;
            this.text = text;
        }
    }
    public void setState(int state) {
        this.FLAG_state = true;
        this.state = state;
    }
    public void setIntText(int text_int){
        this.FLAG_text_int=true;
        this.text_int = text_int;
    }


    @Override
    public void restoreProperty(View v){
        super.restoreProperty(v);
        // Only the first branch whose type matches and whose flag is set runs. A StateTextView
        // with no state set can still get text from a later branch if it is also one of those
        // types.
        if(v instanceof  StateTextView&&FLAG_state){
                ((StateTextView) v).setState(state);
        }else if(v instanceof TimeTextView&&FLAG_text_int){
                ((TimeTextView) v).setTimeText(text_int);
        }else if(v instanceof MyTextView&&FLAG_text){
            ((MyTextView) v).setReplaceableText(text);
        }else if(v instanceof TextView&&FLAG_text){
            ((TextView) v).setText(text);
        }
    }
}
