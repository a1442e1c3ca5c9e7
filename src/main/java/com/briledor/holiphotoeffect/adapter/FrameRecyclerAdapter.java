/*
 * Feeds a RecyclerView with frame images loaded from a list of URLs. The overridden callbacks
 * delegate to the typed helpers createFrameHolder and bindFrame. These inflate the frame layout,
 * load each URL with Picasso behind a placeholder, and report taps on the image to an
 * OnItemClickListener by position.
 */
package com.briledor.holiphotoeffect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FrameRecyclerAdapter extends RecyclerView.Adapter {

    private ArrayList<String> frameUrls;
    private Context context;

    private OnItemClickListener listener;

    public FrameRecyclerAdapter(Context context, ArrayList<String> frameUrls) {
        this.frameUrls = frameUrls;
        this.context = context;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFrameHolder is the only holder factory and there is a
        // single view type.
        bindFrame((FrameViewHolder) holder, position);
    }

    public FrameViewHolder createFrameHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attach set to false gives the item the parent's layout params
        // without adding it, since RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.frameview, parent, false);

        return new FrameViewHolder(view);
    }

    public void bindFrame(FrameViewHolder holder, final int position) {

        Picasso.get().load(frameUrls.get(position)).placeholder(R.drawable.noimg_frame).into(holder.frameImage);

        // The position is captured at bind time, but the listener field is read at tap time, so it
        // may be set after binding.
        holder.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(null, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return frameUrls.size();
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView frameImage;

        FrameViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.frameimage);
        }
    }
}
