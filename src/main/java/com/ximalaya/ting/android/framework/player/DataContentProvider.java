package com.ximalaya.ting.android.framework.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds no data: it gives content URIs that observers register for and that the player side
 * notifies (e.g. getUri(2) when a track of an album starts). Android 8.0 and later want a
 * provider behind every notified URI.
 */
public class DataContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ximalaya.ting.android.dataprovider";

    /**
     * content://com.ximalaya.ting.android.dataprovider/data/<type>
     */
    public static Uri getUri(int type) {
        return Uri.parse("content://" + AUTHORITY + "/data/" + type);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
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
