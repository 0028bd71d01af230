/*
 * A single static switch decides whether the viewer offers set-as-wallpaper, and tests flip it
 * directly between runs.
 */
package com.mivorio.dev457184.app593098;

/** The app's optional features. Set as wallpaper is offered unless it is disabled here. */
public final class FeatureSupport {
    /** Read by each activity when it is constructed. */
    static boolean wallpaperDisabled = false;

    public static boolean isWallpaperDisabled() {
        return wallpaperDisabled;
    }
}
