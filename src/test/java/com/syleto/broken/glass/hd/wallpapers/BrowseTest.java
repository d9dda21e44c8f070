/*
 * Checks, for each gallery screen that the parameterized runner passes in, what a screen shows
 * when started as the launcher does. One test starts on page 1 and compares the toolbar title, the
 * page count, the page margin, and the page's title and caption with the gallery's resources, then
 * waits for the photo and checks how Glide decoded it. The other starts without an index and
 * expects the first page and no Up arrow. Resource names are built from the screen's class name,
 * so each gallery is checked against its own strings.
 */
package com.syleto.broken.glass.hd.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrowseTest extends ScreenTestBase {

  public BrowseTest(Class<? extends AppCompatActivity> screen) {
    super(screen);
  }

  @Test
  public void opensOnTheAskedPageWithItsPhotoTitleAndCaption() throws Exception {
    AppCompatActivity activity = launch(screen, 1).get();
    // Removing the suffix gives the resource prefix: Gallery189530_Content becomes Gallery189530,
    // looked up as Gallery189530_activity_title.
    String gallery = screen.getSimpleName().replace("_Content", "");

    assertEquals(activity.getString(resource(activity, gallery + "_activity_title", "string")),
        activity.getSupportActionBar().getTitle());
    assertEquals(3, pager(activity).getAdapter().getCount());
    assertEquals(1, pager(activity).getCurrentItem());
    // 16 dp converted with the display's metrics and cut to an int, the way the pager's margin is
    // given in pixels.
    assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
        activity.getResources().getDisplayMetrics()), pager(activity).getPageMargin());
    PhotoViewerFragment page = currentPage(activity);
    assertEquals(array(activity, gallery + "_photo_titles")[1], text(page, R.id.photo_title));
    assertEquals(array(activity, gallery + "_photo_captions")[1],
        text(page, R.id.photo_caption));
    // Glide loads off the main thread; waitForPhoto polls at most 200 times, 50 ms apart.
    assertTrue("the photo arrives", waitForPhoto(activity));
    Drawable photo = ((ImageView) page.getView().findViewById(R.id.photo)).getDrawable();
    // A cross-fade wraps the photo in a TransitionDrawable whose layer 1 is the incoming bitmap.
    if (photo instanceof TransitionDrawable) {
      photo = ((TransitionDrawable) photo).getDrawable(1);
    }
    assertEquals("GlideConfiguration's decode format", Bitmap.Config.ARGB_8888,
        ((GlideBitmapDrawable) photo).getBitmap().getConfig());
  }

  @Test
  public void withoutAnIndexOpensOnTheFirstPageWithNoUpArrow() {
    // A null index puts no index_position extra on the intent.
    AppCompatActivity activity = launch(screen, null).get();

    assertEquals(0, pager(activity).getCurrentItem());
    // activity_000_classes names no parent screen.
    assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
  }

  private static int resource(AppCompatActivity activity, String name, String type) {
    // getIdentifier returns 0 when no resource has that name and type, and the lookup that follows
    // then fails.
    return activity.getResources().getIdentifier(name, type, activity.getPackageName());
  }

  private static String[] array(AppCompatActivity activity, String name) {
    return activity.getResources().getStringArray(resource(activity, name, "array"));
  }
}
