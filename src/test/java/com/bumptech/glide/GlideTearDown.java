/*
 * Lives in com.bumptech.glide so that Java access rules let tests outside the package call
 * tearDown.
 */
package com.bumptech.glide;

/** Reaches Glide's package-private tearDown, so that each test starts with a new Glide. */
public final class GlideTearDown {
    public static void tearDown() {
        Glide.tearDown();
    }
}
