/*
 * Fills the square items with a flat swatch for each colour string. Sizing, click wiring and the
 * listener all come unchanged from GalleryAdapter.
 */
package com.selrodex.movieeffectsphotoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * A swatch of each "#RRGGBB" colour.
 */
public class ColorAdapter extends GalleryAdapter {

    public ColorAdapter(String[] colors, Context context) {
        super(colors, context);
    }

    /**
     * Lets a subclass choose the item side in pixels instead of the 60dp default.
     */
    protected ColorAdapter(String[] colors, Context context, int height) {
        super(colors, context, height);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it can't parse, so every item
     * must be a valid colour.
     */
    @Override
    protected void bindView(View view, String item) {
        ((ImageView) view).setImageDrawable(new ColorDrawable(Color.parseColor(item)));
    }

    public interface OnRecyclerViewItemClickListener extends GalleryAdapter.OnRecyclerViewItemClickListener {
    }
}
