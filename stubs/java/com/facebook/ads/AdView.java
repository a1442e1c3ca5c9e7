// Stand-in for Facebook Audience Network's banner AdView: shows a plain "Ad" banner, no network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setHeight((int) (size.getHeightDp() * context.getResources().getDisplayMetrics().density));
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
    }

    public void loadAd() {
        setText("Ad");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setVisibility(View.VISIBLE);
    }
}
