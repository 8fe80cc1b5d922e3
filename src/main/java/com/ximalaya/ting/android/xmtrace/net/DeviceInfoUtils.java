/*
 * Reads device facts from Build, system services and network interfaces. The constants are
 * computed once when the class loads; the methods read their values on each call. Except for
 * getScreenSize, the methods check services and results for null or catch failures. They then fall
 * back to an empty string, or to "none" for the network mode.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Device facts for the global part of an upload. Values that cannot be read are empty strings.
 */
public class DeviceInfoUtils {
    public static final String DEVICE_TYPE = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String OS = "Android " + Build.VERSION.RELEASE;
    /**
     * Read once at class load. It is empty when there is no wlan0 interface, when that interface
     * has no hardware address, or when reading it throws.
     */
    public static final String MAC_ADDRESS = readMacAddress();

    private static String readMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte is written as two lowercase hex digits. %02x prints a negative
                    // byte as its low eight bits, so (byte) -1 gives ff, and a six-byte address
                    // gives a form like 0a:1b:2c:3d:4e:5f.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCarrierOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * "wifi", "mobile" and so on, or "none" without an active network.
     */
    public static String getNetworkMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return "none";
        }
        // Locale.US keeps the lowercasing the same in every device locale; for example, "WIFI"
        // becomes "wifi" even under a Turkish locale.
        return info.getTypeName().toLowerCase(Locale.US);
    }

    /**
     * Needs READ_PHONE_STATE, which the app does not ask for; without it the IMEI is empty.
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getDeviceId() : null;
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback.
     */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // A four-byte address is IPv4, so IPv6 addresses are skipped. The first match
                    // in enumeration order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned when no interface that is up and not loopback has a non-loopback IPv4
        // address.
        return "";
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
