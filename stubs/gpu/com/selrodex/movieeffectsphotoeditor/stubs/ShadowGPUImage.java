/*
 * Stand-in for the device's GPU, which GPUImage renders on and Robolectric does not have: a
 * Robolectric shadow of GPUImage, registered in src/test/resources/robolectric.properties. The
 * library's own code runs for all else. See README.md.
 */
package com.selrodex.movieeffectsphotoeditor.stubs;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    /**
     * Reports OpenGL ES 2.0 as present, so that GPUImageView can be built.
     */
    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /**
     * No frame is ever rendered, so none can be read back.
     */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        // The library returns the filtered bitmap instead.
        throw new IllegalStateException("There is no GPU to read a rendered frame from");
    }
}
