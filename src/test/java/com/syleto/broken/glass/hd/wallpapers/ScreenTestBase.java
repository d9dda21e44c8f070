package com.syleto.broken.glass.hd.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs a test on each of the three gallery screens; starts them as the launcher does and reads what
 * they show.
 */
abstract class ScreenTestBase {

  @Parameters(name = "{0}")
  public static List<Object[]> screens() {
    return Arrays.asList(new Object[][] {
        {Gallery189530_Content.class}, {Gallery189532_Content.class}, {Gallery189533_Content.class}});
  }

  final Class<? extends AppCompatActivity> screen;

  ScreenTestBase(Class<? extends AppCompatActivity> screen) {
    this.screen = screen;
  }

  @After
  public void resetSingletons() throws Exception {
    tearDown();
  }

  /** Starts a screen, with the extra index_position when index is not null, and lays it out. */
  static <T extends AppCompatActivity> ActivityController<T> launch(Class<T> screen, Integer index) {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    if (index != null) {
      intent.putExtra("index_position", index);
    }
    ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
    shadowOf(Looper.getMainLooper()).idle();
    return controller;
  }

  static ViewPager pager(AppCompatActivity activity) {
    return activity.findViewById(R.id.pager);
  }

  static PhotoViewerFragment page(AppCompatActivity activity, int position) {
    ViewPager pager = pager(activity);
    return (PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, position);
  }

  static PhotoViewerFragment currentPage(AppCompatActivity activity) {
    return page(activity, pager(activity).getCurrentItem());
  }

  static String text(PhotoViewerFragment page, int id) {
    return ((TextView) page.getView().findViewById(id)).getText().toString();
  }

  /** Picks an item of the toolbar's options menu. */
  static void clickMenu(AppCompatActivity activity, int id) {
    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
  }

  /** Long-presses the current photo and picks the context menu's item with the given title. */
  static void clickContextMenu(AppCompatActivity activity, int titleId) {
    currentPage(activity).getView().findViewById(R.id.photo).performLongClick();
    AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
    ListAdapter items = menu.getListView().getAdapter();
    for (int i = 0; i < items.getCount(); i++) {
      if (((MenuItem) items.getItem(i)).getTitle().equals(activity.getString(titleId))) {
        shadowOf(menu).clickOnItem(i);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The bytes of a gallery photo in the assets. */
  static byte[] photoBytes(AppCompatActivity activity, int index) throws IOException {
    String gallery = activity.getClass().getSimpleName().replace("_Content", "");
    String file = activity.getResources().getStringArray(activity.getResources().getIdentifier(
        gallery + "_photo_files", "array", activity.getPackageName()))[index];
    String folder = gallery + "/gallery_813844_622955_" + gallery.substring("Gallery".length());
    return readAll(activity.getAssets().open(folder + "/" + file));
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int read; (read = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, read);
    }
    in.close();
    return out.toByteArray();
  }

  /** Waits, bounded, for Glide to show the current page's photo; true when it arrived. */
  static boolean waitForPhoto(AppCompatActivity activity) throws InterruptedException {
    ImageView photo = currentPage(activity).getView().findViewById(R.id.photo);
    for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return photo.getDrawable() != null;
  }

  /**
   * Glide's singleton and FileProvider's cached roots outlive a test in the same sandbox, whose
   * files folder is new each test.
   */
  static void tearDown() throws Exception {
    Method tearDown = Glide.class.getDeclaredMethod("tearDown");
    tearDown.setAccessible(true);
    tearDown.invoke(null);
    Field roots = FileProvider.class.getDeclaredField("sCache");
    roots.setAccessible(true);
    ((Map<?, ?>) roots.get(null)).clear();
  }
}
