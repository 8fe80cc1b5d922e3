/*
 * Static helpers: gzipPayload builds the compressed upload body with a two-byte length prefix from
 * shortToBytes, and the other methods are small checks on network state, the debug flag, newlines,
 * digit strings and dash-separated keys.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * 日志相关的工具方法
 * <ul>
 *     <li>将头部长度与日志内容写入 gzip 数据</li>
 *     <li>网络状态与调试模式的判断</li>
 * </ul>
 */
public class LogUtils {

    /**
     * Cached by setDebuggable; it stays false until that is called.
     */
    public static boolean debuggable = false;

    static void setDebuggable(Context context){
        debuggable = isDebuggable(context);
    }

    /**
     * Returns null for null or empty text. On an IOException the trace is printed and whatever
     * bytes were already written are returned.
     */
    public static byte[] gzipPayload(String logMsg, short optionLength,String encode){
        if (logMsg == null || logMsg.length() == 0){
            return null;
        }

        byte[] payload = null;
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(byteOutput);
            byte [] header = shortToBytes(optionLength);
            gzipOutputStream.write(header);
            gzipOutputStream.flush();
            // An encode name the JVM does not know throws UnsupportedEncodingException, an
            // IOException, so the catch below handles it.
            gzipOutputStream.write(logMsg.getBytes(encode));
            gzipOutputStream.flush();
            gzipOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        payload = byteOutput.toByteArray();
        return payload;
    }


    public static byte[] shortToBytes(short value) {
        // Low byte first: 300 (0x012C) gives {0x2C, 0x01} on a little-endian host, while on a
        // big-endian host the pair is reversed to {0x01, 0x2C}, so the order follows the device.
        byte[] ret = {(byte) (value & 0xff), (byte) ((value >> 8) & 0xff) };
        byte[] bytes;
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            bytes = new byte[ret.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = ret[bytes.length - i - 1];
            }
        } else {
            bytes = ret;
        }
        return bytes;
    }

    /**
     * 用空格替换换行符
     *
     * @param message
     *            需要处理的字符串
     * @return 替换后的字符串
     */
    public static String replaceNewlines(String message) {
        if (message != null) {
            // Only \n is replaced; the \r of a \r\n pair stays.
            Pattern pattern = Pattern.compile("\n");
            Matcher mactcher = pattern.matcher(message);
            message = mactcher.replaceAll(" ");
        }
        return message;
    }


    /**
     * 返回当前网络是否是连接状态
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as connected; an exception or a missing service counts as not
        // connected.
        if (context == null) {
            return true;
        }
        boolean bAvailable = false;
        try {
            ConnectivityManager mgrConn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgrConn != null) {
                NetworkInfo networkInfo = mgrConn.getActiveNetworkInfo();
                bAvailable = networkInfo != null
                        && networkInfo.isConnectedOrConnecting();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bAvailable;
    }

    /**
     * 判断是否是DEBUG模式
     *
     * @param context
     * @return
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            // Any exception, such as one from a null context, yields false.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {

        }
        return debuggable;
    }

    /**
     * 判断字符串是否都是数字
     *
     * @param str
     * @return
     */
    public static boolean isAllDigits(String str) {
        // An empty string returns true; each character is also printed to standard output.
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查该' key '是否有效
     */
    public static boolean isValidFormat(String uuidS) {
        // Only the number of dash-separated parts is checked, not their content; split drops
        // trailing empty parts, so "a-b-c-d-" gives 4 parts and fails.
        String[] uuid = uuidS.split("-");
        if (uuid.length != 5) {
            return false;
        }
        return true;
    }

}
