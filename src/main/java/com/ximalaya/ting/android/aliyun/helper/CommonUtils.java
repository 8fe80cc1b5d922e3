/*
 * Static helpers: a mobile-data restriction check built from the network type and a saved
 * preference, date formatting, query-string parsing, a cached read of the channel name from
 * manifest meta-data, picking the first comma-separated item, and event tracking through the
 * analytics agent. The channel is the only shared state, held in a static field after its first
 * successful read.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils {
    public static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Cached channel name. Null means it has not been read yet or was absent, so getChannel asks
     * the package manager again.
     */
    private static String channel = null;

    // 返回是否需要考虑网络流量的问题。
    public static boolean isMobileDataRestricted() {
        boolean wifiOnly = false;
        if (ALiYunApplication.getAppContext() != null) {
            NetworkType.NetWorkType netWorkType = NetworkType.getNetWorkType(ALiYunApplication.getAppContext());

            // Restriction applies only on a known non-Wi-Fi network while the preference is on.
            // The preference defaults to true, so on mobile data with nothing saved the result is
            // true; with no app context it stays false.
            if (netWorkType == NetworkType.NetWorkType.NETWORKTYPE_INVALID ||
                    netWorkType == NetworkType.NetWorkType.NETWORKTYPE_WIFI ||
                    !SharedPreferencesUtil.getInstance(ALiYunApplication.getAppContext()).getBoolean("is_enable_network_only_wifi", true)) {
                wifiOnly = false;
            } else {
                wifiOnly = true;
            }
        }

        return wifiOnly;
    }

    public static String formatDate(long timeInMillis, String formatString) {
        // A new formatter is built on each call, using the default locale and time zone; an
        // invalid pattern makes the constructor throw IllegalArgumentException.
        DateFormat format = new SimpleDateFormat(formatString);
        return format.format(new Date(timeInMillis));
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params;
        // Null or empty input gives null, not an empty map, so callers must check for it.
        if (TextUtils.isEmpty(query)) {
            params = null;
        } else {
            String[] pairs = query.split("&");
            params = new HashMap<>();
            for (String kv : pairs) {
                // The limit of 2 keeps any later '=' inside the value: "a=1&b=&=x&c&d=e=f" gives
                // a→1, b→"", c→"", d→"e=f". The pair "=x" is dropped because its key is empty, and
                // a repeated key keeps its last value.
                String[] kvp = kv.split("=", 2);
                String key = kvp.length > 0 ? kvp[0] : "";
                String value = kvp.length > 1 ? kvp[1] : "";
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, value);
                }
            }
        }

        return params;
    }

    /**
     * 获取渠道名
     */
    public static String getChannel(Context context) {
        String channel = "";
        if (CommonUtils.channel == null) {
            try {
                CommonUtils.channel = context.getPackageManager()
                        .getApplicationInfo(
                                context.getPackageName(),
                                PackageManager.GET_META_DATA)
                        .metaData
                        .getString("UMENG_CHANNEL");
            } catch (Exception e) {
                // Any failure, including absent meta-data, returns "" without caching, so the next
                // call reads again.
                return channel;
            }
        }

        return CommonUtils.channel == null ? "" : CommonUtils.channel;
    }

    public static String firstItem(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String[] values = value.split(",");
        // The length check matters because "," splits to an empty array; ",b" gives "" and "a,b"
        // gives "a".
        return values.length > 0 ? values[0] : "";
    }

    /**
     * @see #trackEvent(Context, String, String, String)
     */
    public static void trackEvent(Context context, String eventId) {
        // A null context skips both the event and the log line.
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
            Logger.d(TAG, "事件统计" + eventId);
        }
    }

    public static void trackEvent(Context context, String eventId, String label, String sourceId) {
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
            Logger.d(TAG, "事件统计" + eventId);
        }
    }
}
