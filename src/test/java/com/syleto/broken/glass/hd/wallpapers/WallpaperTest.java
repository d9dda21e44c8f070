/*
 * Checks, on each gallery screen, the set-as-wallpaper flow from the toolbar item and the context
 * menu. With the storage permission the photo is exported into a Pictures folder, the media
 * scanner is told, and an ACTION_ATTACH_DATA chooser starts on the photo's MediaStore row, reusing
 * a row MediaStore already holds. Without the permission a request with code 2 is made, or a
 * rationale dialog first, and only a grant goes on to export. When no chooser can start, the
 * wallpaper is set through WallpaperManager and a single toast confirms it.
 */
package com.syleto.broken.glass.hd.wallpapers;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest extends ScreenTestBase {
  private final Application application = RuntimeEnvironment.getApplication();
  /**
   * The public Pictures folder where exports land; exported files are looked up here by name.
   */
  private final File folder = new File(
      Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
      "Broken Glass Wallpaper");

  public WallpaperTest(Class<? extends AppCompatActivity> screen) {
    super(screen);
  }

  @Test
  public void bothItemsExportThePhotoAndStartTheAttachDataChooser() throws Exception {
    // Granting up front skips the permission request, so the click exports at once.
    shadowOf(application).grantPermissions(WRITE_EXTERNAL_STORAGE);
    AppCompatActivity activity = launch(screen, 1).get();

    clickMenu(activity, R.id.set_as_wallpaper);
    File exported = new File(folder, "wallpaper.jpg");
    assertArrayEquals(photoBytes(activity, 1), readAll(new FileInputStream(exported)));
    // The scan broadcast carries the exported file's path, so MediaStore can index it.
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, lastBroadcast().getAction());
    assertEquals(exported.getAbsolutePath(), lastBroadcast().getData().getPath());
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser is started as a new task.
    assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
    assertEquals("image/*", attach.getType());
    // The attach intent points at a MediaStore image row, not at the file.
    assertTrue(attach.getData().toString()
        .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

    clickContextMenu(activity, R.string.photo_context_menu_wallpaper);
    // The second export keeps the first file, so the taken name wallpaper.jpg becomes
    // wallpaper1.jpg.
    assertTrue("a taken name gets a number", new File(folder, "wallpaper1.jpg").exists());
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void aPhotoThatMediaStoreHoldsKeepsItsRow() {
    shadowOf(application).grantPermissions(WRITE_EXTERNAL_STORAGE);
    // This cursor makes the lookup find a row: moveToFirst succeeds, every column sits at index 0
    // and getInt returns 42, so the row id read back is 42.
    shadowOf(application.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new BaseCursor() {
          @Override
          public boolean moveToFirst() {
            return true;
          }

          @Override
          public int getColumnIndex(String columnName) {
            return 0;
          }

          @Override
          public int getInt(int columnIndex) {
            return 42;
          }

          @Override
          public void close() {
          }
        });
    AppCompatActivity activity = launch(screen, 0).get();

    clickMenu(activity, R.id.set_as_wallpaper);
    Intent attach = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The existing row's Uri, EXTERNAL_CONTENT_URI/42, is used rather than a new one.
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"),
        attach.getData());
  }

  @Test
  public void withoutThePermissionItAsksWithCode2AndAGrantAppliesTheCurrentPhoto() {
    // No permission is granted here, so the click must ask for it.
    AppCompatActivity activity = launch(screen, 2).get();

    clickMenu(activity, R.id.set_as_wallpaper);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(2, request.requestCode);
    assertEquals(WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
    assertFalse("nothing exported yet", new File(folder, "wallpaper.jpg").exists());
    // Takes the permission request's own start off the queue, so later checks see only what the
    // answers start.
    shadowOf(activity).getNextStartedActivity(); // the permission request

    activity.onRequestPermissionsResult(2, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    assertFalse("a denial does nothing", new File(folder, "wallpaper.jpg").exists());
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The grant applies the page that was current when asked, here page 2.
    activity.onRequestPermissionsResult(2, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(new File(folder, "wallpaper.jpg").exists());
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void afterADenialTheRationaleAsksAgainOnlyFromItsPositiveButton() {
    // With a rationale due, the click opens a dialog instead of asking directly.
    shadowOf(application.getPackageManager())
        .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
    AppCompatActivity activity = launch(screen, 0).get();

    clickMenu(activity, R.id.set_as_wallpaper);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.file_save_permission_request),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    // The negative button closes the dialog without a request.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(shadowOf(activity).getLastRequestedPermission());

    clickMenu(activity, R.id.set_as_wallpaper);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
        .performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
  }

  @Test
  public void withNoChooserTheWallpaperIsSetDirectlyAndConfirmedOnce() {
    shadowOf(application).grantPermissions(WRITE_EXTERNAL_STORAGE);
    AppCompatActivity activity = launch(screen, 0).get();
    // From here startActivity throws when no activity resolves the intent, so the chooser cannot
    // start.
    shadowOf(application).checkActivities(true);

    clickMenu(activity, R.id.set_as_wallpaper);
    // The bitmap was set on the system wallpaper directly.
    assertNotNull(shadowOf(WallpaperManager.getInstance(application))
        .getBitmap(WallpaperManager.FLAG_SYSTEM));

    activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    // Two change broadcasts must still give only one toast.
    activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, ShadowToast.shownToastCount());
    assertEquals(activity.getString(R.string.wallpaper_set_successfully),
        ShadowToast.getTextOfLatestToast());
  }

  private Intent lastBroadcast() {
    List<Intent> broadcasts = shadowOf(application).getBroadcastIntents();
    // The most recent broadcast; callers expect at least one, as get(-1) would throw.
    return broadcasts.get(broadcasts.size() - 1);
  }
}
