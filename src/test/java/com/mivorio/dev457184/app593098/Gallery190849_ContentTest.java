/*
 * Robolectric tests of the viewer screen, each launched through StartApp.launch so that the
 * manifest's launcher entry is what gets exercised. They drive the UI through toolbar items, long
 * presses and dialog buttons, idling the main looper after each action so posted work runs.
 * Results are read from shadows: started activities, permission requests, dialogs, toasts and
 * content resolver inserts. tearDown resets Glide and FeatureSupport's static switch, since both
 * outlive a single test in the same JVM.
 */
package com.mivorio.dev457184.app593098;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.GlideTearDown;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The viewer's features, each started from the app's launcher as StartApp starts it. */
@RunWith(RobolectricTestRunner.class)
public class Gallery190849_ContentTest {
    /**
     * Base Uri of FileAssetProvider; appending an asset path gives the Uri that a shared photo is
     * expected to carry.
     */
    private static final String PROVIDER = "content://com.mivorio.dev457184.app593098.provider.FileAssetProvider/";
    /**
     * Asset behind the second page, position 1, which is where most tests launch or page to.
     */
    private static final String SECOND_PHOTO = "Gallery190849/gallery_593098_457184_190849/p2.jpg";
    /**
     * The permission requested before a wallpaper copy is written to public storage.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        // Glide is a process-wide singleton; without this, a test would inherit the previous
        // test's instance and its ties to destroyed activities.
        GlideTearDown.tearDown();
        // Static, so withWallpaperDisabledNeitherItemIsOffered would otherwise disable wallpaper
        // for every later test.
        FeatureSupport.wallpaperDisabled = false;
    }

    // Opening the viewer, with the ad placement.
    @Test
    public void opensOnThePageGivenByIndexPosition() throws Exception {
        // Index 2 is the last of three pages, so this also checks an index at the end of the
        // range.
        Gallery190849_Content viewer = launch(2);

        assertEquals(viewer.getString(R.string.Gallery190849_activity_title), viewer.getSupportActionBar().getTitle());
        assertEquals(3, viewer.photoPager.getAdapter().getCount());
        assertEquals(2, viewer.photoPager.getCurrentItem());
        // Expects 16 dp in pixels, truncated to int: at density 1.5 that is 16 × 1.5 = 24 px.
        assertEquals((int) (16 * viewer.getResources().getDisplayMetrics().density), viewer.photoPager.getPageMargin());
        // Exactly one child in the ad container shows that the posted ad load has already run by
        // the end of setup.
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    // Paging, with Glide configured by GlideConfiguration.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachPageShowsItsPhotoTitleAndCaption() throws Exception {
        Gallery190849_Content viewer = launch(-1);
        assertEquals(0, viewer.photoPager.getCurrentItem());

        // Moving to page 1 makes the second asset the one to load and check.
        viewer.photoPager.setCurrentItem(1);
        View page = StartApp.currentPage(viewer);
        // The cast holds only when Glide delivered a GlideBitmapDrawable, whose bitmap is then
        // compared.
        Bitmap photo = ((GlideBitmapDrawable) StartApp.waitForPhoto(page).getDrawable()).getBitmap();

        // ARGB_8888 is the decode format that GlideConfiguration is expected to choose.
        assertEquals(Bitmap.Config.ARGB_8888, photo.getConfig());
        // Compares the asset's corner pixel with the centre of the shown bitmap; the centre
        // escapes any edge scaling or cropping, so the check expects a photo of even colour.
        assertEquals(BitmapFactory.decodeStream(viewer.getAssets().open(SECOND_PHOTO)).getPixel(0, 0),
                photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
        assertEquals("Green", text(page, R.id.photo_title));
        assertEquals("A green placeholder photo", text(page, R.id.photo_caption));
    }

    // Captions.
    @Test
    public void captionsToggleOnLivePagesAndStayHiddenAfterRecreation() throws Exception {
        ActivityController<? extends Activity> controller = StartApp.launch(-1);
        Gallery190849_Content viewer = (Gallery190849_Content) controller.get();

        // The captions item toggles: the first choice hides and the second shows, on every live
        // page, here 0 and its neighbour 1.
        choose(viewer, R.id.captions);
        assertEquals(View.GONE, captionVisibility(viewer, 0));
        assertEquals(View.GONE, captionVisibility(viewer, 1));
        choose(viewer, R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(viewer, 0));
        assertEquals(View.VISIBLE, captionVisibility(viewer, 1));

        // Hidden again before paging, so page 2 is made while captions are off.
        choose(viewer, R.id.captions);
        // A page made after the change starts hidden.
        viewer.photoPager.setCurrentItem(2);
        // Idling lets the pager make page 2 so that page() can reach it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, captionVisibility(viewer, 2));

        // recreate destroys and rebuilds the activity, and the fragments come back from their
        // saved arguments, so hidden captions must survive with no live page to copy from.
        viewer = (Gallery190849_Content) controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Both pages are checked because each restored fragment reads only its own arguments.
        assertEquals(View.GONE, captionVisibility(viewer, 1));
        assertEquals(View.GONE, captionVisibility(viewer, 2));
    }

    // Sharing, served by FileAssetProvider.
    @Test
    public void shareOffersTheCurrentPhotoThatTheProviderServes() throws Exception {
        // Launched at index 1, so the shared photo must be SECOND_PHOTO.
        Gallery190849_Content viewer = launch(1);
        choose(viewer, R.id.share);

        // Share goes out as a chooser that wraps ACTION_SEND; chosen unwraps it.
        Intent send = chosen(viewer, Intent.ACTION_SEND);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + SECOND_PHOTO, stream.toString());
        // Opening the stream through the ContentResolver goes through
        // FileAssetProvider.openAssetFile, so equal bytes show that the provider serves the asset
        // unchanged.
        assertArrayEquals(bytes(viewer.getAssets().open(SECOND_PHOTO)),
                bytes(viewer.getContentResolver().openInputStream(stream)));
    }

    @Test(expected = FileNotFoundException.class)
    public void theProviderRefusesAUriThatNamesNoAsset() throws Exception {
        // The asset name does not exist, so openFd's IOException must arrive here as
        // FileNotFoundException.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                Uri.parse(PROVIDER + "Gallery190849/gallery_593098_457184_190849/none.jpg"));
    }

    // Set as wallpaper.
    @Test
    public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersIt() throws Exception {
        Gallery190849_Content viewer = launch(1);
        // Folder under the public Pictures directory where the copies are expected.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Android PKJ");

        choose(viewer, R.id.set_as_wallpaper);
        // Without the permission, choosing the item only requests it with request code 2, and
        // nothing is written yet.
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertFalse(new File(directory, "wallpaper.jpg").exists());

        // Robolectric shows no permission dialog, so the test grants in the shadow and delivers
        // the result itself, as the system would after the user accepts.
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        viewer.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        byte[] photo = bytes(viewer.getAssets().open(SECOND_PHOTO));
        assertArrayEquals(photo, bytes(new FileInputStream(new File(directory, "wallpaper.jpg"))));
        // The copy must also be registered in MediaStore: the first recorded insert carries the
        // file's absolute path in the DATA column.
        ContentValues row = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(new File(directory, "wallpaper.jpg").getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
        // The ATTACH_DATA intent must point at a MediaStore images Uri and carry both read and
        // write grants, so the chosen app can open it.
        Intent attach = chosen(viewer, Intent.ACTION_ATTACH_DATA);
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masking with grants ignores whatever other flags the intent carries.
        assertEquals(grants, attach.getFlags() & grants);

        // Once granted, the item goes straight on, and the copy takes the next free name.
        choose(viewer, R.id.set_as_wallpaper);
        // wallpaper.jpg exists by now, so the second copy must be wallpaper1.jpg, made with no new
        // permission request.
        assertArrayEquals(photo, bytes(new FileInputStream(new File(directory, "wallpaper1.jpg"))));
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() throws Exception {
        Gallery190849_Content viewer = launch(1);
        // Makes the activity take the rationale path, where a dialog comes before any request.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);

        choose(viewer, R.id.set_as_wallpaper);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Showing the dialog alone must not request the permission.
        assertNull(shadowOf(viewer).getLastRequestedPermission());
        // The negative button must dismiss without asking; idling first runs any click handling
        // that was posted.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        choose(viewer, R.id.set_as_wallpaper);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button leads to the request, with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void withNoAppForTheChooserWallpaperManagerSetsThePhotoAndTheChangeIsToasted() throws Exception {
        Gallery190849_Content viewer = launch(1);
        shadowOf(viewer.getApplication()).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when no
        // activity matches the intent, which is the no-app case this test covers.
        shadowOf(viewer.getApplication()).checkActivities(true);

        choose(viewer, R.id.set_as_wallpaper);
        // The recording shadow received exactly the asset's bytes, so setStream got the photo
        // unchanged.
        assertArrayEquals(bytes(viewer.getAssets().open(SECOND_PHOTO)), RecordingWallpaperManager.wallpaper);
        // No toast yet: the success message waits for the broadcast below, not for setStream.
        assertNull(ShadowToast.getLatestToast());

        // The recording shadow sends no broadcast, so the test sends WALLPAPER_CHANGED itself, and
        // idling delivers it.
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(viewer.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Records the wallpaper that is set. Robolectric 4.18.1's own shadow of WallpaperManager names
     * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, and cannot be loaded.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static because Robolectric creates the shadow instance itself; it is never reset, so
         * only a test that installs this shadow should read it.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = bytes(data);
            // setStream returns a wallpaper id, and the tests never check it.
            return 1;
        }
    }

    @Test
    public void withWallpaperDisabledNeitherItemIsOffered() throws Exception {
        // Must be set before launch, since an activity that already exists would not see the
        // change.
        FeatureSupport.wallpaperDisabled = true;
        Gallery190849_Content viewer = launch(1);

        // The wallpaper item is left out of the toolbar altogether, not merely hidden, so findItem
        // gives null.
        assertNull(((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.set_as_wallpaper));
        ListView items = contextMenu(viewer).getListView();
        // The context menu keeps share as its only item.
        assertEquals(1, items.getAdapter().getCount());
        assertEquals(viewer.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(0).toString());
    }

    // The context menu, registered through WallpaperHelper.
    @Test
    public void aLongPressOnThePhotoOpensItsMenuAlsoAfterRecreation() throws Exception {
        ActivityController<? extends Activity> controller = StartApp.launch(1);
        Gallery190849_Content viewer = (Gallery190849_Content) controller.get();

        // Long-presses the current page's photo, which its page registered through
        // WallpaperHelper.
        AlertDialog menu = contextMenu(viewer);
        assertEquals(viewer.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle().toString());
        ListView items = menu.getListView();
        assertEquals(viewer.getString(R.string.photo_context_menu_wallpaper), items.getAdapter().getItem(0).toString());
        assertEquals(viewer.getString(R.string.photo_context_menu_share), items.getAdapter().getItem(1).toString());
        // Position 1 is share, and it must start the same chooser as the toolbar item.
        items.performItemClick(null, 1, 1);
        Uri stream = chosen(viewer, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + SECOND_PHOTO, stream.toString());

        // After recreation each page makes its own helper in onCreateView, so the long press must
        // still open the menu; position 0, wallpaper, then requests storage with code 2, as
        // nothing was granted.
        viewer = (Gallery190849_Content) controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        contextMenu(viewer).getListView().performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    // Up only towards a reachable parent.
    @Test
    public void upShowsOnlyWhenAParentScreenIsReachable() throws Exception {
        Gallery190849_Content viewer = launch(-1);
        // The launched viewer has no reachable parent, so the Up bit in the display options is
        // clear.
        assertEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Built directly rather than from the launcher; its parent name is the viewer class, an
        // activity of this app, so Up is expected on.
        viewer = Robolectric.buildActivity(ViewerWithViewerAsParent.class).setup().get();
        assertNotEquals(0, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    /**
     * Only the parent names change, so any difference in Up comes from them.
     */
    public static class ViewerWithViewerAsParent extends Gallery190849_Content {
        @Override
        public String[] getParentClassNamesArray() {
            return new String[] {Gallery190849_Content.class.getName()};
        }
    }

    /**
     * Drops the controller, for tests that never recreate.
     */
    private static Gallery190849_Content launch(int indexPosition) throws Exception {
        return (Gallery190849_Content) StartApp.launch(indexPosition).get();
    }

    /** Chooses an item of the toolbar's options menu. */
    private static void choose(Activity activity, int itemId) {
        // performIdentifierAction returns false when no item with that id handles it, so the
        // assert catches a missing item; idling then runs what the handler posted.
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside the chooser that the activity started last, checked for its action. */
    private static Intent chosen(Activity activity, String action) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the activity
        // started after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real intent travels inside the chooser as EXTRA_INTENT.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    /** Long-presses the current page's photo and returns the context menu's dialog. */
    private static AlertDialog contextMenu(Gallery190849_Content viewer) {
        // performLongClick returns true only if something handled the press, so the assert fails
        // when the photo was never registered for the menu.
        assertTrue(StartApp.currentPage(viewer).findViewById(R.id.photo).performLongClick());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int captionVisibility(Gallery190849_Content viewer, int position) {
        // Reads the caption panel of the live page at position, which setCaptionsShown leaves GONE
        // or VISIBLE.
        return StartApp.page(viewer, position).findViewById(R.id.photo_caption_panel).getVisibility();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads to end of stream in 8192-byte chunks, then closes the stream, so callers can pass a
     * freshly opened one inline.
     */
    private static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
