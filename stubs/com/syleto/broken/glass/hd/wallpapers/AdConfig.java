// Stand-in for the ad service's configuration: no ad network is reached here.
package com.syleto.broken.glass.hd.wallpapers;

/** Where a banner goes. */
public class AdConfig {

  public enum Placement {
    CONTENT
  }
}
