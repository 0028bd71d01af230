/*
 * Wraps an activity so that any number of pages can register their photo views for that activity's
 * context menu; the activity is held for as long as the helper lives.
 */
package com.mivorio.dev457184.app593098;

import android.app.Activity;
import android.view.View;

/**
 * Handed to every page of the viewer: it registers the page's photo for the activity's context
 * menu, which offers wallpaper and share.
 */
public class WallpaperHelper {
    private final Activity activity;

    private WallpaperHelper(Activity activity) {
        this.activity = activity;
    }

    public static WallpaperHelper create(Activity activity) {
        return new WallpaperHelper(activity);
    }

    public void registerPhotoView(View photo) {
        activity.registerForContextMenu(photo);
    }
}
