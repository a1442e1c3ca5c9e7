/*
 * Collects thumbnail items in a static pending list, then scales each one to the filter button
 * size and filters it into a static ready list, which buildThumbnails returns. Both lists are
 * shared by every caller. buildThumbnails empties neither list, so clear must run between builds
 * or the items are added again.
 */
package com.briledor.holiphotoeffect.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import com.briledor.holiphotoeffect.R;

import java.util.ArrayList;
import java.util.List;

import net.alhazmy13.imagefilter.ImageFilter;

public class FilterRegistry {

    /**
     * Filled by addItem in insertion order, and that order decides whether an item gets its own
     * filter or a filter picked by its one-based index.
     */
    private static List<ThumbnailItem> pendingItems = new ArrayList<>(10);
    /**
     * buildThumbnails returns this list itself, so a later clear also empties the list a caller
     * holds.
     */
    private static List<ThumbnailItem> readyItems = new ArrayList<>(10);

    public static void addItem(ThumbnailItem item) {
        pendingItems.add(item);
    }

    public static List<ThumbnailItem> buildThumbnails(Context mContext){

        int count = 0;
        for (ThumbnailItem item : pendingItems){
            count++;
            // The dimension is read in pixels and truncated to int for both sides, so every
            // thumbnail comes out square.
            float scaleSize = mContext.getResources().getDimension(R.dimen.filter_btn_size);
            item.bitmap = Bitmap.createScaledBitmap(item.bitmap,(int)scaleSize,(int)scaleSize,false);
            // the first six items use their own filter, later ones are filtered by their position
            if(count<=6)
            {
                item.bitmap = item.filter.processFilter(item.bitmap);
                readyItems.add(item);
            }
            else
            {
                // count is one-based here, so the seventh item gets GRAY and the eighth NEON;
                // items past the sixteenth match no case and are only scaled.
                item.bitmap = applyFilter(count,item.bitmap);
                readyItems.add(item);
            }
        }
        return readyItems;
    }

    public static void clear(){
        pendingItems.clear();
        readyItems.clear();
    }

    /**
     * Maps an index from 7 to 16 onto a library filter; any other value returns the input bitmap
     * unchanged.
     */
    public static Bitmap applyFilter(int type ,Bitmap mBitmap)
    {
        switch (type) {
            case 7: mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.GRAY); break;
            case 8: mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.NEON); break;
            case 9: mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.TV); break;
            case 10 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.BLOCK); break;
            case 11 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.SHARPEN); break;
            case 12 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.LIGHT); break;
            case 13 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.LOMO); break;
            case 14 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.SOFT_GLOW); break;
            case 15 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.SKETCH); break;
            case 16 :mBitmap = ImageFilter.applyFilter(mBitmap, ImageFilter.Filter.GOTHAM); break;
        }

        return mBitmap;
    }
}
