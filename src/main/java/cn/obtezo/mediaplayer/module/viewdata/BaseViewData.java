/*
 * Records view properties that a caller wants applied later, then replays them onto a View with
 * restoreProperty. Each property has a value field and a FLAG field. A setter stores the value and
 * raises the flag, and restoreProperty writes only the flagged properties, so the defaults never
 * overwrite what the view already shows. Subclasses call super.restoreProperty first and then
 * write their own flagged properties.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.util.Log;
import android.view.View;

public class BaseViewData {
    private static final String TAG="BaseViewData";
    private int Visibility = View.VISIBLE;
    private Boolean FLAG_Visibility = false;
    private Boolean clickable = true;
    private Boolean FLAG_clickable = false;
    private Boolean selected = false;
    private Boolean FLAG_selected = false;
    private Boolean enabled = true;
    private Boolean FLAG_enabled = false;

    public Boolean getClickable(){
        return clickable;
    }
    public void setClickable(Boolean clickable) {
        this.FLAG_clickable = true;
        this.clickable = clickable;
    }


    public Boolean getSelected(){
        return selected;
    }
    public void setSelected(Boolean selected) {
        this.FLAG_selected = true;
        this.selected = selected;
    }

    public Boolean getEnabled(){
        return enabled;
    }
    public void setEnabled(Boolean enabled) {
        this.FLAG_enabled = true;
        this.enabled = enabled;
    }

    public int getVisibility(){
        return Visibility;
    }
    public void setVisibility( int visibility) {
        // Only VISIBLE, INVISIBLE and GONE are accepted. Any other int, for example 5, is logged
        // and dropped, and both the stored value and its flag stay unchanged.
        if(visibility!=View.VISIBLE&&visibility!=View.INVISIBLE&&visibility!=View.GONE) {
            Log.d(TAG, "[setVisibility]  param visibility wrong");
            return ;
        }
        this.FLAG_Visibility= true;
        Visibility = visibility;
    }

    public void restoreProperty(View v){
        if(FLAG_Visibility){
            v.setVisibility(Visibility);
        }
        if(FLAG_clickable){
            v.setClickable(clickable);
        }
        if(FLAG_selected){
            v.setSelected(selected);
        }
        if(FLAG_enabled){
            v.setEnabled(enabled);
        }
    }
}
