/*
 * Models one cached response. fromCursor fills every request-table column and parses the
 * response_headers JSON into a map. params and headers are set only through setParams and
 * setHeaders, which copy any value map into strings through toStringMap. SQL_CREATE_ENTRY defines
 * the columns that fromCursor reads by name, so renaming a column in one place means renaming it
 * in the other.
 */
package com.ximalaya.ting.httpclient.internal.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cached response: a row of the request table, plus the params and headers it was asked with
 * (rows of the param and header tables). Response headers are kept as one JSON object.
 */
public class CacheEntry {
    public static final String SQL_CREATE_ENTRY = "CREATE TABLE request (id INTEGER PRIMARY KEY, url TEXT, "
            + "response_code INTEGER, response_body TEXT, update_time INTEGER, response_headers TEXT)";

    private int id;
    private String url;
    /**
     * Null until setParams is called; it holds only string values, because setParams converts them
     * through toStringMap.
     */
    private Map<String, String> params;
    private Map<String, String> headers;
    private int responseCode;
    private String responseBody;
    /**
     * fromCursor always sets this to a non-null map, even when the JSON column is null or
     * malformed; otherwise it is whatever setResponseHeaders was given.
     */
    private Map<String, String> responseHeaders;
    private long updateTime;

    /**
     * Reads the first row and closes the cursor. Returns null for a null or empty cursor.
     */
    public static CacheEntry fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            // moveToFirst is false for an empty result, so an empty cursor gives null, and the
            // finally block still closes it.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent; the
            // finally block closes the cursor on that path too.
            entry.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
            entry.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            entry.responseCode = cursor.getInt(cursor.getColumnIndexOrThrow("response_code"));
            entry.responseBody = cursor.getString(cursor.getColumnIndexOrThrow("response_body"));
            entry.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
            entry.responseHeaders = new HashMap<>();
            String headersJson = cursor.getString(cursor.getColumnIndexOrThrow("response_headers"));
            if (headersJson != null) {
                try {
                    JSONObject object = new JSONObject(headersJson);
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        entry.responseHeaders.put(key, object.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return entry;
        } finally {
            cursor.close();
        }
    }

    private static Map<String, String> toStringMap(Map<String, ?> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            // String.valueOf turns a null value into the text "null" and a number into its decimal
            // text, so 5 becomes "5".
            result.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    /**
     * Size counted by the memory cache: the characters of the url and the body.
     */
    public int getSize() {
        // A null part counts as zero: a 10-character url with a null body gives 10, and with a
        // 2-character body it gives 12.
        return (url == null ? 0 : url.length()) + (responseBody == null ? 0 : responseBody.length());
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * toStringMap builds a new map, so later changes to the caller's map do not show here; a null
     * argument stays null.
     */
    public void setParams(Map<String, ?> params) {
        this.params = toStringMap(params);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, ?> headers) {
        this.headers = toStringMap(headers);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Stored as given, unlike params and headers, so this entry and the caller share the same map.
     */
    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
