package com.selrodex.movieeffectsphotoeditor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images so that they fit within maxSize {width, height}: large images are sampled down by
 * a power of two, small ones are left as they are. Returns null when the image can't be decoded.
 */
public class BitmapLoader {

    public static Bitmap load(Context context, int[] maxSize, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A missing file also ends here, since the bounds pass then leaves no positive size.
        if (!setSampleSize(options, maxSize)) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap loadFromAsset(Context context, int[] maxSize, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Opened twice, because the bounds pass has used up the first stream.
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (!setSampleSize(options, maxSize)) {
                return null;
            }
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            // A missing asset gives null, just like an undecodable one.
            return null;
        }
    }

    /**
     * Picks the smallest power of two that brings both sides within maxSize, and turns the bounds
     * pass into a decoding pass. False when the bounds pass found no image.
     */
    private static boolean setSampleSize(BitmapFactory.Options options, int[] maxSize) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        int sample = 1;
        // Sides round up after sampling. 1600 by 1200 within 1440 by 1440 takes 2, giving 800 by
        // 600; 1441 wide also takes 2, since it rounds up to 721. Both maxSize sides must be at
        // least 1, or no sample passes.
        while ((options.outWidth + sample - 1) / sample > maxSize[0] || (options.outHeight + sample - 1) / sample > maxSize[1]) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        // Switched here so the caller's second decode reads pixels.
        options.inJustDecodeBounds = false;
        return true;
    }
}
