package com.syleto.broken.glass.hd.wallpapers;

import android.content.Context;

/** The caption settings that every photo page shares, read once from resources. */
public class CaptionStore {

  private static CaptionStore instance;

  private final int fadeDuration;

  private CaptionStore(Context context) {
    fadeDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
  }

  public static synchronized CaptionStore getInstance(Context context) {
    if (instance == null) {
      instance = new CaptionStore(context);
    }
    return instance;
  }

  /** Milliseconds that an animated caption toggle takes. */
  public int getFadeDuration() {
    return fadeDuration;
  }
}
