package com.sina.net.dns.request.device;

import android.provider.Settings;

import com.sina.net.SdkContext;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device side of a DNS answer: its own address and its id.
 */
public class DnsDeviceInfo {
    private static final DnsDeviceInfo instance = new DnsDeviceInfo();

    public static DnsDeviceInfo getInstance() {
        return instance;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; "" if there is none.
     */
    public String getClientIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static class DeviceId {

        /**
         * The Android id, or "" without SdkContext.context.
         */
        public static String getId() {
            if (SdkContext.context == null) {
                return "";
            }
            String id = Settings.Secure.getString(SdkContext.context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
    }
}
