// Stand-in for the ad service's banner: no ad network is reached here, so the banner area stays
// empty.
package com.syleto.broken.glass.hd.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/** Loads a banner into a screen's ad area. */
public class AdBanner {

  public static void load(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
  }
}
