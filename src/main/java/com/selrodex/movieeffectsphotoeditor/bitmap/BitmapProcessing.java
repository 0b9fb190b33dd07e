/*
 * Scales a bitmap to an exact width and height with filtering, regardless of its aspect ratio.
 */
package com.selrodex.movieeffectsphotoeditor.bitmap;

import android.graphics.Bitmap;

public class BitmapProcessing {

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
