/*
 * Shows the registry's thumbnails in a RecyclerView, each bitmap with its label, and highlights
 * the last tapped one. A tap clears the previous highlight, records the new view and position,
 * then reports either the item's filter or its position to the listener. Binding and click
 * handling share the highlighted view and position.
 */
package com.briledor.holiphotoeffect.thumbnail;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.holiphotoeffect.R;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<ThumbnailItem> items;

    private FilterSelectListener listener;

    /**
     * The image view painted with the select colour, kept so the next tap can clear it directly.
     */
    private View selectedView;

    /** The position of the last tapped image, so a rebound view shows the highlight of its own item. */
    private int selectedPosition = -1;

    public ThumbnailsAdapter(List<ThumbnailItem> items, FilterSelectListener listener) {
        Log.v("THUMBNAILS_ADAPTER","Thumbnails Adapter has "+items.size()+" items");
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        Log.v("THUMBNAILS_ADAPTER","On Create View Holder Called");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filters_thum,parent,false);
        return new ThumbnailViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        final ThumbnailItem item = items.get(position);

        final ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;

        viewHolder.image.setImageBitmap(item.bitmap);
        // Every bind sets the background again, because a recycled holder may still show the
        // highlight of another position.
        viewHolder.image.setBackgroundResource(position == selectedPosition ? R.color.select_color : R.color.transparent);
        // Rebinding the selected position points selectedView at the new holder, so a later tap
        // clears the view actually on screen.
        if (position == selectedPosition) selectedView = viewHolder.image;

        viewHolder.description.setVisibility(View.VISIBLE);
        viewHolder.description.setText(item.label);

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(selectedView != null)
                        selectedView.setBackgroundResource(R.color.transparent);

                    selectedView = viewHolder.image;
                    // position is the zero-based index captured at bind time, so 5 is the sixth
                    // item, matching the registry's count of 6.
                    selectedPosition = position;
                    selectedView.setBackgroundResource(R.color.select_color);

                    // the first six entries carry their own filter, the rest are applied by position
                    if(position <= 5)
                        ThumbnailsAdapter.this.listener.onFilterSelected(item.filter);
                    else
                        ThumbnailsAdapter.this.listener.onPositionSelected(position);


            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the image and label views of one inflated filters_thum row, looked up once when the
     * holder is created.
     */
    private class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView description;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.imgEffect);
            this.description = itemView.findViewById(R.id.imgDesc);
        }
    }
}
