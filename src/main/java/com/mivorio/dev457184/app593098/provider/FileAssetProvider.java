/*
 * Exposes files packed in the APK's assets through content Uris. openAssetFile turns the Uri path
 * into an asset path and returns its descriptor, and getType gives one fixed JPEG type. The row
 * operations do nothing. A missing asset reaches the caller as FileNotFoundException, which the
 * tests rely on.
 */
package com.mivorio.dev457184.app593098.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps as image/jpeg: the Uri's path is the asset path, so
 * content://com.mivorio.dev457184.app593098.provider.FileAssetProvider/a/b.jpg serves a/b.jpg.
 * It serves files only: no rows.
 */
public class FileAssetProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Nothing to set up; returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // The same type for every Uri, whatever file it names.
        return "image/jpeg";
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // substring(1) drops the leading slash, so path /a/b.jpg becomes asset a/b.jpg; openFd
            // also fails with an IOException for an asset stored compressed in the APK.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        } catch (IOException ex) {
            // Rewrapped because openAssetFile may throw only FileNotFoundException; the message
            // keeps the Uri for context.
            throw new FileNotFoundException(uri + ": " + ex.getMessage());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
