/*
 * Starts the app's launcher activity under Robolectric the way a device launcher would, by
 * resolving MAIN/LAUNCHER through the package manager instead of naming a class. It also holds
 * helpers the tests reuse. launch builds the activity and takes it through setup, and currentPage
 * and page reach into the viewer's adapter for a page's view. waitForPhoto pumps the main looper
 * while Glide finishes. start then draws the whole decor view into a bitmap for the screenshot.
 */
package com.mivorio.dev457184.app593098;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the Android host here: the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to. It waits for the photo, prints the toolbar title and the
 * shown page's title and caption, and writes a screenshot to target/screen.png.
 * Run with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // -1 launches without an index_position extra, so the viewer opens on its default page,
        // which the tests expect to be 0.
        Gallery190849_Content viewer = (Gallery190849_Content) launch(-1).get();
        View page = currentPage(viewer);
        // Waiting first means the printed texts and the screenshot follow a loaded photo; after
        // ten seconds it goes on regardless.
        waitForPhoto(page);

        System.out.println("Toolbar: " + viewer.getSupportActionBar().getTitle());
        System.out.println("Title: " + ((TextView) page.findViewById(R.id.photo_title)).getText());
        System.out.println("Caption: " + ((TextView) page.findViewById(R.id.photo_caption)).getText());

        View decor = viewer.getWindow().getDecorView();
        // Sized from the decor view, which setup has already laid out; NATIVE graphics mode is
        // what makes draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** Starts the launcher's activity, with the index_position extra unless it is -1. */
    static ActivityController<? extends Activity> launch(int indexPosition) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Follows whatever activity the manifest marks MAIN/LAUNCHER in this package; extras play
        // no part in matching, so adding one afterwards changes nothing.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
        if (indexPosition != -1) {
            intent.putExtra("index_position", indexPosition);
        }
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // laid out and ready for input.
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** The view of the viewer's current page. */
    static View currentPage(Gallery190849_Content viewer) {
        return page(viewer, viewer.photoPager.getCurrentItem());
    }

    /** The view of the viewer's live page at position. */
    static View page(Gallery190849_Content viewer, int position) {
        // Reaches only pages the adapter currently holds; callers idle the looper after paging so
        // that the page at position has been made.
        return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /** Runs the main looper until Glide has set the page's photo, for at most ten seconds. */
    static ImageView waitForPhoto(View page) throws InterruptedException {
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        long deadline = System.currentTimeMillis() + 10000;
        // Each round sleeps 20 ms so Glide's worker threads can finish, then idles the main looper
        // so their posted results reach the ImageView; on timeout the photo comes back empty and
        // the caller's assertions fail instead of hanging.
        while (photo.getDrawable() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return photo;
    }
}
