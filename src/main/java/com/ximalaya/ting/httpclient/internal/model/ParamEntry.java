package com.ximalaya.ting.httpclient.internal.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows (request_id, name, value) of the param table, as a name → value map.
 */
public class ParamEntry {

    /**
     * Reads every row and closes the cursor. A null cursor gives an empty map.
     */
    public static Map<String, String> fromCursor(Cursor cursor) {
        Map<String, String> result = new HashMap<>();
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
