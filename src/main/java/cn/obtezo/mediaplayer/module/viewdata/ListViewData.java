/*
 * Holds a list alongside the base properties. restoreProperty writes only the base properties, so
 * the list reaches callers only through getArray.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.view.View;

import java.util.ArrayList;

public class ListViewData extends BaseViewData {
    private static final String TAG="ListViewData";
    private ArrayList<?> arrayList;

    public ArrayList<?> getArray(){
        return arrayList;
    }
    public void setArrayList(ArrayList<?> arrayList) {
        this.arrayList = arrayList;
    }
    @Override
    public void restoreProperty(View v){
        super.restoreProperty(v);
    }
}
