/*
 * Adds a bitmap to the base properties. restoreProperty sets it on an ImageView once setBitmap has
 * run, even when the bitmap passed was null.
 */
package cn.obtezo.mediaplayer.module.viewdata;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public class ImageData extends  BaseViewData{
    private static final String TAG="ImageData";
    private Bitmap bitmap;
    private Boolean FLAG_BITMAP = false;

    public void setBitmap(Bitmap bitmap) {
        this.FLAG_BITMAP = true;
        this.bitmap = bitmap;
    }
    @Override
    public void restoreProperty(View v){
        super.restoreProperty(v);
        if(v instanceof ImageView&&FLAG_BITMAP){
            ((ImageView) v).setImageBitmap(bitmap);
        }
    }
}
