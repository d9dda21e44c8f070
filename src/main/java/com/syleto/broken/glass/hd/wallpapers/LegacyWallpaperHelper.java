package com.syleto.broken.glass.hd.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** How a wallpaper is set on legacy platforms, answered from the platform version alone. */
public class LegacyWallpaperHelper {

  /** True where the ATTACH_DATA chooser is the way to set a wallpaper: Gingerbread and later. */
  public static boolean useChooser() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
  }

  /** True where the platform's own wallpaper picker stands in for the chooser: before Gingerbread. */
  public static boolean hasFallback() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
  }

  /** Opens the platform's wallpaper picker. */
  public static void showFallback(Activity activity) {
    activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
  }
}
