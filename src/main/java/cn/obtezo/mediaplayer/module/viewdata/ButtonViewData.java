/*
 * Extends the base replay with button-specific state: a speed image for RepeatingButton, and an
 * int or boolean state for TristateButton. Each is written only once its setter has run.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import cn.obtezo.view.widget.RepeatingButton;
import cn.obtezo.view.widget.TristateButton;

public class ButtonViewData extends BaseViewData {
    private static final String TAG="ButtonViewData";
    private int intState = -1;
    private Boolean FLAG_intState = false;
    private int image_res = 0;
    private Boolean FLAG_image_res = false;
    private Boolean boolState = false;
    private Boolean FLAG_boolState = false;

    public int getIntState(){
        return intState;
    }
    public void setIntState(int state) {
        this.FLAG_intState = true;
        this.intState = state;
    }

    public Boolean getBoolState(){
        return boolState;
    }
    public void setBoolState(Boolean state) {
        this.FLAG_boolState = true;
        this.boolState = state;
    }

    public int getImage_res(){
        return image_res;
    }
    public void setImage_res(int image_res) {
        FLAG_image_res =true;
        this.image_res = image_res;
    }

    @Override
    public void restoreProperty(View v){
        super.restoreProperty(v);
        // A RepeatingButton with no marked image falls through to the TristateButton check. For a
        // TristateButton where both states are marked, the int state is set first and the boolean
        // state last.
        if(v instanceof RepeatingButton&&FLAG_image_res){
            ((RepeatingButton) v).setSpeedImage(image_res);
        }else if(v instanceof TristateButton){
            if(FLAG_intState){
                ((TristateButton) v).setState(intState);
            }
            if(FLAG_boolState){
                ((TristateButton) v).setState(boolState);
            }
        }
    }
}
