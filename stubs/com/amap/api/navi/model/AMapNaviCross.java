// Stand-in for the AMap SDK's junction picture.
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
    private final int picFormat;
    private final Bitmap bitmap;

    public AMapNaviCross(int picFormat, Bitmap bitmap) {
        this.picFormat = picFormat;
        this.bitmap = bitmap;
    }

    public int getPicFormat() { return picFormat; }
    public Bitmap getBitmap() { return bitmap; }
}
