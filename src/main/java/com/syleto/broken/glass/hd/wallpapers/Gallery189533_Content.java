/*
 * Shows a swipeable set of photos stored under one assets folder, with one PhotoViewerFragment per
 * page, and offers captions, sharing and setting a photo as wallpaper. The pager adapter builds
 * each page from three parallel string arrays and keeps weak references to the fragments it
 * creates, so a caption toggle can reach every page that is currently alive. Sharing copies the
 * asset into private storage and hands it out through a file provider URI. Setting the wallpaper
 * first asks for storage permission, then copies the asset to the public Pictures folder and opens
 * a chooser for it, or falls back to writing the stream directly through WallpaperManager. A
 * receiver registered in onCreate and unregistered in onDestroy confirms the change when a direct
 * write is pending.
 */
package com.syleto.broken.glass.hd.wallpapers;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Listens to its own pager so that caption visibility is pushed to pages as they scroll into view.
 */
public class Gallery189533_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Set to 2 in setAsWallpaper and matched by the case 2 branch of onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static resolver that all instances share, using the key "material".
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
      // Only the two unpinned detail styles are swapped for their pinned versions; any other style
      // id is returned unchanged.
      int styleResId = super.getDetailOverridesResId();
      // Switch unpinned detail styles to their pinned counterparts
      if (styleResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
        styleResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
      } else if (styleResId == R.style.DetailOverrides_UnpinnedNoImage) {
        styleResId = R.style.DetailOverrides_PinnedNoImage;
      }
      return styleResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
      return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so one resolver serves every instance of this activity.
     */
    private static AndromoActivity.ParentResolver navigationHelper = new AndromoActivity.ParentResolver();

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
      return getString(R.string.Gallery189533_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
      return true;
    }

    @Override
    protected boolean isDetailActivity() {
      return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
      return false;
    }

    @Override
    protected void setContentView() {
      setContentView(R.layout.photo_main);
    }


    // Pager for swiping between photos if multiple photos are available
    PhotoPagerAdapter pagerAdapter;
    /**
     * Its activePhotoView field is reset in onPageSelected.
     */
    PhotoViewPager pager;

    /**
     * Always true here, so onCreate always looks for a starting page index in the intent extras.
     */
    private boolean restoreIndex = true;
    int selectedIndex = -1;
    final static String KEY_PHOTO_INDEX = "index_position";
    /**
     * Read once when the activity is constructed; it gates the menu items and every wallpaper path
     * below.
     */
    private boolean wallpaperSetAllowed = !WallpaperRestrictions.isRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared either by the receiver's
     * confirmation or by an IOException.
     */
    private boolean wallpaperSetPending = false;

    /**
     * One flag for all pages: new fragments get it in getItem and existing ones are updated
     * through updateFragmentAt or fragmentRefs.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    final static String KEY_CAPTION_STATE = "CaptionState";

    private CaptionStore viewerConfig = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery189533_activity_title);

        if (savedInstanceState != null) {
            // Defaults to visible when the bundle has no saved caption state.
            captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
        }
        else {
            captionsVisible = captionsEnabledByDefault;
        }

        // The same instance is handed to every fragment the adapter creates.
        viewerConfig = CaptionStore.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the whole life of the activity, which matches the unregister call in
        // onDestroy.
        registerReceiver(wallpaperChangeReceiver, filter);

        // Get a handle to the ViewPager and swipe adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);

        // Converts 16 dp into pixels for the current screen; for example, a density of 2.0 gives a
        // 32 px gap between pages.
        int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16.0F,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        // The adapter is set before setCurrentItem below, so the pager knows the page count when
        // it jumps.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // An index of -1, or no extras at all, leaves the pager on its first page; otherwise it
        // jumps there without a scroll animation.
        if (this.restoreIndex) {
            Bundle extras = getIntent().getExtras();
            int pageIndex = -1;
            if (extras != null) {
                pageIndex = extras.getInt(KEY_PHOTO_INDEX, -1);
            }
            if (pageIndex != -1) {
                pager.setCurrentItem(pageIndex, false);
            }
        }
        AdBanner.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.load(this, findViewById(R.id.contentAdLayout),
                AdConfig.Placement.CONTENT);
    }

    /**
     * fragmentRefs maps a position to a weak reference to the fragment that was last instantiated
     * there, so other code can reach live pages without keeping them in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
         Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

         public PhotoPagerAdapter(FragmentManager fragmentManager) {
              super(fragmentManager);
          }

          @Override
          public final int getCount() {
              // Read from resources on every call, so the page count always equals the length of
              // the file-name array.
              return getResources().getStringArray(
                      R.array.Gallery189533_photo_files).length;
          }

          @Override
          public final Fragment getItem(int position) {
              // Returns null if the resources or any of the arrays are null. The position is used
              // as an index into all three arrays, so the titles and captions arrays must be at
              // least as long as the files array.
              Fragment photoViewerFragment = null;
              Resources res = getResources();
              if (res != null) {
                  String[] photoFiles = res.getStringArray(R.array.Gallery189533_photo_files);
                  String[] photoTitles = res.getStringArray(R.array.Gallery189533_photo_titles);
                  String[] photoCaptions = res.getStringArray(R.array.Gallery189533_photo_captions);
                  if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                      // Uses the same folder prefix as getPhotoPath, so the pages and the share
                      // and wallpaper paths name the same asset.
                      photoViewerFragment = PhotoViewerFragment.newInstance(
                              "Gallery189533/gallery_813844_622955_189533/" +
                              photoFiles[position], photoTitles[position], photoCaptions[position],
                              captionsVisible, viewerConfig);
                  }
              }
              return photoViewerFragment;
          }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
             // Only the reference is cleared and the map entry stays, so the caption loop in
             // onOptionsItemSelected gets null from it and skips that position.
             WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
             if (fragmentRef != null) {
                 fragmentRef.clear();
             }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The parent class returns the fragment already attached at this position or builds a
            // new one through getItem. The cast assumes that every page is a PhotoViewerFragment.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) object;
                // Any older reference for the same position is cleared before it is replaced.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return object;
        }
    }

    /**
     * Copies the asset into the app's files directory under a millisecond timestamp plus the
     * original extension, for example 12345.jpg. It returns null if sharing is off, the path is
     * empty, or any step of the copy or URI lookup throws.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoFilePath = getPhotoPath(index);
            if (photoFilePath != "") {
                // The extension keeps its leading dot, so "a.jpg" gives ".jpg".
                String extension = photoFilePath.substring(photoFilePath.lastIndexOf("."));
                String shareFileName = System.currentTimeMillis() + extension;
                File shareFile = new File(getFilesDir(), shareFileName);
                try (InputStream imageIs = getAssets().open(photoFilePath);
                     FileOutputStream fos = new FileOutputStream(shareFile)) {
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((len = imageIs.read(buf, 0, buf.length)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    // The authority is the package name plus ".provider". The read grant flag lets
                    // the receiving app open the content URI.
                    Uri sharePhotoUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", shareFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, sharePhotoUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    private Intent createShareChooser(int photoIndex) {
        Intent shareChooser = null;
        if (shareEnabled) {
            Intent chooserTarget = createShareIntent(photoIndex);
            if (chooserTarget != null) {
                // Wraps the share intent in a chooser titled with share_using; if the intent could
                // not be built, the result stays null.
                shareChooser = Intent.createChooser(chooserTarget, getString(R.string.share_using));
            }
        }
        return shareChooser;
    }

    private String getPhotoPath(int position) {
        String selectedPhotoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery189533_photo_files);
        // An empty string stands for "no photo": a position outside the array, or an empty entry.
        // For example, position 0 with a file entry "a.jpg" gives the asset folder prefix followed
        // by "/a.jpg".
        if (position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            selectedPhotoPath = "Gallery189533/gallery_813844_622955_189533/" + photoFiles[position];
        }
        return selectedPhotoPath;
    }

    private void updateFragmentAt(final int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment or creates one through getItem, and
            // the adapter's override records it in fragmentRefs. Indexes outside 0..count-1 are
            // ignored.
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animate);
            }

        }
    }

    @Override
    public final void onPageScrollStateChanged(int position) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the page on the left and the one coming in are updated. When
        // position is the last page, position + 1 fails the range check and is skipped.
        updateFragmentAt(position, captionsVisible, false);
        int nextPage = position + 1;
        updateFragmentAt(nextPage, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activePhotoView reference left from the previous page before the
        // newly selected fragment is updated.
        this.pager.activePhotoView = null;
        updateFragmentAt(position, captionsVisible, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // remove menu items for disabled features
        if (menu != null) {
            // captionsEnabledByDefault is always true here, so the captions item is kept.
            if (!captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperSetAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        // Put share menu item on the action bar
        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource; its id
            // R.id.share is the case handled in onOptionsItemSelected.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                // Shares whichever page is showing when the item is tapped.
                Intent shareChooser = createShareChooser(pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                return true;
            case R.id.captions:
                // The flag is flipped first, so the current page, the other live pages and any
                // page built later all use the new value.
                captionsVisible = !captionsVisible;

                // Show or hide caption on current fragment immediately and animate if possible
                int currentPage = pager.getCurrentItem();
                // Only the visible page is animated.
                updateFragmentAt(currentPage, captionsVisible, true);

                // Show or hide caption on other mounted fragments in non-animated mode
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    PhotoViewerFragment fragment = null;
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = (PhotoViewerFragment) fragmentRef.get();
                    }
                    if (i != currentPage && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setAsWallpaper() {
      // Storage write permission is checked first. If it is granted, the wallpaper is applied at
      // once. Otherwise the request result comes back through onRequestPermissionsResult with this
      // code.
      permissionRequestCode = 2;
      if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) !=
          PackageManager.PERMISSION_GRANTED) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
          String rationale = getString(R.string.file_save_permission_request);
          // Both dialog buttons share this listener, and only the positive button re-issues the
          // request.
          showPermissionRationale(rationale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              if (which == DialogInterface.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(Gallery189533_Content.this,
                    new String[]{WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
              }
            }
          });
        } else {
          ActivityCompat.requestPermissions(this,
              new String[]{WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
      } else {
        applyWallpaper(pager.getCurrentItem());
      }
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener onRetry) {
      // The negative button also gets onRetry, and its which value fails the BUTTON_POSITIVE
      // check.
      new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale)
          .setPositiveButton(android.R.string.ok, onRetry)
          .setNegativeButton(android.R.string.cancel, onRetry).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
      // Only request code 2 is handled here; other codes go to the superclass.
      switch (requestCode) {
        case 2:
          // grantResults can be empty when the request is interrupted; in that case, and on
          // denial, nothing happens.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pager.getCurrentItem());
          }
          break;
        default:
          super.onRequestPermissionsResult(requestCode, permissions, grantResults);
          break;
      }
    }

    /**
     * Create context menu according to enabled features
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Both items use item id 0, so onContextItemSelected tells them apart by group id: 1 is
        // wallpaper and 3 is share.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperSetAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = pager.getCurrentItem();
        if (photoIndex != -1) {
            Intent shareIntent = null;
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSetAllowed) {
                        setAsWallpaper();
                    }
                    break;
                // Group 2 is never added by onCreateContextMenu; it still returns true without
                // doing anything.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareChooser(photoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
             }
             return true;
        }
        return super.onContextItemSelected(item);
    }

    private void applyWallpaper(int position) {
        if (wallpaperSetAllowed) {
            // On GINGERBREAD and later the chooser path is always taken; on older builds it is
            // taken only when LegacyWallpaperHelper.useChooser() says so, and otherwise the asset
            // is written straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || LegacyWallpaperHelper.useChooser()) {
                setWallpaperViaChooser(position);
            } else {
                String fromAssetPath = getPhotoPath(position);
                if (fromAssetPath != "") {
                    try {
                        // The pending flag is set before setStream so that the
                        // ACTION_WALLPAPER_CHANGED broadcast produces the success toast.
                        wallpaperSetPending = true;
                        InputStream imageAsset = getResources().getAssets().open(fromAssetPath);
                        WallpaperManager.getInstance(this).setStream(imageAsset);
                        imageAsset.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // On failure the flag is reset so that a later unrelated wallpaper change
                        // does not show the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void setWallpaperViaChooser(int position) {
        // Exports the asset to public storage, resolves it to a MediaStore content URI and offers
        // an ACTION_ATTACH_DATA chooser. If no activity can handle that, it uses the legacy
        // fallback or writes the wallpaper directly.
        if (wallpaperSetAllowed) {
            // Open Android Wallpaper Chooser
            String fromAssetPath = getPhotoPath(position);
            if (fromAssetPath != "") {

                // Write wallpaper image to external storage and look it up in MediaStore
                Uri wallpaperImageUri = exportWallpaperImage(position, wallpaperSetAllowed);

                Uri wallpaperMediaStoreUri = findMediaStoreUri(this, new File(wallpaperImageUri.getPath()));

                // When no MediaStore entry can be found or created, the method ends without any
                // feedback.
                if (wallpaperMediaStoreUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(wallpaperMediaStoreUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the app picked in the chooser open the content
                    // URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    }
                    catch (android.content.ActivityNotFoundException e) {
                        // The direct WallpaperManager write below is used only when the legacy
                        // helper has no fallback to show.
                        if (LegacyWallpaperHelper.hasFallback()) {
                            LegacyWallpaperHelper.showFallback(this);
                        }
                        else {
                            try {
                                if(fromAssetPath != ""){
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream imageAsset = getResources().getAssets().open(fromAssetPath);
                                        WallpaperManager.getInstance(this).setStream(imageAsset);
                                        imageAsset.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException ioexception) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the image by its absolute path in the DATA column. For a match with _ID 42, it
     * returns EXTERNAL_CONTENT_URI with "/42" appended. With no match, it inserts a row holding
     * only DATA if the file exists. It returns null when the file is neither found nor present.
     */
    private static Uri findMediaStoreUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath(); //$NON-NLS-1$

        ContentResolver cr = context.getContentResolver();
        Uri mediaStoreUri = null;
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ", //$NON-NLS-1$
                new String[]{ filePath }, null);
        if(cursor != null && cursor.moveToFirst()) {
            int imageIDCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int imageID = cursor.getInt(imageIDCol);
            mediaStoreUri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
        }
        else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                mediaStoreUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            }
        }
        // The cursor is closed on both the found and not-found branches.
        if (cursor != null) {
            cursor.close();
        }
        return mediaStoreUri;
    }
    /*
    * Save wallpaper image to external storage
    *
    * Get image file path from assets, open input stream and write it to file in
    * external storage. For API <8 use external storage file path.
    * For API >=8 use the public pictures directory.
    */
    private Uri exportWallpaperImage(int position, boolean isWallpaper) {
        String assetPath = getPhotoPath(position);
        Uri wallpaperImageUri = null;
        String fileName = null;
        String fileExtension = null;

        if (assetPath != "") {
            Uri parsedAssetPath = Uri.parse(assetPath);
            if (parsedAssetPath != null) {
                fileName = parsedAssetPath.getLastPathSegment();
                fileExtension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File saveFolder;
                // FROYO and later use the public Pictures directory; older builds build the same
                // path by hand. Both end in the "Broken Glass Wallpaper" folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveFolder = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + "Broken Glass Wallpaper");
                }
                else {
                    saveFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator +
                            "Pictures" +
                            File.separator +
                            "Broken Glass Wallpaper"
                    );
                }
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }
                String filePath = saveFolder.getAbsolutePath();
                if (filePath != null) {
                    filePath = buildUniqueFileUri(filePath, fileName, fileExtension);
                }
                if (filePath != null) {
                    wallpaperImageUri = Uri.parse(filePath);
                }
                if (wallpaperImageUri != null) {
                    AssetFileDescriptor imageFileDescriptor = null;
                    try {
                        // openFd gives a descriptor from which copyAssetToFile opens its own input
                        // stream.
                        imageFileDescriptor = getResources().getAssets().openFd(assetPath);
                        File imageFile = new File(wallpaperImageUri.getPath());
                        if (imageFile != null) {
                            copyAssetToFile(imageFileDescriptor, imageFile);
                            // Asks the media scanner to index the new file so it appears in the
                            // gallery.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperImageUri));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deletes any partly written file and shows the failure toast. The URI is
                        // still returned to the caller.
                        new File(wallpaperImageUri.getPath()).delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return wallpaperImageUri;
    }

    /*
     * Make file path unique by appending a numeric suffix
     */
    private static String buildUniqueFileUri(String path, String filenameStem, String extension) {
        String uniqueFileName;
        File uniqueFile;
        // Tries the bare name first, then adds 1, 2, and so on: if "wallpaper.jpg" and
        // "wallpaper1.jpg" both exist, the result ends in "wallpaper2.jpg".
        int suffix = 0;
        uniqueFileName = filenameStem + extension;
        uniqueFile = new File(path, uniqueFileName);
        while (uniqueFile.exists()) {
            uniqueFileName = filenameStem + String.valueOf(++suffix) + extension;
            uniqueFile = new File(path, uniqueFileName);
        }
        return "file://" + path + File.separator + uniqueFileName;
    }

    /*
     * Copy wallpaper image from assets to external storage
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File toFile) throws IOException {
        // Copies through 8 KB buffered streams. Any IOException from reading, writing or closing
        // is logged and rethrown. The finally block closes the input before the output.
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead = 0;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(toFile));
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * An inner class, so onReceive reads and clears the activity's wallpaperSetPending flag.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
          @Override
          public final void onReceive(Context context, Intent intent) {
              // When wallpaper changes after image is set from assets
              // show toast with confirmation
              if (wallpaperSetPending) {
                  // The success toast is shown only when a direct write is pending, and the flag
                  // is then cleared so that later wallpaper changes stay silent.
                  Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                  wallpaperSetPending = false;
              }
          }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
          super.onSaveInstanceState(savedInstanceState);
          // Save the user's current state
          if (savedInstanceState != null) {
              // Only the caption flag is saved here; the pager keeps its own page state through
              // the superclass.
              savedInstanceState.putBoolean(KEY_CAPTION_STATE, captionsVisible);
          }
        }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
          if (savedInstanceState != null) {
              // Reads the same key and default as onCreate, so the value restored here matches.
              captionsVisible = savedInstanceState.getBoolean(KEY_CAPTION_STATE, true);
          }
          // Always call the superclass so it can restore the view hierarchy
          super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        // These lifecycle overrides only call the superclass.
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
}
