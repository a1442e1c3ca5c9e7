// Stand-in for the Zomato PhotoFilters library's Filter (native in reality): plain-Java colour adjustment.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * Applies one contrast, brightness, saturation and per-channel gain pass to a new bitmap; the
 * library's Filter instead gets its effects from added sub-filters and has no adjust method.
 */
public class Filter {
    private float contrast = 1f;
    private float saturation = 1f;
    private float rMul = 1f;
    private float gMul = 1f;
    private float bMul = 1f;
    private int brightness;

    /** Configures the filter; a new Filter() is the identity. Returns this. */
    public Filter adjust(float contrast, float saturation, float rMul, float gMul, float bMul, int brightness) {
        this.contrast = contrast;
        this.saturation = saturation;
        this.rMul = rMul;
        this.gMul = gMul;
        this.bMul = bMul;
        this.brightness = brightness;
        return this;
    }

    public Bitmap processFilter(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        for (int i = 0; i < p.length; i++) {
            int c = p[i];
            float r = tone((c >> 16) & 0xff);
            float g = tone((c >> 8) & 0xff);
            float b = tone(c & 0xff);
            float l = 0.299f * r + 0.587f * g + 0.114f * b;
            r = (l + (r - l) * saturation) * rMul;
            g = (l + (g - l) * saturation) * gMul;
            b = (l + (b - l) * saturation) * bMul;
            p[i] = (c & 0xff000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(p, 0, w, 0, 0, w, h);
        return out;
    }

    private float tone(int v) {
        return (v - 128) * contrast + 128 + brightness;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
