/*
 * Binds a string array to square RecyclerView items. onCreateViewHolder gets a view from
 * createView and sizes it size by size. onBindViewHolder fills it through bindView and attaches a
 * click handler that passes the item's string to the listener set most recently. Subclasses
 * override only createView and bindView and share items, context and size. The click handler reads
 * the listener field at tap time, so setting it before or after binding both work.
 */
package com.selrodex.movieeffectsphotoeditor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodex.movieeffectsphotoeditor.bitmap.BitmapLoader;
import com.selrodex.movieeffectsphotoeditor.other.DisplayUtil;

/**
 * Lists asset thumbnails in square items and hands the tapped item's string to the listener. The
 * other adapters draw their items their own way and keep the rest.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final String[] items;
    protected final Context context;
    /**
     * Side of each square item in pixels. The two-argument constructor makes it 60dp, and it also
     * caps the decoded thumbnail in bindView.
     */
    protected final int size;
    private OnRecyclerViewItemClickListener onItemClickListener;

    public GalleryAdapter(String[] items, Context context) {
        this(items, context, DisplayUtil.dip2px(context, 60));
    }

    protected GalleryAdapter(String[] items, Context context, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    protected View createView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A tenth of the side on each edge: a 160px item gets 16px padding, leaving 128px for the
        // picture.
        int padding = size / 10;
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    protected void bindView(View view, String item) {
        ((ImageView) view).setImageBitmap(BitmapLoader.loadFromAsset(context, new int[]{size, size}, item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = createView();
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        // The subclass is anonymous because RecyclerView.ViewHolder is abstract; it keeps no extra
        // state.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String item = items[position];
        bindView(holder.itemView, item);
        // A new handler is set on every bind, so the captured item always matches the position
        // this recycled view now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, String item);
    }
}
