/*
 * Resolves a host through an HTTP request whose query is the host DES-encrypted and hex-encoded.
 * The reply is decrypted into a list of IPs sharing one TTL, and only IPs that pass
 * DnsRequester.isAddressValid are kept. DesCodec uses the UTF-8 bytes of SdkConfig.lastHost as the
 * key and appends SdkConfig.lastIp as an id. When either value is empty, both directions pass text
 * through unchanged. Any failure yields null, which lets DnsResolver move on to the next source.
 */
package com.sina.net.dns.resolve.source;

import android.text.TextUtils;

import com.sina.net.NetUtil;
import com.sina.net.SdkConfig;
import com.sina.net.dns.model.DnsResult;
import com.sina.net.dns.request.DnsRequester;
import com.sina.net.dns.request.device.DnsDeviceInfo;
import com.sina.net.dns.resolve.DnsConfig;
import com.sina.net.dns.resolve.DnsSource;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DnspodSource implements DnsSource {

    /**
     * Set by DnsResolver from SdkConfig.dnsCache; name is passed to isAddressValid for each IP.
     */
    public int priority;
    public String name;

    @Override
    public DnsResult resolve(String host) {
        DnsResult result = null;
        DnsRequester dnsRequester = new DnsRequester();
        // Empty only when encryption threw, or when an empty host was passed through unencrypted.
        String des = DesCodec.encrypt(host);
        if (TextUtils.isEmpty(des)) {
            return null;
        }
        // The URL is DnsConfig.accountId followed directly by the encoded query, with no
        // separator, so accountId must hold the whole endpoint prefix.
        String url=DnsConfig.accountId+des;
        String rawResponse = dnsRequester.request(url);
        if (rawResponse == null || rawResponse.equals("")) {
            return null;
        }
        // decrypt returns "" on failure. Splitting that yields a single item, so reading items[1]
        // throws and the catch below returns null.
        String decryptRaw = DesCodec.decrypt(rawResponse);
        DnsResult nie = new DnsResult();
        try {
            // Expects "ip;ip,ttl": for example, two IPs joined by ";" then ",600" give two
            // addresses, each with ttl "600". A reply without a comma throws and yields null.
            String[] items = decryptRaw.split(",");
            String ips = items[0];
            String ttl = items[1];
            String[] ipArray = ips.split(";");
            nie.rawResponse = decryptRaw;
            nie.host = host;
            nie.deviceId = DnsDeviceInfo.DeviceId.getId();
            nie.serverIp = DnsDeviceInfo.getInstance().getClientIp();
            nie.serverIp = nie.serverIp.replaceAll("\"", "");
            // Starts empty and is replaced only when at least one IP passes validation; otherwise
            // the whole result is null.
            nie.addresses = new DnsResult.DnsAddress[0];
            List<DnsResult.DnsAddress> addressList = new ArrayList<>();
            for (int i = 0; i < ipArray.length; i++) {
                boolean isv= dnsRequester.isAddressValid(ipArray[i], host, name);
                if(isv){
                    DnsResult.DnsAddress address = new DnsResult.DnsAddress();
                    address.ip = ipArray[i];
                    address.ttl = ttl;
                    address.status = "0";
                    addressList.add(address);
                }
            }
            if (addressList.size() != 0) {
                nie.addresses = new DnsResult.DnsAddress[addressList.size()];
                addressList.toArray(nie.addresses);
                result = nie;
            } else {
                result = null;
            }


        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    public boolean isEnabled() {
        return DnsConfig.useLocalDns;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * DES in ECB mode with PKCS5 padding. encrypt and decrypt must see the same
     * SdkConfig.lastHost, or a reply cannot be decoded.
     */
    static class DesCodec {
        public static String encrypt(String src) {
            String response = src;
            // Both lastIp and lastHost must be non-empty for encryption; otherwise the plain input
            // is returned as is.
            if (!TextUtils.isEmpty(SdkConfig.lastIp)) {
                if (!TextUtils.isEmpty(SdkConfig.lastHost)) {
                    try {
                        SecretKeySpec secretKey = new SecretKeySpec(SdkConfig.lastHost.getBytes("utf-8"), "DES");
                        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                        byte[] encrypt = cipher.doFinal(src.getBytes("utf-8"));
                        NetUtil.logDebug("TAG_NET", toHex(encrypt));
                        // Output is the lowercase hex ciphertext, then "&id=" and
                        // SdkConfig.lastIp.
                        response = toHex(encrypt) + "&id=" + SdkConfig.lastIp;

                    } catch (Exception e) {
                        e.printStackTrace();
                        response = "";
                    }
                }

            }

            return response;
        }


        /**
         * Expects a plain hex string; the plaintext is decoded with the platform default charset.
         */
        public static String decrypt(String src) {
            String response = src;
            if (!TextUtils.isEmpty(SdkConfig.lastIp)) {
                if (!TextUtils.isEmpty(SdkConfig.lastHost)) {
                    try {
                        SecretKeySpec secretKey = new SecretKeySpec(SdkConfig.lastHost.getBytes("utf-8"), "DES");
                        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                        cipher.init(Cipher.DECRYPT_MODE, secretKey);
                        byte[] decrypt = cipher.doFinal(DesCodec.fromHex(src));
                        NetUtil.logDebug("TAG_NET", new String(decrypt));
                        response = new String(decrypt);
                    } catch (Exception e) {
                        e.printStackTrace();
                        response = "";
                    }
                }

            }
            return response;
        }

        /**
         * Two lowercase hex digits per byte, zero-padded: byte 5 gives "05" and byte -1 gives
         * "ff". Returns null for a null or empty array.
         */
        public static String toHex(byte[] b) {
            String result = null;
            StringBuilder hexString = new StringBuilder("");
            if (b != null && b.length > 0) {
                String hex;
                for (int i = 0; i < b.length; ++i) {
                    hex = Integer.toHexString(b[i] & 0xff);
                    if (hex.length() < 2) {
                        hexString.append(0);
                    }
                    hexString.append(hex);
                }
                result = hexString.toString();
                return result;
            } else {
                return result;
            }
        }

        /**
         * Uppercases the input, then packs each pair of digits into one byte: "0aff" gives {0x0A,
         * 0xFF}. An odd trailing digit is dropped, and a null or empty input returns null.
         */
        public static byte[] fromHex(String src) {
            byte[] ret;
            if (src != null && !src.equals("")) {
                src = src.toUpperCase();
                ret = new byte[src.length() / 2];
                char[] tmp = src.toCharArray();

                for (int i = 0; i < ret.length; ++i) {
                    ret[i] = (byte) ((hexValue(tmp[i * 2]) << 4 | hexValue(tmp[i * 2 + 1])) & 255);
                }

                return ret;
            } else {
                return null;
            }
        }

        /**
         * Position in an uppercase digit string, which is why fromHex uppercases the input first.
         */
        private static byte hexValue(char ch) {
            return (byte) "0123456789ABCDEF".indexOf(ch);
        }
    }
}
