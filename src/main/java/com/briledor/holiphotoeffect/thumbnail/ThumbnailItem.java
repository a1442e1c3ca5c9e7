/*
 * Holds one thumbnail's bitmap, label and filter; the registry replaces the bitmap with its scaled
 * and filtered version.
 */
package com.briledor.holiphotoeffect.thumbnail;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public Bitmap bitmap;
    public String label;
    public Filter filter = new Filter();

    public ThumbnailItem(Bitmap mBitmap,String filterName,Filter filter) {
        this.bitmap = mBitmap;
        this.label = filterName;
        this.filter = filter;
    }
}
