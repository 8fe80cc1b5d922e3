// Stand-in for the maker's SDK preferences helper over android.content.SharedPreferences.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static final String FILE_NAME = "opensdk_preferences";
    private static final String PLAYER_FILE_NAME = "opensdk_player_preferences";
    private static SharedPreferencesUtil instance;
    private static SharedPreferencesUtil playerInstance;

    private final SharedPreferences settings;

    public SharedPreferencesUtil(Context context, String name, int mode) {
        settings = context.getSharedPreferences(name, mode);
    }

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context.getApplicationContext(), FILE_NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * The player's own file (older versions kept history and the play list there).
     */
    public static synchronized SharedPreferencesUtil getInstanceForPlayer(Context context) {
        if (playerInstance == null) {
            playerInstance = new SharedPreferencesUtil(context.getApplicationContext(), PLAYER_FILE_NAME, Context.MODE_PRIVATE);
        }
        return playerInstance;
    }

    public SharedPreferences getSettings() {
        return settings;
    }

    public boolean contains(String key) {
        return settings.contains(key);
    }

    public void clear() {
        settings.edit().clear().apply();
    }

    public void removeByKey(String key) {
        settings.edit().remove(key).apply();
    }

    public boolean getBoolean(String key) {
        return settings.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        settings.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return settings.getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        settings.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return settings.getLong(key, 0);
    }

    public void saveLong(String key, long value) {
        settings.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return settings.getString(key, null);
    }

    public void saveString(String key, String value) {
        settings.edit().putString(key, value).apply();
    }
}
