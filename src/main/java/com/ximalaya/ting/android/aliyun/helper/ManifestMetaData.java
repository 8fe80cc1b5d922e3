/*
 * Reads string values from the application's manifest meta-data and keeps each result in a static
 * map, so the package manager is asked once per key.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 从 manifest 中读取静态信息。
 */
public class ManifestMetaData {
    private static final String TAG = ManifestMetaData.class.getSimpleName();

    private static Map<String, Object> cache = new HashMap<>();

    public static String getMetaData(String key) {
        String value;
        // containsKey, rather than a null check, lets a cached null count as a hit, so absent keys
        // are not looked up again.
        if (cache.containsKey(key)) {
            value = (String) cache.get(key);
        } else {
            Bundle bundle = getAppMetaData();
            if (bundle != null) {
                value = bundle.getString(key);
                cache.put(key, value);// 可能是null i.e. ConcurrentHashMap
            } else {
                // When the meta-data can't be read, "" is returned and nothing is cached, so a
                // later call tries again.
                value = "";
            }
        }

        return value;
    }

    private static Bundle getAppMetaData() {
        Bundle bundle = null;
        try {
            bundle = ALiYunApplication.getAppContext()
                    .getPackageManager()
                    .getApplicationInfo(
                            ALiYunApplication.getAppContext().getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "", e);
        }
        // Null when the package isn't found or when the manifest declares no meta-data.
        return bundle;
    }
}
