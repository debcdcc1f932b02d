package android.app.wallpaper;

/** An API 36 class that Robolectric 4.18.1's wallpaper shadow names and android-all 15 lacks. */
public final class WallpaperDescription {
}
