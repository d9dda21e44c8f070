/*
 * Checks, on each gallery screen, that sharing hands the current photo to a chooser. Both the
 * toolbar item and the photo's context menu must start an ACTION_CHOOSER wrapping ACTION_SEND for
 * an image, with a read grant and a content Uri from the app's provider whose bytes equal the
 * asset's. When the copy cannot be written, nothing may start.
 */
package com.syleto.broken.glass.hd.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest extends ScreenTestBase {

  public ShareTest(Class<? extends AppCompatActivity> screen) {
    super(screen);
  }

  @Test
  public void shareActionHandsAReadableCopyOfTheCurrentPhotoToTheChooser() throws Exception {
    AppCompatActivity activity = launch(screen, 2).get();
    clickMenu(activity, R.id.share);
    assertSharesPhoto(activity, 2);
  }

  @Test
  public void contextMenuShareDoesTheSame() throws Exception {
    AppCompatActivity activity = launch(screen, 1).get();
    clickContextMenu(activity, R.string.photo_context_menu_share);
    assertSharesPhoto(activity, 1);
  }

  @Test
  public void aCopyThatFailsStartsNothing() throws Exception {
    AppCompatActivity activity = launch(screen, 0).get();
    File files = activity.getFilesDir();
    // Replacing the files folder with a plain file makes any copy into it fail.
    assertTrue(files.delete() && files.createNewFile()); // the copy can't be written there
    clickMenu(activity, R.id.share);
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  private static void assertSharesPhoto(AppCompatActivity activity, int index) throws Exception {
    // The chooser wraps the real share intent as its EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/*", share.getType());
    // Without this grant the receiving app could not open the content Uri.
    assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals(activity.getPackageName() + ".provider", stream.getAuthority());
    // The copy is named with digits and .jpg, such as 1234.jpg.
    assertTrue(stream.getLastPathSegment().matches("\\d+\\.jpg"));
    // Reading through the content resolver proves the provider serves a full copy of the asset.
    assertArrayEquals(photoBytes(activity, index),
        readAll(activity.getContentResolver().openInputStream(stream)));
  }
}
