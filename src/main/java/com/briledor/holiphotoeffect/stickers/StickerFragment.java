package com.briledor.holiphotoeffect.stickers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.briledor.holiphotoeffect.R;
import com.briledor.holiphotoeffect.adapter.AssetImageAdapter;
import com.briledor.holiphotoeffect.listener.OnItemClickListener;

import java.util.ArrayList;

/**
 * One sticker tab: a grid of the images in one asset folder. Tapping one returns it to the
 * caller as the "sname" (folder) and "sticker" (file name) extras.
 */
public class StickerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker, container, false);

        final String folder = getArguments().getString("stickerName");
        final ArrayList<String> names = getArguments().getStringArrayList("array");

        AssetImageAdapter adapter = new AssetImageAdapter(getActivity(), folder, names);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, new Intent()
                        .putExtra("sname", folder)
                        .putExtra("sticker", names.get(position)));
                activity.finish();
            }
        });

        GridView grid = view.findViewById(R.id.sticker_grid);
        grid.setAdapter(adapter);
        return view;
    }
}
