/*
 * Shows a gallery of images bundled as app assets in a swipeable full-screen pager, and lets the
 * user share the current photo, set it as the wallpaper, or toggle its caption. The photos come
 * from a string-array resource. PhotoPagerAdapter builds one PhotoViewerFragment per page from
 * three parallel arrays (files, titles, captions) and keeps weak references to the fragments it
 * creates, so caption changes can reach pages that already exist. Sharing copies the asset into
 * internal storage and hands it out through a file-provider Uri. Setting a wallpaper first passes
 * a storage-permission check, then either writes the asset straight to WallpaperManager or exports
 * it to the public Pictures folder and offers an ACTION_ATTACH_DATA chooser. captionsShown is kept
 * across recreation, and wallpaperPending links a direct wallpaper write to the receiver that
 * confirms it.
 */
package com.syleto.broken.glass.hd.wallpapers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Gallery189530_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

  int pendingIndex = -1;

  /**
   * Static, so every instance of this activity shares it; it is consulted only by
   * isParentReachable.
   */
  private static ParentResolver parentResolver = new ParentResolver();

  /**
   * When true, onCreate opens the pager on the page given by the "index_position" extra of the
   * launching intent.
   */
  private boolean restoreIndexFromIntent = true;

  /**
   * Evaluated once when the instance is constructed. When false, the wallpaper menu item is
   * removed, the context entry is not added, and applyWallpaper and launchSetWallpaperChooser do
   * nothing.
   */
  private boolean wallpaperEnabled = !WallpaperRestrictions.isRestricted();

  /**
   * Gates the share menu item and the share context entry; the two share builders return null when
   * it is false.
   */
  private boolean shareEnabled = true;

  /**
   * When false, the captions toggle is removed from the options menu; it is also the starting
   * value of captionsShown on a fresh launch.
   */
  private boolean captionsEnabled = true;

  /**
   * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired or
   * unregisterReceiver throws.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
  /**
   * Set true just before a direct WallpaperManager write and cleared by the receiver after its
   * toast, or on IOException, so a wallpaper change made elsewhere shows no toast.
   */
  private boolean wallpaperPending = false;

  /**
   * Caption visibility applied to every page; flipped by the captions menu item and saved under
   * "CaptionState".
   */
  private boolean captionsShown = captionsEnabled;

  /**
   * Null until onCreate fills it; each new page fragment receives it from getItem.
   */
  private CaptionStore captionSettings = null;

  @Override
  protected boolean isParentReachable() {
    return parentResolver.isReachable(this, "material");
  }

  PhotoViewPager pager;
  PhotoPagerAdapter pagerAdapter;

  /**
   * Where the base class chooses one of the two unpinned detail styles, this returns the matching
   * pinned style; any other style passes through unchanged.
   */
  @Override protected int getDetailOverridesResId() {
      int result = super.getDetailOverridesResId();

      if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
          result = R.style.DetailOverrides_PinnedWithBackgroundImage;
      } else if (result == R.style.DetailOverrides_UnpinnedNoImage) {
          result = R.style.DetailOverrides_PinnedNoImage;
      }

      return result;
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
    return getString(R.string.Gallery189530_activity_title);
  }

  @Override protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery189530_activity_title);

    // Restores the caption flag before the adapter exists, because getItem reads captionsShown
    // when building pages; a missing key defaults to shown.
    if (savedInstanceState != null) {
      captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    } else {
      captionsShown = captionsEnabled;
    }

    // Must be set before the adapter creates fragments, or they would receive null settings.
    captionSettings = CaptionStore.getInstance(this);

    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, intentFilter);

    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 this gives a
    // 32-pixel margin.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
        getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    // The activity itself listens, so caption visibility is re-applied as pages scroll into view.
    pager.setOnPageChangeListener(this);

    if (restoreIndexFromIntent) {
      Bundle extras = getIntent().getExtras();
      // -1 marks an absent extra, in which case the pager stays on its first page.
      int initialIndex = -1;
      if (extras != null) {
        initialIndex = extras.getInt("index_position", -1);
      }
      if (initialIndex != -1) {
        // Passing false jumps to the page without a scroll animation.
        pager.setCurrentItem(initialIndex, false);
      }
    }

    // Also runs from onDelayedAdLoad, so the banner is loaded again when ads become available
    // later.
    setupAds();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    setupAds();
  }

  private void setupAds() {
    AdBanner.load(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  /**
   * Returns null when sharing is off, the index has no asset, or anything in the copy or Uri step
   * throws. Otherwise it copies the asset into getFilesDir() under a new name made from the
   * current milliseconds plus the original extension, so a time of 12345 and "a.jpg" give
   * "12345.jpg". The file is then exposed through the package's ".provider" authority.
   */
  private Intent createShareIntent(int index) {
    Intent intent = null;
    if (shareEnabled) {
      intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("image/*");
      String asset = getPhotoPath(index);
      if (asset != "") {
        // Keeps the dot: "x.y.png" gives ".png".
        String extension = asset.substring(asset.lastIndexOf("."));

        String photoName = System.currentTimeMillis() + extension;

        File shareFile = new File(getFilesDir(), photoName);

        AssetManager assetManager = getAssets();
        try (InputStream in = assetManager.open(asset);
             FileOutputStream out = new FileOutputStream(shareFile)) {
          byte[] buffer = new byte[1024];
          int read;
          // Copies in 1 KB chunks until read returns 0 or -1.
          while ((read = in.read(buffer, 0, buffer.length)) > 0) {
            out.write(buffer, 0, read);
          }

          Uri contentUri = FileProviderWrapper.getUriForFile(
              getApplicationContext(),
              getPackageName() + ".provider",
              shareFile);

          // The read grant lets the app the user picks open the provider Uri without its own
          // storage permission.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          intent.putExtra(Intent.EXTRA_STREAM, contentUri);
          return intent;
        } catch (Exception e) {
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Wraps the share intent in a chooser titled share_using; a null from createShareIntent passes
   * through, so callers must check before startActivity.
   */
  private Intent createShareChooser(int index) {
    Intent intent = null;
    if (shareEnabled) {
      intent = createShareIntent(index);

      if (intent != null) {
        intent = Intent.createChooser(intent, getString(R.string.share_using));
      }
    }

    return intent;
  }

  /**
   * Prefixes the gallery asset folder to the file name at index. An out-of-range index returns "",
   * for example index 3 with a three-entry array, and callers treat "" as no photo.
   */
  private String getPhotoPath(int index) {
    String asset = "";

    String[] photo_files = getResources().getStringArray(R.array.Gallery189530_photo_files);

    if ((index >= 0) && (index < photo_files.length)) {

      if (photo_files[index] != "") {
        asset = "Gallery189530/gallery_813844_622955_189530/" + photo_files[index];
      }
    }

    return asset;
  }

  /**
   * Bounds-checks against the adapter's count, then uses instantiateItem, which returns the
   * existing fragment or creates it through getItem and also refreshes fragmentCache.
   */
  private void setFragmentCaptions(int pageNum, boolean isVisible, boolean withAnimation) {
    if ((pageNum >= 0) && (pageNum < pagerAdapter.getCount())) {
      PhotoViewerFragment pageFragment =
          (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pageNum);
      if (pageFragment != null) {
        pageFragment.setCaptionVisible(isVisible, withAnimation);
      }
    }
  }

  /**
   * While dragging, the current page and the next one are both on screen, so both get the caption
   * state without animation; the second call is skipped past the last page by the bounds check.
   */
  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    setFragmentCaptions(position, captionsShown, false);
    setFragmentCaptions(position + 1, captionsShown, false);
  }

  @Override
  public final void onPageSelected(int position) {
    pager.activePhotoView = null;
    setFragmentCaptions(position, captionsShown, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
    // not used
  }

  /**
   * Inflates the menu, drops the items whose features are disabled, then adds the share action so
   * it always shows in the toolbar with its icon.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

    if (menu != null) {
      if (!captionsEnabled) {
        menu.removeItem(R.id.captions);
      }

      if (!wallpaperEnabled) {
        menu.removeItem(R.id.set_as_wallpaper);
      }
    }

    if (shareEnabled) {
      MenuItem shareButton = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
      if (shareButton != null) {
        shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (shareButton != null) {
          shareButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          shareButton.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.set_as_wallpaper: {
        requestSetAsWallpaper();
        return true;
      }

      case R.id.share: {
        // Shares whichever page is current at the moment of the tap.
        Intent share = createShareChooser(pager.getCurrentItem());
        if (share != null) {
          startActivity(share);
        }
        return true;
      }

      // The current page animates its caption change; other live cached pages switch instantly.
      // Pages not created yet pick up the new value when getItem builds them.
      case R.id.captions: {
        captionsShown = !captionsShown;
        int currentIndex = pager.getCurrentItem();
        setFragmentCaptions(currentIndex, captionsShown, true);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          PhotoViewerFragment pageFragment = (PhotoViewerFragment) pagerAdapter.getCachedFragment(i);
          if ((i != currentIndex) && (pageFragment != null)) {
            pageFragment.setCaptionVisible(captionsShown, false);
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
   * Set to 2 before each request; onRequestPermissionsResult handles only code 2 and passes other
   * codes to the superclass.
   */
  private int permissionRequestCode;

  /**
   * Writes to storage need WRITE_EXTERNAL_STORAGE. If granted, the wallpaper is applied at once;
   * otherwise a rationale dialog or the system prompt comes first, and onRequestPermissionsResult
   * finishes the job.
   */
  private void requestSetAsWallpaper() {
    // Check write permission
    permissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        // The same listener serves OK and Cancel; only the positive button goes on to request the
        // permission.
        showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
          @Override
          public final void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE)  {
              ActivityCompat.requestPermissions(Gallery189530_Content.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissionRequestCode);
            }
          }
        });
      } else {
        ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
      }
    } else {
      applyWallpaper(pager.getCurrentItem());
    }
  }

  /**
   * Builds and shows a two-button dialog whose buttons both call okListener, which tells them
   * apart by the which argument.
   */
  private void showPermissionRationale(String rationale, DialogInterface.OnClickListener okListener) {

    new android.support.v7.app.AlertDialog.Builder(this)
        .setMessage(rationale)
        .setPositiveButton(android.R.string.ok, okListener)
        .setNegativeButton(android.R.string.cancel, okListener)
        .create().show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pager.getCurrentItem());
        }
        return;
      }

      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }
  }

  /**
   * Entries are told apart by group id (1 for wallpaper, 3 for share), since both use item id 0.
   */
  @Override
  public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }
    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem aItem) {
    int currentPhoto = pager.getCurrentItem();
    // -1 means no current page, so the event goes to the superclass.
    if (currentPhoto != -1) {
      switch (aItem.getGroupId()) {
        case 1: {
          if (wallpaperEnabled) {
            requestSetAsWallpaper();
          }
          return true;
        }

        // Group 2 is never added by onCreateContextMenu; it is consumed without action.
        case 2: { // skip
          return true;
        }

        case 3: {
          if (shareEnabled) {
            Intent share = createShareChooser(currentPhoto);
            if (share != null) {
              startActivity(share);
            }
          }
          return true;
        }

        default: {
          return super.onContextItemSelected(aItem);
        }
      }
    } else {
      return super.onContextItemSelected(aItem);
    }
  }

  /**
   * Inner class, so it reads and clears the activity's wallpaperPending; only wallpaper changes
   * started by a direct write here produce the success toast.
   */
  final class WallpaperChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }
  /**
   * Below API 9, and unless LegacyWallpaperHelper asks for the chooser, the asset stream goes
   * straight into WallpaperManager; every other case goes through launchSetWallpaperChooser.
   */
  private void applyWallpaper(int index) {
    if (wallpaperEnabled) {
      // below Android 2.3 the wallpaper is set directly, unless the helper asks for the chooser
      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
          !LegacyWallpaperHelper.useChooser()) {
        String asset = getPhotoPath(index);
        if (asset != "") {
          try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast triggered by the write finds
            // it true.
            wallpaperPending = true;
            InputStream is = getResources().getAssets().open(asset);
            WallpaperManager wm = WallpaperManager.getInstance(this);
            wm.setStream(is);
            is.close();

            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      } else {
        launchSetWallpaperChooser(index);
      }
    }
  }

  /**
   * Exports the photo to the public Pictures folder under a "wallpaper" base name, finds or
   * creates its MediaStore row, and offers ACTION_ATTACH_DATA through a chooser. If no activity
   * can handle it, LegacyWallpaperHelper's fallback is shown, or else the asset is written
   * directly as in applyWallpaper.
   */
  private void launchSetWallpaperChooser(int index) {
    if (wallpaperEnabled) {
      String asset = getPhotoPath(index);
      if (asset != "") {
        Uri contentUri = exportPhotoToPictures(index, wallpaperEnabled);
        Uri mediaUri = findMediaUri(this, new File(contentUri.getPath()));
        if (mediaUri != null) {
          Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
          wallpaperIntent.setDataAndType(mediaUri, "image/*");
          wallpaperIntent.putExtra("mimeType", "image/*");
          // The grants let the chosen app open the MediaStore Uri.
          wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
          // NEW_TASK starts the chooser in its own task instead of on top of this activity.
          chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();

          try {
            startActivity(chooser);
          } catch (android.content.ActivityNotFoundException anf) {
            if (LegacyWallpaperHelper.hasFallback()) {
              LegacyWallpaperHelper.showFallback(this);
            } else {
              try {
                if (asset != "") {
                  try {
                    wallpaperPending = true;
                    InputStream is = getResources().getAssets().open(asset);
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(is);
                    is.close();

                    getActivityTitleForAnalytics();
                  } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException npe) {
              }
            }

          }
        }
      }
    }
  }

  /**
   * Looks up the image row whose DATA column equals the absolute path, and builds its Uri from the
   * _ID, so id 42 gives EXTERNAL_CONTENT_URI/42. With no row but an existing file, it inserts a
   * row holding only the path and returns the new Uri. With neither, it returns null. The finally
   * block closes the cursor on every path.
   */
  private static Uri findMediaUri(Context context, File imageFile) {
    String filePath = imageFile.getAbsolutePath();
    Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { MediaStore.Images.Media._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { filePath }, null);
    try {
      if (cursor != null && cursor.moveToFirst()) {
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
      } else if (imageFile.exists()) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        return context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } else {
        return null;
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Returns null when index has no asset. When bWallpaperPhotoName is true, the base name becomes
   * "wallpaper" while the original extension is kept; otherwise the asset's own file name is used.
   */
  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  private Uri exportPhotoToPictures(int index, boolean bWallpaperPhotoName) {
    String asset = getPhotoPath(index);
    File fileOut = null;
    Uri contentUri = null;
    if (asset != "") {
      // Parsing the relative asset path makes getLastPathSegment return the bare file name, e.g.
      // "a.png" from ".../a.png".
      Uri assetContentUri = Uri.parse(asset);
      String filePath = null;

      if (assetContentUri != null) {
        String photoFileName = assetContentUri.getLastPathSegment();
        String fileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
        String defaultFileName = "image";
        String defaultWallpaperFileName = "wallpaper";
        if (bWallpaperPhotoName) {
          if ((photoFileName != null) && (!("".equals(photoFileName)))) {
            fileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
            photoFileName = defaultWallpaperFileName;
          } else {
            photoFileName = defaultWallpaperFileName;
            fileExtension = ".jpg";
          }
        } else {
          if ((photoFileName == null) || ("".equals(photoFileName))) {
            photoFileName = defaultFileName;
            fileExtension = ".jpg";
          }
        }

        File picturesDir = null;

        // From API 8 the public Pictures directory comes from the dedicated API; earlier versions
        // build the same path under the external storage root.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          picturesDir = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              java.io.File.separator + "Broken Glass Wallpaper");
        } else  {
          picturesDir = new File(Environment.getExternalStorageDirectory()
              + java.io.File.separator + Environment.DIRECTORY_PICTURES
              + java.io.File.separator + "Broken Glass Wallpaper");
        }

        if (picturesDir != null) {
          if (!picturesDir.exists()) {
            // mkdirs also creates any missing parent directories.
            picturesDir.mkdirs();
          }

          String picturesDirPath = picturesDir.getAbsolutePath();
          if (picturesDirPath != null) {
            // Picks a name that does not overwrite an earlier export in the same folder.
            filePath = uniqueFilePath(picturesDirPath, photoFileName, fileExtension);
          }

          if (filePath != null) {
            contentUri = Uri.parse(filePath);
            if (contentUri != null) {
              fileOut = new File(contentUri.getPath());
            }
          }
        }
      }

      // A failed copy is logged and shown, and its partial file deleted, so findMediaUri finds
      // nothing for the Uri that is still returned. The scan broadcast is sent so the new file gets
      // a MediaStore row that findMediaUri can find.
      if (fileOut != null) {
        try {
          // openFd works only for assets stored uncompressed; otherwise it throws a
          // FileNotFoundException, which the IOException handler below catches.
          copyAssetToFile(getResources().getAssets().openFd(asset), fileOut);
          // Asks the media scanner to index the new file.
          sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
        } catch (IOException e) {
          e.printStackTrace();
          fileOut.delete();
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    }

    return contentUri;
  }

  private static String uniqueFilePath(String dirPath, String fileName, String fileExtension) {
    String uniqueFileName = fileName + fileExtension;

    File file = new File(dirPath, uniqueFileName);
    int i = 0;
    while (file.exists()) {
      i++;
      uniqueFileName = fileName + i + fileExtension;
      file = new File(dirPath, uniqueFileName);
    }

    return "file://" + dirPath + java.io.File.separator + uniqueFileName;
  }

  /**
   * Streams the asset through buffered streams in 8 KB chunks, logging and rethrowing any
   * IOException; the finally block closes the input, then the output, so the data is flushed to
   * fileOut.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetIn, File fileOut) throws IOException {
    InputStream in = null;
    OutputStream out = null;

    try {
      in = new BufferedInputStream(assetIn.createInputStream());
      out = new BufferedOutputStream(new FileOutputStream(fileOut));

      int inputByte = -1;
      byte[] buffer = new byte[8192];
      while ((inputByte = in.read(buffer)) != -1) {
        out.write(buffer, 0, inputByte);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
      // Same key that onCreate and onRestoreInstanceState read back.
      outState.putBoolean("CaptionState", captionsShown);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Re-reads the flag saved by onSaveInstanceState, defaulting to shown, before the superclass
    // restores the rest of the state.
    if (savedInstanceState != null) {
      captionsShown = savedInstanceState.getBoolean("CaptionState", true);
    }

    super.onRestoreInstanceState(savedInstanceState);
  }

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

  /**
   * A state-saving pager adapter that records each fragment it hands out in fragmentCache as a
   * weak reference, so the activity can reach live pages without keeping them in memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * Builds a page from the entries at position in the files, titles and captions arrays. The
     * titles and captions arrays need at least as many entries as the files array, which sets
     * getCount; the page starts with the current captionsShown.
     */
    @Override
    public final Fragment getItem(int position) {
      Fragment pageFragment = null;

      Resources res = getResources();
      if (res != null) {
        String[] photoFiles = res.getStringArray(R.array.Gallery189530_photo_files);
        String[] photoTitles = res.getStringArray(R.array.Gallery189530_photo_titles);
        String[] photoDescriptions = res.getStringArray(R.array.Gallery189530_photo_captions);

        if (photoFiles != null && photoTitles != null && photoDescriptions != null) {
          pageFragment = PhotoViewerFragment.newInstance("Gallery189530/gallery_813844_622955_189530/" +
                  photoFiles[position], photoTitles[position],
              photoDescriptions[position], captionsShown, captionSettings);
        }
      }

      return pageFragment;
    }

    @Override
    public final int getCount() {
      // Reads the resource on each call, so the page count always equals the number of photo
      // files.
      return getResources().getStringArray(R.array.Gallery189530_photo_files).length;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object obj) {
      super.destroyItem(container, position, obj);
      // The reference is cleared but the key stays in the map, so getCachedFragment returns null
      // for a destroyed page.
      WeakReference<Fragment> ref = fragmentCache.get(position);
      if (ref != null) {
        ref.clear();
      }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      // The superclass returns the fragment already attached at this position or creates one via
      // getItem; the cache entry is then replaced to point at it.
      Object obj = super.instantiateItem(container, position);
      if (obj != null) {
        PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
        WeakReference<Fragment> ref = fragmentCache.get(position);
        if (ref != null) {
          ref.clear();
        }
        fragmentCache.put(position, new WeakReference<>(fragment));
      }
      return obj;
    }

    /**
     * Returns null for a position never instantiated, already destroyed, or whose fragment has
     * been garbage-collected.
     */
    public final Fragment getCachedFragment(int position) {
      Fragment fragment = null;
      WeakReference<Fragment> ref = fragmentCache.get(position);
      if (ref != null) {
        fragment = ref.get();
      }
      return fragment;
    }
  }
}
