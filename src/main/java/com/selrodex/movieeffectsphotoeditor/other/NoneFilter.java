package com.selrodex.movieeffectsphotoeditor.other;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws the image as it is: GPUImageFilter's own shaders pass every pixel through unchanged.
 */
public class NoneFilter extends GPUImageFilter {
}
