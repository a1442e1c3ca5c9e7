/*
 * Callbacks for a tapped thumbnail, reporting either its filter or its position.
 */
package com.briledor.holiphotoeffect.thumbnail;

import com.zomato.photofilters.imageprocessors.Filter;

public interface FilterSelectListener {
    void onFilterSelected(Filter filter);
    void onPositionSelected(int filterPosition);
}
