/*
 * Starts one gallery screen, picked by the screen and index system properties, waits for its photo
 * and prints the toolbar title, the page position, and the page's title and caption. It then draws
 * the whole window into a bitmap, writes it as a PNG and clears the shared singletons itself, as
 * it does not extend ScreenTestBase.
 */
package com.syleto.broken.glass.hd.wallpapers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: shows one screen as the launcher starts it, prints what it shows and writes it to
 * target/&lt;screen&gt;.png. Run by the README's command with -Dscreen=... and -Dindex=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

  @Test
  public void show() throws Exception {
    // Defaults to the first gallery; an empty index starts the screen with no index_position
    // extra.
    String name = System.getProperty("screen", "Gallery189530_Content");
    String index = System.getProperty("index", "");
    // The name is resolved in this test's package; asSubclass throws ClassCastException when the
    // class is not an activity.
    Class<? extends AppCompatActivity> screen = Class.forName(
        getClass().getPackage().getName() + "." + name).asSubclass(AppCompatActivity.class);
    AppCompatActivity activity =
        ScreenTestBase.launch(screen, index.isEmpty() ? null : Integer.valueOf(index)).get();
    boolean photoShown = ScreenTestBase.waitForPhoto(activity);

    PhotoViewerFragment page = ScreenTestBase.currentPage(activity);
    System.out.println("Screen:  " + name);
    System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
    // The position is printed 1-based: current item 1 of 3 pages prints "Page: 2 of 3".
    System.out.println("Page:    " + (ScreenTestBase.pager(activity).getCurrentItem() + 1) + " of "
        + ScreenTestBase.pager(activity).getAdapter().getCount() + (photoShown ? "" : " (no photo)"));
    System.out.println("Title:   " + ScreenTestBase.text(page, R.id.photo_title));
    System.out.println("Caption: " + ScreenTestBase.text(page, R.id.photo_caption));

    View decor = activity.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; native graphics mode makes draw produce
    // real pixels.
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and FileOutputStream throws when the target
    // folder does not exist.
    File png = new File("target", name + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture: " + png.getAbsolutePath());
    // There is no @After in this class, so the singletons are reset here.
    ScreenTestBase.tearDown();
  }
}
