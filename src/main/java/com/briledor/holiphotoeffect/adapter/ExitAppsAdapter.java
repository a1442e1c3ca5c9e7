/*
 * Lists other apps from a list of MoreAppItem objects, each shown as a thumbnail and a title. Rows
 * are recycled through a holder kept in the view tag. Picasso fetches each thumbnail from its URL
 * and shows a placeholder while it loads. Only a tap on the thumbnail is reported to the listener,
 * as the row position. getItems exposes the same list so a caller can map that position back to
 * its item.
 */
package com.briledor.holiphotoeffect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.data.MoreAppItem;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExitAppsAdapter extends BaseAdapter {

    private List<MoreAppItem> items;
    private Context context;
    private OnItemClickListener listener;

    public ExitAppsAdapter(Context context,ArrayList<MoreAppItem> items){
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the MoreAppItem; use getItems to look up the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ItemHolder{
        public ImageView thumbnail;
        public TextView title;
    }

    public List<MoreAppItem> getItems() {
        return items;
    }

    /**
     * This initializer runs before the constructor body, so the constructor's assignment stands.
     */
    private LayoutInflater inflater = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemHolder holder;

        if(convertView == null){

            convertView = inflater.inflate(R.layout.exit_apps_item, null);

            holder = new ItemHolder();

            holder.thumbnail = convertView.findViewById(R.id.thumbnail);
            holder.title = convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        }
        else{
            holder = (ItemHolder)convertView.getTag();
        }

        MoreAppItem appItem = items.get(position);

        holder.title.setText(appItem.getTitle());

        // Picasso is asked for the image on every bind. A new request aimed at a recycled
        // ImageView replaces the earlier one for that view, so a late image does not land in the
        // wrong row.
        Picasso.get().load(appItem.getThumbnailUrl()).placeholder(R.drawable.noimg_general).into(holder.thumbnail);

        // The title is not clickable. The listener receives null and the bound position.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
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
