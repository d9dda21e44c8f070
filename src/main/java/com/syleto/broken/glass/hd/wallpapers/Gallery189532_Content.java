/*
 * Shows the bundled asset photos of one gallery in a swipeable pager, one viewer fragment per
 * photo, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * adapter builds each fragment from three parallel resource arrays (files, titles, captions) and
 * keeps weak references by position, so the caption toggle can reach pages that already exist.
 * Sharing copies the asset into app storage and hands it out through a file-provider URI. Setting
 * a wallpaper first asks for the storage permission, then either streams the asset to
 * WallpaperManager or saves a copy to the public Pictures folder and opens a "set as" chooser. The
 * captionsVisible flag is saved across recreation and pushed into fragments on page changes, while
 * settingWallpaper links a direct wallpaper set to the broadcast receiver registered in onCreate.
 */
package com.syleto.broken.glass.hd.wallpapers;

import android.Manifest.permission;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays a photo gallery.
 */
public class Gallery189532_Content extends AndromoActivity implements
    ViewPager.OnPageChangeListener {

  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;
  int selectedIndex = -1;
  /**
   * When true, onCreate jumps to the page given by the index_position intent extra.
   */
  private boolean scrollToIndex = true;

  /**
   * Computed once when the activity object is built; it gates the wallpaper menu items and both
   * wallpaper paths.
   */
  private boolean canSetWallpaper = !WallpaperRestrictions.isRestricted();
  private boolean canShare = true;
  private boolean captionsEnabledByDefault = true;

  /**
   * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
   * unregistering a receiver that was never registered throws IllegalArgumentException.
   */
  private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
  /**
   * Set to true just before a direct WallpaperManager set and back to false on failure or when the
   * change broadcast arrives, so the success toast only follows a set started here.
   */
  private boolean settingWallpaper = false;

  /**
   * Replaced in onCreate and onRestoreInstanceState; each new fragment reads it when created.
   */
  private boolean captionsVisible = captionsEnabledByDefault;
  private CaptionStore captionStore = null;

  /**
   * Static, so one resolver is shared by every instance of this activity.
   */
  private static AndromoActivity.ParentResolver parentChecker = new AndromoActivity.ParentResolver();
  @Override protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  // Use the pinned variants of the detail styles
  @Override
  protected int getDetailOverridesResId() {
    // Any style id other than the two unpinned variants is returned unchanged.
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
      resId = R.style.DetailOverrides_PinnedNoImage;
    }
    return resId;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery189532_activity_title);
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery189532_activity_title);
    if (savedInstanceState != null) {
      // A missing key falls back to true, matching the key written in onSaveInstanceState.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsVisible = captionsEnabledByDefault;
    }
    // The same store instance is passed into every fragment the adapter creates.
    captionStore = CaptionStore.getInstance(this);

    IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

    pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives 32 px.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    pager.setOnPageChangeListener(this);
    // An extra of -1 or no extra at all leaves the pager on page 0; a value past the end is
    // clamped by ViewPager to the last page, and false skips the scroll animation.
    if (scrollToIndex) {
      int galleryPosition = -1;
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        galleryPosition = extras.getInt("index_position", -1);
      }
      if (galleryPosition != -1) {
        pager.setCurrentItem(galleryPosition, false);
      }
    }

    // The same banner load is repeated in onDelayedAdLoad.
    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  @Override
  public void onDestroy() {
      super.onDestroy();

    unregisterReceiver(wallpaperChangedReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  /**
   * Returns a send intent for the photo at index, or null when sharing is off, the path is empty
   * or the copy or URI lookup throws. The asset is copied to the app's files directory under the
   * current time in milliseconds plus the original extension, so a clock value of 12345 and
   * "sea.jpg" give "12345.jpg", and each share writes a new file.
   */
  private Intent createShareIntent(int index) {
    if (canShare) {
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("image/*");
      String photoPath = getPhotoPath(index);
      if (photoPath != "") {
        String extension = photoPath.substring(photoPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File uniqueFile = new File(getFilesDir(), fileName);
        try (InputStream is = getAssets().open(photoPath);
             FileOutputStream fos = new FileOutputStream(uniqueFile)) {
          byte[] buffer = new byte[1024];
          int bytes;
          // The loop ends when read returns -1 at end of stream (or 0).
          while ((bytes = is.read(buffer, 0, buffer.length)) > 0) {
            fos.write(buffer, 0, bytes);
          }

          // The authority is the package name plus ".provider"; it has to match a provider
          // declared for the app or the call throws and null is returned.
          Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
              getPackageName() + ".provider", uniqueFile);

          // Lets the receiving app read the content URI without any storage permission.
          shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        } catch (Exception ex) {
          return null;
        }
        return shareIntent;
      }
      return null;
    }
    return null;
  }

  /**
   * A null share intent from createShareIntent gives a null chooser, and callers skip
   * startActivity in that case.
   */
  private Intent createShareChooser(int imageIndex) {
    Intent shareChooser = null;
    if (canShare) {
      Intent shareIntent = createShareIntent(imageIndex);
      if (shareIntent != null) {
        shareChooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return shareChooser;
  }

  /**
   * Builds the asset-relative path for a pager position, or returns "" for an index outside the
   * file array; with three files, index 3 or -1 returns "".
   */
  private String getPhotoPath(int positionIntoPager) {
    Resources resources = getResources();
    String[] files = resources
        .getStringArray(R.array.Gallery189532_photo_files);

    if (positionIntoPager < 0 || positionIntoPager >= files.length || files[positionIntoPager] == "") {
      return "";
    } else {
      return "Gallery189532/gallery_813844_622955_189532/" + files[positionIntoPager];
    }
  }

  private void updateFragment(int index, boolean enable, boolean animate) {
    // instantiateItem returns the existing fragment for the position or creates one. The bounds
    // check lets callers pass position + 1 on the last page without effect.
    if (index >= 0 && index < pagerAdapter.getCount()) {
      PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
      if (null != fragment) {
        fragment.setCaptionVisible(enable, animate);
      }
    }
  }
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Maintain captions visibility state between swipes
    updateFragment(position, captionsVisible, false);
    // During a swipe the page to the right is partly on screen too, so it gets the same caption
    // state.
    updateFragment(position + 1, captionsVisible, false);
  }

  // Scroll state changes are not used
  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageSelected(int position) {
    pager.activePhotoView = null;
    updateFragment(position, captionsVisible, false);
  }

  /**
   * The captions and wallpaper items come from the menu resource and are removed when disabled;
   * share is added here with the fixed id R.id.share so onOptionsItemSelected can match it.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    // If captions are disabled, remove the captions menu item
    if (menu != null) {
      if (!captionsEnabledByDefault) {
        menu.removeItem(R.id.captions);
      }
      // Remove the wallpaper item if disabled
      if (!canSetWallpaper) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }
    // Share (if enabled)
    if (canShare) {
      MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
      if (shareMenuItem != null) {
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (shareMenuItem != null) {
          shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper: {
        // Goes through the storage-permission flow first; the wallpaper may only be applied later,
        // from onRequestPermissionsResult.
        setAsWallpaper();
        return true;
      }
      case R.id.share: {
        Intent shareChooser = createShareChooser(pager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;
      }
      case R.id.captions: {
        // The current page fades its caption in or out; other live pages are switched without
        // animation through the adapter's weak references.
        captionsVisible = !captionsVisible;
        int currentIndex = pager.getCurrentItem();
        updateFragment(currentIndex, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
          PhotoViewerFragment fragment = null;
          WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
          if (fragmentRef != null) {
            // A reference cleared in destroyItem returns null here, and that page is skipped; it
            // picks up captionsVisible again when recreated.
            fragment = (PhotoViewerFragment) fragmentRef.get();
          }
          if (i != currentIndex && fragment != null) {
            // Set caption state on off-screen fragments directly (we don't want them to
            // fade in when they become on screen)
            fragment.setCaptionVisible(captionsVisible, false);
          }
        }
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  /**
   * Stored in a field so the dialog listener below can read it when OK is pressed.
   */
  private int permissionRequestCode;

  /**
   * The request code 2 must match the case 2 in onRequestPermissionsResult.
   */
  private void setAsWallpaper() {
    // Saving the image to shared storage needs the storage permission.
    permissionRequestCode = 2;
    // With permission already held the wallpaper is applied at once; otherwise the request is
    // made, behind a rationale dialog when the system asks for one.
    if (ContextCompat.checkSelfPermission(this,
            permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(
                getString(R.string.file_save_permission_request),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Both dialog buttons share this listener; only the positive button requests
                    // the permission, and cancel ends the flow without a request.
                    switch (which){
                      case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery189532_Content.this,
                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                        break;
                    }
                  }
                });
      } else {
        ActivityCompat.requestPermissions(this,
                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }

  private void showPermissionDialog(String message, DialogInterface.OnClickListener listener) {
    // The same listener serves both buttons, so it must check which button was pressed.
    new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .create()
            .show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 2:
        // An empty result array means the request was interrupted, and nothing happens; the page
        // applied is the one current when the result arrives.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pager.getCurrentItem());
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * Context items are all added with item id 0, so onContextItemSelected dispatches on these group
   * ids instead.
   */
  static final int WALLPAPER_CONTEXT_MENU_GROUP_ID = 1;
  static final int EMAIL_PHOTO_CONTEXT_MENU_GROUP_ID = 2;
  static final int SHARE_MENU_GROUP_ID = 3;

  @Override public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (canSetWallpaper) {
      menu.add(WALLPAPER_CONTEXT_MENU_GROUP_ID, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (canShare) {
      menu.add(SHARE_MENU_GROUP_ID, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override public boolean onContextItemSelected(MenuItem item) {
    int itemIndex = pager.getCurrentItem();
    // -1 means the pager has no current page, so the base class handles the item.
    if (itemIndex == -1) {
      return super.onContextItemSelected(item);
    } else {
      switch (item.getGroupId()) {
        case WALLPAPER_CONTEXT_MENU_GROUP_ID:
          if (canSetWallpaper) {
            setAsWallpaper();
          }
          return true;
        case EMAIL_PHOTO_CONTEXT_MENU_GROUP_ID:
          // Nothing to do for this group.
          return true;
        case SHARE_MENU_GROUP_ID:
          if (canShare) {
            Intent shareChooser = createShareChooser(itemIndex);
            if (shareChooser != null) {
              startActivity(shareChooser);
            }
          }
          return true;
        default:
          return super.onContextItemSelected(item);
      }
    }
  }

  /**
   * The direct WallpaperManager path is used only below Gingerbread and when the legacy helper
   * says no chooser is needed; every other case goes through setWallpaperViaIntent.
   */
  private void applyWallpaper(int index) {
    if (canSetWallpaper) {
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.useChooser()) {
        String photoPath = getPhotoPath(index);
        if (photoPath != "") {
          try {
              // Set before setStream so the wallpaper-changed broadcast that follows shows the
              // success toast.
              settingWallpaper = true;
            InputStream is = getResources().getAssets().open(photoPath);
            WallpaperManager.getInstance(this).setStream(is);
            is.close();
            getActivityTitleForAnalytics();
          } catch (IOException e) {
              settingWallpaper = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        setWallpaperViaIntent(index);
      }
    }
  }

  /**
   * Saves a copy of the asset to the public Pictures folder, gets a MediaStore content URI for it
   * and offers an ACTION_ATTACH_DATA chooser. If no app can handle it, the legacy helper's
   * fallback is shown when it has one; otherwise the asset is streamed straight to
   * WallpaperManager.
   */
  private void setWallpaperViaIntent(int index) {
    if (canSetWallpaper) {
      String photoPath = getPhotoPath(index);
      if (photoPath != "") {
        Uri photoUri = saveImageToPictures(index, canSetWallpaper);
        Uri mediaUri = getMediaUriForFile(this, new File(photoUri.getPath()));
        if (mediaUri != null) {
          Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Read and write grants let the chosen app open the MediaStore URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          String title = getString(R.string.set_as_chooser_title);
          Intent chooser = Intent.createChooser(intent, title);
          // Allows the chooser to start as a separate task.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          getActivityTitleForAnalytics();
          try {
              startActivity(chooser);
              return;
          } catch (ActivityNotFoundException ex) {
            if (LegacyWallpaperHelper.hasFallback()) {
              LegacyWallpaperHelper.showFallback(this);
              return;
            }

            // If the wallpaper setting intent doesn't exist, set the wallpaper directly
            try {
              if (photoPath != "") {
                try {
                  settingWallpaper = true;
                  InputStream is = getResources().getAssets().open(photoPath);
                  WallpaperManager.getInstance(this).setStream(is);
                  is.close();
                  getActivityTitleForAnalytics();
                } catch (IOException e) {
                  settingWallpaper = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
              }
            } catch (NullPointerException e) {
              return;
            }
          }
        }
      }
    }
  }

  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and builds
   * its content URI, so id 42 gives the external images URI followed by "/42". With no row but an
   * existing file, a new row holding only the path is inserted and its URI returned; with neither,
   * the result is null.
   */
  private static Uri getMediaUriForFile(Context context, File file) {
    String filePath = file.getAbsolutePath();
    String selection = MediaStore.Images.Media.DATA + "=? ";
    String[] selectionArgs = new String[] { filePath };
    String[] projection = { MediaStore.Images.ImageColumns._ID };
    Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                       projection,
                                                       selection,
                                                       selectionArgs,
                                                       null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        int imageId = cursor.getInt(idIndex);
        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return Uri.withAppendedPath(baseUri, String.valueOf(imageId));
      } else if (file.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    } finally {
      // The cursor is closed on every return path, including the insert branch.
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private Uri saveImageToPictures(int index, boolean isWallpaper) {
    String photoPath = getPhotoPath(index);
    Uri uri = null;
    File image = null;
    if (photoPath != "") {
      uri = Uri.parse(photoPath);
      if (uri != null) {
        String fileName = uri.getLastPathSegment();
        String extension = fileName.substring(fileName.lastIndexOf("."));

        String fileBaseName = "";
        if (isWallpaper) {
          fileBaseName = "wallpaper";
          if (fileName != null && !"".equals(fileName))  {
            // Get the proper extension
            extension = fileName.substring(fileName.lastIndexOf("."));
          } else {
            extension = ".jpg";
          }
        } else {
          fileBaseName = "image";
          if (fileName != null && !"".equals(fileName)) {
            fileBaseName = fileName;
          } else {
            extension = ".jpg";
          }
        }
        // Pick the public pictures folder
        File targetDirectory;
        // From Froyo on the platform supplies the public pictures directory; older versions build
        // the same layout by hand under external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
          targetDirectory = new File(path, File.separator + "Broken Glass Wallpaper");
        } else {
          targetDirectory = new File(Environment.getExternalStorageDirectory()
              + File.separator + "Pictures" + File.separator + "Broken Glass Wallpaper");
        }

        if (!targetDirectory.exists()) {
          targetDirectory.mkdirs();
        }
        String targetDirectoryPath = targetDirectory.getAbsolutePath();
        String targetFileUri = null;
        if (targetDirectoryPath != null) {
          targetFileUri = findAvailableFileUri(targetDirectoryPath, fileBaseName, extension);
        }
        if (targetFileUri != null) {
          uri = Uri.parse(targetFileUri);
          if (uri != null) {
            image = new File(uri.getPath());
          }
        } else {
          uri = null;
        }

        if (null != image) {
          try {
            // openFd needs the asset to be stored uncompressed in the package; otherwise it
            // throws, which lands in the catch below.
            AssetFileDescriptor wallpaperAFD = getResources().getAssets().openFd(photoPath);
            copyStream(wallpaperAFD, image);

            // Notify the media scanner about the new file
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
          } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written copy so the name is free for the next save.
            image.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
    return uri;
  }

  /**
   * Receives every wallpaper-changed broadcast while registered; the toast shows only while
   * settingWallpaper is true, and clearing the flag limits it to one toast per set.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (settingWallpaper) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        settingWallpaper = false;
      }
    }
  }

  /**
   * Creates one viewer fragment per entry in the photo file array; FragmentStatePagerAdapter
   * destroys off-screen fragments and keeps only their saved state.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
    // Map of fragment references cleaned up when fragments are removed from view in 'destroyItem'
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // Reads the resource array on each call, so the page count always equals the number of file
      // entries.
      return getResources().getStringArray(
          R.array.Gallery189532_photo_files).length;
    }

    /**
     * Pairs the file, title and caption at the same index, so the three arrays must be the same
     * length. The fragment receives the caption flag as it is at creation time.
     */
    @Override
    public final Fragment getItem(int position) {
      Resources resources = getResources();
      Fragment result = null;
      if (null != resources) {
        String[] files = resources.getStringArray(R.array.Gallery189532_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery189532_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery189532_photo_captions);
        if (null != files && null != titles && null != captions) {
          result = PhotoViewerFragment.newInstance(
            "Gallery189532/gallery_813844_622955_189532/" + files[position],
            titles[position], captions[position], captionsVisible, captionStore);
        }
      }
      return result;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // The entry is left in the map with its referent cleared, so later lookups return a
      // reference whose get is null.
      WeakReference<Fragment> fragmentWeakReference = fragmentRefs.get(position);
      if (fragmentWeakReference != null) {
        fragmentWeakReference.clear();
      }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // Called both by ViewPager and by updateFragment; the base class returns an existing
      // fragment for the position when there is one.
      Object object = super.instantiateItem(container, position);
      if (object != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment) object;
        WeakReference<Fragment> oldRef = fragmentRefs.get(position);
        if (oldRef != null) {
          oldRef.clear();
        }
        // Any older reference for the position is cleared first, so the map holds only the latest
        // fragment.
        fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return object;
    }

  }

  private static String findAvailableFileUri(String directory, String baseName, String extension) {
    String fullFileName = baseName + extension;
    File file = new File(directory, fullFileName);
    int counter = 0;
    while (file.exists()) {
      counter++;
      fullFileName = baseName + counter + extension;
      file = new File(directory, fullFileName);
    }
    fullFileName = "file://" + directory + File.separator + fullFileName;
    return fullFileName;
  }

  private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
    InputStream inStream = null;
    OutputStream outStream = null;
    try {
      // Copies through an 8 KB buffer; IO errors are printed and rethrown to the caller.
      byte[] buf = new byte[8192];
      inStream = new BufferedInputStream(source.createInputStream());
      outStream = new BufferedOutputStream(new FileOutputStream(destination));
      int c;

      while ((c = inStream.read(buf)) != -1) {
        outStream.write(buf, 0, c);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        // Both streams are closed in finally whether the copy succeeded or not.
        if (inStream != null)
          inStream.close();
        if (outStream != null)
          outStream.close();
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (bundle != null) {
      // Uses the same "CaptionState" key that onCreate and onRestoreInstanceState read.
      bundle.putBoolean("CaptionState", captionsVisible);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Defaults to true when the key is absent, like onCreate.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  /**
   * These lifecycle overrides only delegate to the base class.
   */
  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

    @Override
    protected boolean isDetailActivity() {
        // Marks this screen as a detail screen for the base class.
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override protected boolean isToolbarEnabled() {
        return true;
    }

}
