// Stand-in for the alhazmy13 ImageFilter library (native in reality): plain-Java pixel filters.
package net.alhazmy13.imagefilter;

import android.graphics.Bitmap;

/**
 * Recolours a new bitmap pixel by pixel for the chosen filter, using per-pixel arithmetic, 3x3
 * convolutions and Sobel edges on a grayscale copy; the library does this work natively.
 */
public class ImageFilter {
    /**
     * Lists only some of the library's filters; the library's enum also has others, such as
     * RELIEF, OIL, INVERT and HDR.
     */
    public enum Filter { GRAY, NEON, TV, BLOCK, SHARPEN, LIGHT, LOMO, SOFT_GLOW, SKETCH, GOTHAM }

    /**
     * Takes no options argument, unlike the library's applyFilter, which accepts extra varargs
     * options for the filters that use them.
     */
    public static Bitmap applyFilter(Bitmap src, Filter filter) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] p = new int[w * h];
        src.getPixels(p, 0, w, 0, 0, w, h);
        int[] o = new int[p.length];
        int[] gray = new int[p.length];
        for (int i = 0; i < p.length; i++) {
            gray[i] = lum(p[i]);
        }
        int[] blur = filter == Filter.SOFT_GLOW ? conv(conv(p, w, h, new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1}, 9), w, h,
                new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1}, 9) : null;
        int[] sharp = filter == Filter.SHARPEN ? conv(p, w, h, new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 1) : null;
        float cx = w / 2f;
        float cy = h / 2f;
        float maxD = (float) Math.sqrt(cx * cx + cy * cy) + 1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = p[i];
                int a = c >>> 24;
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                int l = gray[i];
                float d = (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy)) / maxD;
                switch (filter) {
                    case GRAY:
                        o[i] = argb(a, l, l, l);
                        break;
                    case NEON: {
                        int m = sobel(gray, w, h, x, y);
                        o[i] = argb(a, m * (r + 80) / 128, m * (g + 80) / 128, m * (b + 80) / 128);
                        break;
                    }
                    case TV: {
                        float k = y % 2 == 1 ? 0.45f : 1f;
                        o[i] = argb(a, r * 0.85f * k, g * 1.1f * k, b * 0.95f * k);
                        break;
                    }
                    case BLOCK:
                        o[i] = argb(a, r / 64 * 85, g / 64 * 85, b / 64 * 85);
                        break;
                    case SHARPEN:
                        o[i] = sharp[i];
                        break;
                    case LIGHT: {
                        float k = 0.15f + 0.65f * Math.max(0f, 1f - d * 1.6f);
                        o[i] = argb(a, r + (255 - r) * k, g + (255 - g) * k, b + (255 - b) * k);
                        break;
                    }
                    case LOMO: {
                        float k = 1f - 0.9f * d * d * 1.5f;
                        o[i] = argb(a, con(r, 1.35f) * k, con(g, 1.35f) * k, con(b, 1.35f) * k);
                        break;
                    }
                    case SOFT_GLOW: {
                        int q = blur[i];
                        o[i] = argb(a, glow(r, (q >> 16) & 0xff), glow(g, (q >> 8) & 0xff), glow(b, q & 0xff));
                        break;
                    }
                    case SKETCH: {
                        int v = 255 - sobel(gray, w, h, x, y) * 3 / 2;
                        v = Math.max(v, 0) * 9 / 10 + l / 10;
                        o[i] = argb(a, v, v, v);
                        break;
                    }
                    default: {
                        float s = 0.3f;
                        o[i] = argb(a, con(l + (r - l) * s, 1.4f) * 0.85f, con(l + (g - l) * s, 1.4f),
                                con(l + (b - l) * s, 1.4f) * 1.2f + 10);
                        break;
                    }
                }
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(o, 0, w, 0, 0, w, h);
        return out;
    }

    private static int lum(int c) {
        return (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
    }

    private static float con(float v, float k) {
        return (v - 128) * k + 128;
    }

    private static float glow(int v, int blurred) {
        float gl = Math.min(255f, blurred * 1.3f);
        return (v + 255 - (255 - v) * (255 - gl) / 255f) / 2f;
    }

    private static int argb(int a, float r, float g, float b) {
        return (a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    private static int at(int[] p, int w, int h, int x, int y) {
        return p[Math.min(h - 1, Math.max(0, y)) * w + Math.min(w - 1, Math.max(0, x))];
    }

    /** Sobel edge magnitude (0..255) on a grayscale array. */
    private static int sobel(int[] g, int w, int h, int x, int y) {
        int gx = at(g, w, h, x + 1, y - 1) + 2 * at(g, w, h, x + 1, y) + at(g, w, h, x + 1, y + 1)
                - at(g, w, h, x - 1, y - 1) - 2 * at(g, w, h, x - 1, y) - at(g, w, h, x - 1, y + 1);
        int gy = at(g, w, h, x - 1, y + 1) + 2 * at(g, w, h, x, y + 1) + at(g, w, h, x + 1, y + 1)
                - at(g, w, h, x - 1, y - 1) - 2 * at(g, w, h, x, y - 1) - at(g, w, h, x + 1, y - 1);
        return Math.min(255, (Math.abs(gx) + Math.abs(gy)) / 2);
    }

    /** 3x3 convolution per colour channel, alpha kept, edges clamped. */
    private static int[] conv(int[] p, int w, int h, int[] k, int div) {
        int[] o = new int[p.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int j = 0; j < 9; j++) {
                    int c = at(p, w, h, x + j % 3 - 1, y + j / 3 - 1);
                    r += k[j] * ((c >> 16) & 0xff);
                    g += k[j] * ((c >> 8) & 0xff);
                    b += k[j] * (c & 0xff);
                }
                o[y * w + x] = argb(p[y * w + x] >>> 24, r / div, g / div, b / div);
            }
        }
        return o;
    }
}
