// Stand-in for the Baidu navigation HUD SDK's bitmap helper: Base64 text to bytes to Bitmap.
package com.baidu.navisdk.hudsdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtils {
    public static byte[] decodeBase64Str(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    /** Null for no bytes or bytes that are no image. */
    public static Bitmap bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
