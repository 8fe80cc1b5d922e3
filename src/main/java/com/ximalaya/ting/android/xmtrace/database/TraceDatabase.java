package com.ximalaya.ting.android.xmtrace.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting for upload, one JSON string a row. Ids only grow (AUTOINCREMENT), so the
 * difference of two ids counts the rows stored in between.
 */
public class TraceDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "xmtrace.db";
    private static final String TABLE = "trace_event";
    private static volatile TraceDatabase instance;

    private TraceDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static TraceDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TraceDatabase.class) {
                if (instance == null) {
                    instance = new TraceDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertEvent(String content) {
        try {
            ContentValues values = new ContentValues();
            values.put("content", content);
            return getWritableDatabase().insert(TABLE, null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * The contents of the newest limit rows, newest first; deleteLatest removes the same rows.
     */
    public List<String> queryContents(int limit) {
        List<String> contents = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"content"}, null, null, null, null,
            "id DESC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                contents.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return contents;
    }

    public boolean deleteLatest(int limit) {
        return getWritableDatabase().delete(TABLE,
            "id IN (SELECT id FROM " + TABLE + " ORDER BY id DESC LIMIT ?)", new String[]{String.valueOf(limit)}) > 0;
    }

    public void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    public void deleteById(long id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The oldest limit rows, or null when there are none.
     */
    public TraceEvent fetchBatch(long limit) {
        StringBuilder content = new StringBuilder();
        int lastId = -1;
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "content"}, null, null, null, null,
            "id ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                if (content.length() > 0) {
                    content.append('\n');
                }
                content.append(cursor.getString(1));
                lastId = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return lastId < 0 ? null : new TraceEvent(content.toString(), lastId);
    }

    /**
     * Deletes every row up to and including id; true when a row was deleted.
     */
    public boolean deleteUpTo(int id) {
        return getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(id)}) > 0;
    }
}
