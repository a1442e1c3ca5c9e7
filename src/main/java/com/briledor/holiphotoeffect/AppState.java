package com.briledor.holiphotoeffect;

import android.graphics.Bitmap;

/**
 * Shared state between screens.
 */
public class AppState {

    /** The photo being edited. */
    public static Bitmap currentBitmap;
}
