/*
 * Fixed answers about setting a wallpaper: the chooser is always reported as supported and a
 * fallback as absent, so callers that follow these answers never reach showFallback.
 */
package com.mivorio.dev457184.app593098;

import android.app.Activity;

/** How a wallpaper can be set beside WallpaperManager. */
public final class WallpaperSupport {
    /** The ATTACH_DATA chooser exists on every version this app runs on (minSdkVersion 14). */
    public static boolean isChooserSupported() {
        return true;
    }

    /** This app has no wallpaper screen of its own to fall back on. */
    public static boolean hasFallback() {
        return false;
    }

    /** Called only when hasFallback() is true; with no fallback there is nothing to show. */
    public static void showFallback(Activity activity) {
    }
}
