/*
 * Adds max and progress to the base properties and applies them to a MySeekBar in restoreProperty.
 * Other view types receive only the base properties.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import cn.obtezo.view.widget.MySeekBar;

public class SeekBarData extends BaseViewData{
    private static final String TAG="SeekBarData";
    private int max =0;
    private int process = 0;
    private Boolean FLAG_max =false;
    private Boolean FLAG_process = false ;

    public  int getMax(){
        return max;
    }
    public int getProcess(){
        return process;
    }
    public void setMax(int max) {
        this.FLAG_max = true;
        this.max = max;
    }
    public void setProcess(int process) {
        this.FLAG_process = true;
        this.process = process;
    }
    @Override
    public void restoreProperty(View v){
        super.restoreProperty(v);
        // Max and progress are written only when they were set. Max goes before progress.
        if(v instanceof MySeekBar){
            MySeekBar seekBar = (MySeekBar)v;
            // If only setProcess was called, for example setProcess(30), the view keeps its own
            // max and only its progress becomes 30.
            if(FLAG_max)
                seekBar.setMax(max);
            if(FLAG_process)
                seekBar.setProgress(process);
        }
    }
}
