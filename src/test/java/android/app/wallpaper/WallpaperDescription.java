package android.app.wallpaper;

/** Host fix: Robolectric's wallpaper shadow names this API 36 class, which the SDK 35 jar lacks. */
public final class WallpaperDescription {
}
