package com.briledor.holiphotoeffect.listener;

import android.view.View;

/**
 * Click on an adapter item; the view may be null.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
