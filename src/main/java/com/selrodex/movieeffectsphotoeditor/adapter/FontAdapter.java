/*
 * Shows the same white, centred sample word in each square item, set in the font loaded from the
 * item's asset path when the item is bound.
 */
package com.selrodex.movieeffectsphotoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A sample word in each font, the items being the fonts' asset paths.
 */
public class FontAdapter extends GalleryAdapter {

    public FontAdapter(String[] fonts, Context context) {
        super(fonts, context);
    }

    /**
     * The view is a TextView here, not an ImageView, so bindView is overridden to match and the
     * base cast never runs.
     */
    @Override
    protected View createView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setText("Abc");
        return textView;
    }

    /**
     * createFromAsset reads the font file again each time an item is bound, including when a
     * recycled item scrolls back into view.
     */
    @Override
    protected void bindView(View view, String item) {
        ((TextView) view).setTypeface(Typeface.createFromAsset(context.getAssets(), item));
    }

    public interface OnRecyclerViewItemClickListener extends GalleryAdapter.OnRecyclerViewItemClickListener {
    }
}
