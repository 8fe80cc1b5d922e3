/*
 * Static helpers shared by the chat client: log tags, framing outgoing Wire protobuf messages with
 * an Adler32 checksum, reading length-prefixed frames, host resolution through the DNS cache
 * library with a fallback host, carrier and network lookups, and monitoring events sent through
 * the routed XdcsService. ChatConnection calls resolveHost when it has no host, and encodePacket
 * output is what SendReadAckTask hands to ChatConnection.send. ConnectTask records failed IP hosts
 * in checkedHosts and reports slow connects through logRoomEvent.
 */
package com.ximalaya.android.xchat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.sina.net.NetUtil;
import com.sina.net.dns.cache.DnsCacheManager;
import com.sina.net.dns.model.DnsResult;
import com.sina.net.dns.resolve.DnsResolver;
import com.squareup.wire.Message;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.xdcs.XdcsService;

import app.message.CarrierType;
import struct.JavaStruct;
import struct.StructException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.zip.Adler32;

public class ChatUtils {
    private final static String logTag = ChatUtils.logTagOf(ChatUtils.class);

    /**
     * Produces the tag every logInfo call here uses; ChatConnection.class gives
     * "XChat_ChatConnection".
     */
    public static String logTagOf(Class<?> cls) {
        return "XChat_" + cls.getSimpleName();
    }

    /**
     * Returns exactly what logTagOf returns for the same class.
     */
    public static String chatTagOf(Class<?> cls) {
        return "XChat_" + cls.getSimpleName();
    }

    public static byte[] encodePacket(Message message) throws IOException {
        // Fully qualified name built from package and simple name, so a message class
        // app.im.message.ChatMsgReadAck yields "app.im.message.ChatMsgReadAck"; for a nested class
        // the outer class name is left out.
        String name = message.getClass().getPackage().getName() + "." + message.getClass().getSimpleName();
        byte[] data = message.encode();
        byte[] encoded = null;
        try {
            Packet packet = new Packet(name, data);
            NamedPayload np = new NamedPayload(name, data);
            // The checksum covers the packed NamedPayload (name length, name bytes, payload), not
            // the Packet that is finally packed.
            byte[] bytes = JavaStruct.pack(np);
            Adler32 a32 = new Adler32();
            a32.update(bytes);
            long crc = a32.getValue();
            // Big-endian split of the 32-bit Adler32 value: a crc of 0x0A0B0C0D becomes the bytes
            // 0x0A, 0x0B, 0x0C, 0x0D.
            byte[] b = new byte[]{
                    (byte)(0xFF & crc >> 24),
                    (byte)(0xFF & crc >> 16),
                    (byte)(0xFF & crc >> 8),
                    (byte)(0xFF & crc)};
            packet.checksum = b;

            encoded = JavaStruct.pack(packet);
        } catch (StructException ex) {
            ex.printStackTrace();
        }

        return encoded;
    }

    public static byte[] readFrame(DataInputStream input) throws IOException {
        int length = 0;
        // Zero-length frames are skipped and the next length is read; a negative length ends the
        // read with an IOException, and end of stream makes readInt throw EOFException.
        while (true) {
            length = input.readInt();
            if (length < 0) {
                ChatUtils.logInfo(logTag, "Read length is -1, end of stream");
                throw new IOException();
            } else if (length > 0) {
                break;
            }
        }

        // Frames over 1024 * 1024 = 1048576 bytes are rejected before any buffer is allocated.
        if (length > 1024 * 1024) {
            throw new IOException();
        }

        // The payload goes in at offset 4 and the first four bytes stay zero; a length of 10 gives
        // a 14-byte array with bytes 4 to 13 filled. readFully blocks until all bytes arrive or
        // throws EOFException.
        byte[] data = new byte[length + 4];
        input.readFully(data, 4, length);

        return data;
    }

    public static void logInfo(String tag, String msg) {
        // Messages are dropped unless ChatConfig.debug is set.
        if (ChatConfig.debug) {
            Log.i(tag, msg);
        }
    }

    public static long nextId() {
        return IdGenerator.nextId();
    }

    public static boolean isNetworkAvailable(Context context) {
        // Returns false when there is no active network or when any exception is thrown during the
        // query.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 通过当前IMSI 卡获取对应的运营商
     */
    public static CarrierType getSimCarrier(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();

        // Only "46001" yields CHINA_UNICOM; every other code, a null operator included, returns
        // CHINA_TELECOM.
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return CarrierType.CHINA_TELECOM;
            } else if (operator.equals("46001")) {
                return CarrierType.CHINA_UNICOM;
            } else if (operator.equals("46003") || operator.equals("46005")) {
                return CarrierType.CHINA_TELECOM;
            }
        }

        return CarrierType.CHINA_TELECOM;
    }

    /**
     * 通过当前IMSI 卡获取对应的运营商
     */
    public static chat.protocol.CarrierType getCarrier(Context context) {
        // With a null context the default comes back without touching TelephonyManager;
        // getSimCarrier has no such guard.
        if (context == null) {
            return chat.protocol.CarrierType.CHINA_TELECOM;
        }

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();

        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
                return chat.protocol.CarrierType.CHINA_TELECOM;
            } else if (operator.equals("46001")) {
                return chat.protocol.CarrierType.CHINA_UNICOM;
            } else if (operator.equals("46003") || operator.equals("46005")) {
                return chat.protocol.CarrierType.CHINA_TELECOM;
            }
        }
        return chat.protocol.CarrierType.CHINA_TELECOM;
    }

    /**
     * Adds the domain to the DnsCacheManager whitelist, resolves it with DnsResolver.resolve, and
     * takes the first address only. defaultHost is returned when the result is null, has no
     * addresses, has a null first entry, or its ip is empty.
     */
    public static String resolveHost(String domain, String defaultHost) {
        Log.i("xchatdns", domain + " " + defaultHost);
        String newHost = null;
        DnsCacheManager.getInstance().addToWhitelist(domain);
        DnsResult ip = new DnsResolver().resolve(domain);
        if (ip != null) {
            Log.i("xchatdns", "domainModel: " + ip.toString());
            DnsResult.DnsAddress[] ips = ip.addresses;
            if (ips != null && ips.length > 0) {
                DnsResult.DnsAddress ipModel = ips[0];
                if (ipModel != null) {
                    newHost = ipModel.ip;
                }
            }
        }

        Log.i("xchatdns", "lastcheck  1: " + newHost + " 2: " + defaultHost);
        if (!TextUtils.isEmpty(newHost)) {
            return newHost;
        }

        return defaultHost;
    }

    /**
     * Same lookup as resolveHost, with the result carried in a one-element array through a
     * CountDownLatch; an interrupt during await is only logged and the fallback logic still runs.
     */
    public static String resolveHostSync(String domain, String defaultHost) {
        Log.i("xchatdns", domain + " " + defaultHost);
        final String[] newHost = { null };
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        DnsCacheManager.getInstance().addToWhitelist(domain);
        // The resolver answers on this thread (nothing when no DNS source is configured), so the
        // latch is always released.
        DnsResult domainModel = new DnsResolver().resolve(domain);
        Log.i("xchatdns", "onCallBack");
        if (domainModel != null) {
            Log.i("xchatdns", "domainModel: " + domainModel.toString());
            DnsResult.DnsAddress[] ips = domainModel.addresses;
            if (ips != null && ips.length > 0) {
                DnsResult.DnsAddress ipModel = ips[0];
                newHost[0] = ipModel.ip;
            }
        }
        countDownLatch.countDown();
        try {
            Log.i("xchatdns", "try await ");
            countDownLatch.await();
            Log.i("xchatdns", "await release");
        } catch (InterruptedException e) {
            Log.i("xchatdns", "InterruptedException " + e.toString());
        }
        Log.i("xchatdns", "lastcheck  1: " + newHost[0] + " 2: " + defaultHost);
        if (!TextUtils.isEmpty(newHost[0])) {
            return newHost[0];
        }

        return defaultHost;
    }

    /**
     * Empty domains are ignored. Otherwise the current time is recorded only when the domain is an
     * IP address.
     */
    public static void markDomainChecked(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            if(NetUtil.isIpAddress(domain)){
                checkedHosts.put(domain, System.currentTimeMillis());
            }
        }
    }

    /**
     * Sends one "XChatRoomMonitor" event; with a null context nothing is sent. For eventDesc "x",
     * userId 5, chatId 7, address "h:1" and curtTime 1500 the values read "x, userId=5, chatId=7,
     * addr=h:1, time=1500, netType=..., kddiType=...".
     */
    public static void logRoomEvent(Context context, long userId, long curtTime, long chatId, String address, String eventDesc) {
        if (context != null) {
            String netType = null;
            NetworkType.NetWorkType netWorkType = NetworkType.getNetWorkType(context);
            if (netWorkType != null && !TextUtils.isEmpty(netWorkType.getName())) {
                netType = netWorkType.getName();
            }
            chat.protocol.CarrierType carrierType = getCarrier(context);

            StringBuilder values = new StringBuilder();
            if (!TextUtils.isEmpty(eventDesc)) {
                values.append(eventDesc);
            }
            values.append(", userId=").append(userId);
            values.append(", chatId=").append(chatId);
            if (!TextUtils.isEmpty(address)) {
                values.append(", addr=" + address);
            }
            values.append(", time=" + curtTime);
            if (!TextUtils.isEmpty(netType)) {
                values.append(", netType=").append(netType);
            } else {
                // A fixed placeholder is logged when the network type or its name is unavailable.
                values.append(", netType=获取netType失败");
            }
            values.append(", kddiType=").append(carrierType.getValue());
            sendMonitorLog("XChatRoomMonitor", values.toString());
        }
    }

    /**
     * An empty event is ignored, null or empty values are sent as "", and nothing happens when no
     * XdcsService is registered with the ServiceRouter.
     */
    public static void sendMonitorLog(String event, String values) {
        if (!TextUtils.isEmpty(event)) {
            if (TextUtils.isEmpty(values)) {
                values = "";
            }
            XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
            if (xdcsService != null) {
                xdcsService.trackEvent(event, values);
            }
        }
    }

    /**
     * Hosts whose connect failed or timed out, with the time it happened.
     */
    static final Map<String, Long> checkedHosts = new ConcurrentHashMap<>();

    protected final static char[] hexDigits = "0123456789ABCDEF".toCharArray();
}
