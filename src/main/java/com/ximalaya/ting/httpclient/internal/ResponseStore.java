/*
 * Persists cache entries through the Provider's content URIs: one request row per URL, plus param
 * and header rows that point to it by request_id. load takes a shared read lock and save takes the
 * exclusive write lock, so a load cannot see a save's delete, update and insert steps half done.
 * touch takes no lock; evictOldest takes none of its own and runs under the write lock when save
 * calls it. save replaces an existing row's children outright, then trims the table by total size,
 * starting from the least recently updated rows.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.model.CacheEntry;
import com.ximalaya.ting.httpclient.internal.model.HeaderEntry;
import com.ximalaya.ting.httpclient.internal.model.ParamEntry;

import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class ResponseStore {
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    private ContentResolver resolver;
    private int maxEntries;

    public ResponseStore(Context context, int maxEntries) {
        resolver = context.getContentResolver();
        this.maxEntries = maxEntries;
    }

    public CacheEntry load(String url) {
        readLock.lock();
        try {
            CacheEntry entry = CacheEntry.fromCursor(resolver.query(Provider.requestUri, null, "url = ? ", new String[]{url}, null));
            // A null here means no row exists for the URL, so the param and header queries are
            // skipped.
            if (entry == null) return null;
            entry.setParams(ParamEntry.fromCursor(resolver.query(Provider.paramUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null)));
            entry.setHeaders(HeaderEntry.fromCursor(resolver.query(Provider.headerUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null)));
            return entry;
        } finally {
            readLock.unlock();
        }
    }

    public void save(CacheEntry cacheEntry) {
        writeLock.lock();
        try {
            ContentValues cv = new ContentValues();
            cv.put("url", cacheEntry.getUrl());
            cv.put("response_code", cacheEntry.getResponseCode());
            cv.put("response_body", cacheEntry.getResponseBody());
            cv.put("update_time", cacheEntry.getUpdateTime());
            // All response headers are stored as a single JSON object string in one column.
            cv.put("response_headers", new JSONObject(cacheEntry.getResponseHeaders()).toString());

            Cursor c = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{cacheEntry.getUrl()}, null);
            long id;
            if (c.moveToFirst()) {
                // For an existing URL the old param and header rows are deleted first, so keys
                // missing from the new entry do not linger. The request row is then updated in
                // place and keeps its id.
                id = c.getInt(c.getColumnIndex("id"));
                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.update(Provider.requestUri, cv, "id = ?", new String[]{String.valueOf(id)});
            } else {
                Uri uri = resolver.insert(Provider.requestUri, cv);
                // For a new row, the id is taken from the URI that Provider.insert returned with
                // the id appended.
                id = ContentUris.parseId(uri);
            }
            c.close();
            Map<String, String> params = cacheEntry.getParams();
            if (params != null) {
                // Each pair becomes its own row linked by id; Map keys are unique, so one save
                // writes no duplicate names.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("request_id", id);
                    values.put("name", entry.getKey());
                    values.put("value", entry.getValue());
                    resolver.insert(Provider.paramUri, values);
                }
            }
            Map<String, String> headers = cacheEntry.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    ContentValues values = new ContentValues();
                    values.put("request_id", id);
                    values.put("name", entry.getKey());
                    values.put("value", entry.getValue());
                    resolver.insert(Provider.headerUri, values);
                }
            }
            // Trimming runs after the write, still under the write lock, so the newly saved row
            // counts toward the total.
            evictOldest();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A single update with no lock, used by ResponseCache on a hit to mark the row as recently
     * used.
     */
    public void touch(int id) {
        ContentValues cv = new ContentValues();
        cv.put("update_time", System.currentTimeMillis());
        resolver.update(Provider.requestUri, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    public void evictOldest() {
        // maxEntries is a size in bytes, counted as CacheEntry.getSize counts it. Deleting rows
        // does not shrink the database file, so the file's length can't tell when to stop.
        Cursor c = resolver.query(Provider.requestUri, new String[]{"id",
                "ifnull(length(url), 0) + ifnull(length(response_body), 0)"}, null, null, "update_time");
        // First pass: add up the size of every row. Rows come in ascending update_time order, so
        // the oldest row is first.
        long size = 0;
        while (c.moveToNext()) {
            size += c.getLong(1);
        }
        // Rewinds to before the first row so the second pass starts at the oldest.
        c.moveToPosition(-1);
        // Example: with a limit of 100 and rows of sizes 40, 50 and 30 from oldest to newest, the
        // total is 120. Deleting the 40 leaves 80, which is within the limit, so the loop stops.
        // Param and header text is not counted in these sizes.
        while (size > maxEntries && c.moveToNext()) {
            int id = c.getInt(0);
            resolver.delete(Provider.requestUri, "id = ?", new String[]{String.valueOf(id)});
            resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
            resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
            size -= c.getLong(1);
        }
        c.close();
    }
}
