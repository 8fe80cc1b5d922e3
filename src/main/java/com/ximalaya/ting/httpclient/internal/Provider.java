/*
 * Exposes three SQLite tables, holding cached requests, their params and their headers, through a
 * ContentProvider that maps each content URI to a table name. init must run before any access: it
 * builds the static URIs from the app's package name and registers them with the shared matcher,
 * and until then the URIs are null and nothing matches. onCreate opens the database for writing
 * once, and every CRUD call reuses it, passing the caller's selection through to SQLite. Param and
 * header rows refer to a request row through request_id.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.model.CacheEntry;

public class Provider extends ContentProvider {
    static Uri requestUri;
    static Uri paramUri;
    static Uri headerUri;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private SQLiteDatabase database;

    public static void init(Context context) {
        // The authority is the application package name plus a fixed suffix, so every app that
        // uses this code gets its own authority.
        String authority = context.getApplicationContext().getPackageName() + ".com.ximalaya.ting.httpclient";
        requestUri = Uri.parse("content://" + authority + "/request");
        paramUri = Uri.parse("content://" + authority + "/param");
        headerUri = Uri.parse("content://" + authority + "/header");

        uriMatcher.addURI(authority, "request", 0);
        uriMatcher.addURI(authority, "param", 1);
        uriMatcher.addURI(authority, "header", 2);
    }

    /**
     * Maps the matcher codes 0, 1 and 2 to table names; any URI the matcher does not know yields
     * null.
     */
    private String getTableName(Uri uri) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                table = "request";
                break;
            case 1:
                table = "param";
                break;
            case 2:
                table = "header";
                break;
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        database = databaseHelper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);
        long cnt = database.insert(table, null, values);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and that id is appended
        // to the URI. Row 5 in request gives ".../request/5", which ResponseStore reads back with
        // ContentUris.parseId.
        return ContentUris.withAppendedId(uri, cnt);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        int cnt = database.delete(table, selection, selectionArgs);
        return cnt;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        int cnt = database.update(table, values, selection, selectionArgs);
        return cnt;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // The schema is at version 1. Raising the version calls onUpgrade, which does nothing
            // here, so existing tables would keep their old shape.
            super(context, "http_client_cache", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The request table's schema is defined by CacheEntry. The param and header tables
            // have no foreign key, so ResponseStore deletes their rows itself.
            db.execSQL(CacheEntry.SQL_CREATE_ENTRY);
            db.execSQL("CREATE TABLE param (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE header (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
