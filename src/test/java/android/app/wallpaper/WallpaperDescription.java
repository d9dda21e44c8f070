// Test host only: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a
// method signature, and WallpaperManager can't load on the Android 15 (SDK 35) runtime without it.
// Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
