/*
 * Shows images bundled in the app's assets. Each row inflates a square image layout, decodes the
 * file at folder/name through the AssetManager, and reports taps to an OnItemClickListener by row
 * position. The caller supplies the folder, the file names and the listener. The click handler
 * reads the listener field only when a tap happens, so setListener may be called before or after
 * rows are bound.
 */
package com.briledor.holiphotoeffect.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {

    private String folder;
    private ArrayList<String> fileNames;
    private AssetManager assets;
    private OnItemClickListener listener;

    public AssetImageAdapter(Context context, String folder, ArrayList<String> fileNames){
        this.folder = folder;
        this.fileNames = fileNames;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assets = context.getAssets();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the file name, so callers must index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ImageHolder{
        public ImageView image;
    }

    /**
     * Field initializers run before the constructor body, so this null does not undo the
     * constructor's assignment.
     */
    private LayoutInflater inflater = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageHolder holder;

        // Recycled rows reuse the holder stored in the view tag, which avoids repeating the
        // findViewById lookup.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.square_imageview, null);
            holder = new ImageHolder();
            holder.image = convertView.findViewById(R.id.frameimage);
            convertView.setTag(holder);
        }
        else{
            holder = (ImageHolder)convertView.getTag();
        }

        if(fileNames.size() > 0){

            try {

                // The bitmap is decoded synchronously on every getView call, including for
                // recycled rows. If opening fails, the exception is logged and a recycled row
                // keeps the bitmap it showed before.
                InputStream input = assets.open(folder + "/" + fileNames.get(position));
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                holder.image.setImageBitmap(bitmap);

            } catch (IOException ex) {
                Log.e("IO Error ",ex.getMessage());
            }
        }

        // A fresh listener is set on each bind so the captured position matches the row now shown.
        // The first argument passed is always null.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(null, position);
                }
            }
        });

        return convertView;
    }
}
