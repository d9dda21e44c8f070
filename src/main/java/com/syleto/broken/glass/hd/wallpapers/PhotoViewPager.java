package com.syleto.broken.glass.hd.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The gallery's pager. */
public class PhotoViewPager extends ViewPager {

  /** The photo view being handled on the current page; a page change clears it. */
  View activePhotoView;

  public PhotoViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
