package com.selrodex.movieeffectsphotoeditor.adapter;

import android.content.Context;

/**
 * Effect thumbnails from assets, each as high as the list.
 */
public class EffectAdapter extends GalleryAdapter {

    /**
     * The height is both sides of each square item and the bound thumbnails are decoded within.
     */
    public EffectAdapter(String[] items, Context context, int height) {
        super(items, context, height);
    }

    public interface OnRecyclerViewItemClickListener extends GalleryAdapter.OnRecyclerViewItemClickListener {
    }
}
