package com.selrodex.movieeffectsphotoeditor.adapter;

import android.content.Context;

/**
 * Colour swatches, each as high as the list.
 */
public class ColorAdapter2 extends ColorAdapter {

    /**
     * The height is used as both sides of each square swatch.
     */
    public ColorAdapter2(String[] colors, Context context, int height) {
        super(colors, context, height);
    }

    public interface OnRecyclerViewItemClickListener extends GalleryAdapter.OnRecyclerViewItemClickListener {
    }
}
