// Stand-in for an unknown obfuscated helper used as a RecyclerView scroll listener (stores a page number).
package com.b.a.b;

import android.support.v7.widget.RecyclerView;

public class a_2 extends RecyclerView.OnScrollListener {
    private int page;

    public void a(int page) {
        this.page = page;
    }
}
