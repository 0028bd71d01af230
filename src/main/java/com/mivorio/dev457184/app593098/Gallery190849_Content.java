/*
 * Shows a swipeable, full-screen pager of photos bundled as app assets, with a title and caption
 * for each page, and lets the user toggle captions, share the current photo or set it as
 * wallpaper. The file, title and caption string arrays are indexed by the same page position, and
 * PhotoPagerAdapter turns each position into a PhotoViewerFragment. The captionsShown flag is the
 * one shared piece of UI state: it is saved across recreation, read when each fragment is built,
 * and pushed to live fragments on toggle, scroll and page selection. Setting a wallpaper always
 * runs ensureStoragePermission, then setAsWallpaper, and may continue in
 * onRequestPermissionsResult. It either streams the asset straight into WallpaperManager or copies
 * it to public storage and hands a MediaStore URI to an attach-data chooser. The wallpaperPending
 * flag links that flow to WallpaperSetReceiver, so a success toast appears only after a change
 * this screen started.
 */
package com.mivorio.dev457184.app593098;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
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
import android.provider.MediaStore.Images;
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
import android.widget.LinearLayout;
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

public class Gallery190849_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    int currentIndex = -1;
    /**
     * When true, onCreate reads the "index_position" intent extra and opens the pager on that page
     * instead of page 0.
     */
    private boolean restoreIndexFromExtras = true;
    /**
     * Computed once when the activity is constructed; it hides the wallpaper menu and context
     * entries and gates every branch of setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureSupport.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this activity exists.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before WallpaperManager.setStream and cleared on IOException or after the
     * success toast, so wallpaper changes made elsewhere show no toast here.
     */
    private boolean wallpaperPending = false;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    /**
     * Starts from captionsEnabled, is overwritten from the "CaptionState" saved value, is flipped
     * by the captions menu item and is passed to each new page fragment.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Null until onCreate creates it, so fragments must not be built before onCreate runs.
     */
    private WallpaperHelper viewHelper = null;
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart; any other style id from the
        // base class is returned unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
            resId = R.style.DetailOverrides_PinnedNoImage;

        return resId;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer, AdConfig.AdPlacement.CONTENT);
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a page position to a weak reference to the fragment last instantiated there, so the
         * captions toggle can reach live off-screen pages without keeping destroyed fragments in
         * memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array alone, so the title and caption
            // arrays must be at least as long or getItem will index past their end.
            return getResources().getStringArray(R.array.Gallery190849_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] fileNames = res.getStringArray(R.array.Gallery190849_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery190849_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery190849_photo_captions);
                // Builds the same asset-relative folder prefix as getPhotoPath, so a page and its
                // share or wallpaper action point at the same asset file.
                String pathPrefix = "Gallery190849" + File.separator;
                pathPrefix += "gallery_593098_457184_190849" + File.separator;

                if ((fileNames != null) &&
                        (titles != null) &&
                        (captions != null)) {
                    // For position 2 the fragment gets prefix + fileNames[2], titles[2] and
                    // captions[2], with the captionsShown value current at creation time.
                    return PhotoViewerFragment.newInstance(
                            pathPrefix + fileNames[position],
                            titles[position],
                            captions[position],
                            captionsShown,
                            viewHelper);
                }
            }
            // Null is returned only when the resources or one of the arrays cannot be obtained.
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Returns the fragment the manager still holds for this position, or creates one
            // through getItem.
            Object obj = super.instantiateItem(container, position);

            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)obj;

                // Any older reference for this slot is cleared before it is replaced, so the map
                // holds at most one reference per position.
                WeakReference<Fragment> weakObj = fragmentRefs.get(position);
                if (weakObj != null) {
                    weakObj.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return obj;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The reference is cleared but the map entry stays, so later lookups for this position
            // get null from get().
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakObj = fragmentRefs.get(position);
            if (weakObj != null) {
                weakObj.clear();
            }
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the
            // toast to changes this screen started.
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context,
                        R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();

                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery190849_activity_title);

        if (savedInstanceState != null) {
            // Defaults to true when the key is absent.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        viewHelper = WallpaperHelper.create(this);
        // Registration here must stay paired with the single unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = findViewById(R.id.pager);
        // A 16 dp gap between pages, converted to pixels for the current screen; at a density of
        // 2.0 this is 32 px.
        photoPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        photoPager.setAdapter(pagerAdapter);
        // The activity itself handles scroll and selection callbacks to keep captions in sync on
        // visible pages.
        photoPager.setOnPageChangeListener(this);

        if (restoreIndexFromExtras) {
            Bundle extras = getIntent().getExtras();
            int index = -1;

            if (extras != null) {
                // -1 means no extra was supplied, and in that case the pager stays on its first
                // page.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                photoPager.setCurrentPage(index, false);
            }
        }

        AdLoader.loadAd(this,
                findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // "CaptionState" is the same key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read before calling super, so captionsShown already holds the saved value while the
            // base class restores its state.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 matches the permissionRequestCode that ensureStoragePermission sets before
            // asking.
            case 2:
                // The platform delivers an empty result array when the permission request is
                // interrupted, and no action is taken then.
                if (grantResults.length <= 0) {
                    // Nothing to do
                } else {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // On grant, the wallpaper flow resumes for whichever page is current at
                        // that moment.
                        setAsWallpaper(photoPager.getCurrentItem());
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Set to 2 in ensureStoragePermission before any request; the rationale dialog listener reads
     * it later.
     */
    private int permissionRequestCode;

    private Uri copyPhotoToStorage(int currentIndex, boolean forWallpaper) {
        String filePath = getPhotoPath(currentIndex);
        if (filePath != "") {
            Uri fileAssetUri = Uri.parse(filePath);
            if (fileAssetUri != null) {
                String fileName = fileAssetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                String destinationFileName;
                if (!forWallpaper) {
                    if ((fileName == null) || ("".equals(fileName))) {
                        destinationFileName = "image";
                        extension = ".jpg";
                    } else {
                        destinationFileName = fileName;
                    }
                } else {
                    if ((fileName == null) || ("".equals(fileName))) {
                        destinationFileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        // Wallpaper copies are always named "wallpaper" plus the asset's own
                        // extension, and uniqueFileUri then adds a counter if needed.
                        destinationFileName = "wallpaper";
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                }

                String path;
                File directory;
                // getExternalStoragePublicDirectory exists from API 8; older builds put together
                // the same Pictures path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Android PKJ");
                } else {
                    directory = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator +
                                    "Android PKJ");
                }

                if (!directory.exists()) {
                    // Missing parent folders are created as well.
                    directory.mkdirs();
                }

                path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, destinationFileName, extension);
                }
                fileAssetUri = (path != null) ? Uri.parse(path) : null;

                File outputFile = null;
                if (fileAssetUri != null) {
                    outputFile = new File(fileAssetUri.getPath());
                }
                if (outputFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; a compressed asset throws an IOException here and the method
                        // returns null.
                        AssetFileDescriptor asset = getAssets().openFd(filePath);

                        copyAssetToFile(asset, outputFile);

                        // Make the media scanner aware of the new file so the photo shows up in the appropriate directories
                        Intent scanner = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileAssetUri);
                        sendBroadcast(scanner);

                        return fileAssetUri;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // The caller treats null as a failure and shows the "failed to set
                        // wallpaper" toast.
                        return null;
                    }
                }

                // Reached only when no output file could be formed; the URI is then null.
                return fileAssetUri;
            }
        }
        return null;
    }
    /**
     * Entry point for the wallpaper action from both the options menu and the context menu. If
     * write permission is already held it calls setAsWallpaper at once. Otherwise it shows a
     * rationale dialog whose OK button requests the permission, or requests it directly, and the
     * answer arrives in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // One listener serves both buttons; only the positive button goes on to
                        // request the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery190849_Content.this,
                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
                    }
                };
                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, permissionRequestCode);
            return;
        }
        setAsWallpaper(photoPager.getCurrentItem());
    }

    private void updateFragmentCaptions(int position, boolean captionsShown, boolean animate)
    {
        // Positions outside the pager are ignored, such as position + 1 while the last page is
        // scrolled.
        if ((position < 0) || (position >= pagerAdapter.getCount()))
            return;

        // instantiateItem works as a lookup here: it returns the fragment already held for the
        // position, or creates one, and it also refreshes fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(
                photoPager, position);
        if (fragment != null) {
            fragment.setCaptionsShown(captionsShown, animate);
        }
    }
    // Appends a counter to the file name until no file with that name exists in the directory
    private static String uniqueFileUri(String directory, String filename, String extension)
    {
        File test;
        int n = 0;
        String candidate = filename + extension;
        test = new File(directory, candidate);
        while(test.exists()){
            // If "wallpaper.jpg" exists, the loop tries "wallpaper1.jpg", then "wallpaper2.jpg",
            // and so on until one is free.
            candidate = filename + (++n) + extension;
            test = new File(directory, candidate);
        }
        // Returned as a URI string so the caller can parse it with Uri.parse.
        return ("file://" + directory + File.separator + candidate);
    }

    private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile)
        throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try {
            // Copies in 8 KB chunks; on failure the exception is logged and rethrown to the
            // caller, and both streams are closed in finally.
            byte[] buffer = new byte[8192];
            int len;

            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            // read returns -1 at the end of the stream, and only the len bytes actually read are
            // written, since the last chunk is usually shorter than the buffer.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND image/jpeg intent in a chooser. Its stream extra is a content URI made
     * of the provider authority followed by the asset-relative path from getPhotoPath. It returns
     * null when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int currentItem) {
        if (shareEnabled) {
            Intent shareInt = new Intent(Intent.ACTION_SEND);
            shareInt.setType("image/jpeg");

            String imageUri = getPhotoPath(currentItem);
            if (imageUri != "") {
                shareInt.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                        "content://com.mivorio.dev457184.app593098.provider.FileAssetProvider/" + imageUri));
            } else {
                shareInt = null;
            }

            if (shareInt != null) {
                shareInt = Intent.createChooser(shareInt, getString(R.string.share_using));
                return shareInt;
            }
        }
        return null;
    }

    /**
     * Maps a page index to its asset-relative path, or "" when the index is out of range; index 0
     * with file "a.jpg" gives "Gallery190849/gallery_593098_457184_190849/a.jpg" where the
     * separator is "/".
     */
    private String getPhotoPath(int currentItem) {
        String[] filenames = getResources().getStringArray(R.array.Gallery190849_photo_files);
        String filePath = "";

        if (currentItem >= 0 && currentItem < filenames.length) {
            String filename = filenames[currentItem];
            if (filename != "") {
                filePath = "Gallery190849" + File.separator;
                filePath += "gallery_593098_457184_190849" + File.separator;
                filePath += filename;
            }
        }

        return filePath;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // The flag is global to the screen, so the new value also applies to pages created
                // later in getItem.
                captionsShown = !captionsShown;

                int currentItem = photoPager.getCurrentItem();
                // Only the current page animates; the loop below updates other live pages without
                // animation.
                updateFragmentCaptions(currentItem, captionsShown, true);

                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Positions that were never instantiated, or whose reference was cleared, give
                    // null and are skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)( (weakRef != null) ? weakRef.get() : null );
                    if ((i != currentItem) && (fragment != null))
                        fragment.setCaptionsShown(captionsShown, false);
                }
                return true;

            case R.id.share:
                startActivity(createShareIntent(photoPager.getCurrentItem()));
                return true;

            case R.id.set_as_wallpaper:
                // Wallpaper always goes through the storage permission check first, which then
                // calls setAsWallpaper.
                ensureStoragePermission();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On platforms older than Gingerbread without chooser support, it streams the asset straight
     * into WallpaperManager. Otherwise it copies the photo to storage, finds or inserts its
     * MediaStore row and offers an attach-data chooser. If no app can take that intent, it uses
     * WallpaperSupport's fallback, or else the direct stream.
     */
    private void setAsWallpaper(int currentItem) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isChooserSupported()){
            if (wallpaperEnabled) {
                String filePath = getPhotoPath(currentItem);
                if (filePath != "") {
                    try {
                        // Set before setStream so the change broadcast that follows finds the flag
                        // and shows the success toast.
                        wallpaperPending = true;

                        InputStream isStream = getAssets().open(filePath);

                        try {
                            // finally closes the asset stream even when setStream throws.
                            WallpaperManager.getInstance(this).setStream(isStream);
                        } finally {
                            isStream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperPending = false;
                        Toast toast = Toast.makeText(Gallery190849_Content.this,
                                R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        } else {
            if (wallpaperEnabled) {
                String filePath = getPhotoPath(currentItem);
                Uri fileAssetUri;
                if (filePath != "") {
                    if (wallpaperEnabled) {
                        // wallpaperEnabled is known to be true here, so the copy is named
                        // "wallpaper" plus the extension.
                        Uri uri = copyPhotoToStorage(currentItem, wallpaperEnabled);
                        if (uri == null) {
                            Toast toast = Toast.makeText(Gallery190849_Content.this,
                                    R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                            toast.show();
                            return;
                        }

                        File file = new File(uri.getPath());
                        String path = file.getAbsolutePath();

                        ContentResolver resolver = getContentResolver();
                        String[] projection = new String[] { Images.ImageColumns._ID, };

                        fileAssetUri = null;

                        String[] selection = new String[] { path, };
                        // Looks up an existing MediaStore row whose DATA equals this file path, so
                        // an image that is already indexed is reused instead of inserted again.
                        Cursor c = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                Images.Media.DATA + "=? ", selection, null);
                        if ((c != null) && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(Images.ImageColumns._ID));
                            fileAssetUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(Images.Media.DATA, path);

                            fileAssetUri = getContentResolver().insert(
                                    Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (c != null) {
                            c.close();
                        }

                        if (fileAssetUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(fileAssetUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the app the user picks read and write the content URI without
                            // holding storage permission itself.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent,
                                    getResources().getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (filePath != "") {
                                            try {
                                                // Same direct-stream path as the branch for older
                                                // platforms, including the pending flag for the
                                                // success toast.
                                                wallpaperPending = true;

                                                InputStream isStream = getAssets().open(filePath);

                                                try {
                                                    WallpaperManager.getInstance(this).setStream(isStream);
                                                } finally {
                                                    isStream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException ex2) {
                                                wallpaperPending = false;
                                                Toast toast = Toast.makeText(Gallery190849_Content.this,
                                                        R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                                toast.show();
                                            }
                                        }
                                    } catch (NullPointerException ex2) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override protected void onResume() { super.onResume(); }
    @Override protected void onPause() { super.onPause(); }
    @Override protected void onStart() { super.onStart(); }
    @Override protected void onStop() { super.onStop(); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Features that are switched off have their entries removed from the inflated menu.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than from the menu resource, and is always
            // shown as a toolbar action with its icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 (wallpaper) and 3 (share) identify the entries in onContextItemSelected;
            // both use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = photoPager.getCurrentItem();

        if (currentItem != -1) {
            // Dispatches on the group id because both entries share item id 0.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    return true;

                // No group 2 entry is added in onCreateContextMenu; such an item is consumed
                // without any action.
                case 2:
                    return true;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // ViewPager.OnPageChangeListener callbacks

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // Both the page being left and the next page are visible during a swipe, so both get the
        // current caption state; an index past the last page is ignored by the range check.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }
    @Override
    public final void onPageSelected(int position) {
        photoPager.pendingItem = null;

        // Catches a selected page whose fragment missed the latest toggle because it was not live
        // then.
        updateFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery190849_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Every screen of this class reports the fixed type "Photo".
        return "Photo";
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
        setContentView(R.layout.photo_main);
    }
}
