/*
 * Serves files in files/apk read-only to the package installer through content Uris built by
 * uriFor, and resolves each Uri back to a file by its last segment under ApkDownloader.apkDir.
 * Only reading is supported; query, insert, delete and update do nothing.
 */
package com.xy.common.xysdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands the package installer read access to an APK that ApkDownloader saved in the app's own
 * storage (files/apk): from Android 7 a file:// Uri may not leave the app. Not exported; the
 * installer reads only through the Uri grant of the install Intent.
 */
public class ApkFileProvider extends ContentProvider {

    static Uri uriFor(Context context, File apk) {
        // The authority is the package name plus .apkfiles, which must match the provider's
        // declaration for the Uri to resolve. The file name becomes the single path segment.
        return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkfiles").appendPath(apk.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the last path segment is used, so the file always lies directly in files/apk; a
        // missing file makes open throw FileNotFoundException.
        File apk = new File(ApkDownloader.apkDir(getContext()), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return ApkDownloader.APK_MIME;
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
