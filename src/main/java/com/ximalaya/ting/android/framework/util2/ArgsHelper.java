package com.ximalaya.ting.android.framework.util2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Puts an activity's default arguments into its intent's extras, where BaseActivity reads them.
 */
public class ArgsHelper {

    /**
     * args holds key/value pairs: {"key1", value1, "key2", value2, ...}. A key the intent already
     * carries keeps its value, and a pair whose key is not a String or whose value has no Bundle
     * type is skipped.
     */
    public static void setArgs(Activity activity, Object[] args) {
        if (activity == null || args == null) {
            return;
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            intent = new Intent();
            activity.setIntent(intent);
        }
        Bundle extras = new Bundle();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (!(args[i] instanceof String) || intent.hasExtra((String) args[i])) {
                continue;
            }
            String key = (String) args[i];
            Object value = args[i + 1];
            if (value instanceof String) {
                extras.putString(key, (String) value);
            } else if (value instanceof Integer) {
                extras.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                extras.putLong(key, (Long) value);
            } else if (value instanceof Boolean) {
                extras.putBoolean(key, (Boolean) value);
            } else if (value instanceof Parcelable) {
                extras.putParcelable(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                extras.putSerializable(key, (Serializable) value);
            }
        }
        intent.putExtras(extras);
    }
}
