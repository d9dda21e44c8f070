package com.syleto.broken.glass.hd.wallpapers;

import android.os.Build;

/** Where the platform can't set a wallpaper from the app. */
public class WallpaperRestrictions {

  /** True below Eclair, which has no WallpaperManager. */
  public static boolean isRestricted() {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
  }
}
