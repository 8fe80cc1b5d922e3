/*
 * Static helpers shared by the networking code: pulling the host out of a URL, swapping a host for
 * an IP, IPv4 checks, timestamp formatting, debug logging gated by SdkConfig.debug, in-place
 * shuffling of DNS records and reading a text file whole. The methods keep no state of their own;
 * replaceHost logs through logDebug, so its messages appear only when debug is on.
 */
package com.sina.net;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.sina.net.dns.model.DnsRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtil {
    
    public static String extractHost(String url) { 
        if (TextUtils.isEmpty(url)) return "";
        
        // 修剪空白符
        url = url.trim();
        String urlLowercase = url.toLowerCase();
        String host = "";
        
        if (urlLowercase.startsWith("http://")) {
            int start = url.indexOf("/", 8);
            if (start > 7) {
                host = url.substring(7, start);
            } else {
                host = url.substring(7);
            }
        } else if (urlLowercase.startsWith("https://")) {
            int start = url.indexOf("/", 9);
            if (start > 8) {
                host = url.substring(8, start);
            } else {
                host = url.substring(8);
            }
        } else {
            int start = url.indexOf("/", 1);
            if (start > 1) {
                host = url.substring(0, start);
            } else {
                host = url;
            }
        }
        
        return host;
    }
    
    public static String replaceHost(String url, String host, String ip) {
        if (url == null) logDebug("TAG", "URL NULL");
        if (host == null) logDebug("TAG", "host NULL");
        if (ip == null) logDebug("TAG", "ip NULL");
        
        if (url == null || host == null || ip == null) {
            return url;
        }
        
        // host is read as a regular expression and ip as a replacement string; only the first
        // match changes, so a later copy of the host in the path or query stays as it is.
        return url.replaceFirst(host, ip);
    }
    
    /**
     * 将毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     * 
     * @param timestamp
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        // A new formatter on each call uses the device's default time zone and locale.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String Timestamp = formatDate.format(date);
        return Timestamp;
    }
    public static String formatDate(String timestamp) {
        // Throws NumberFormatException when the string is not a decimal long.
        return formatDate(Long.valueOf(timestamp));
    }
    
    public static void logDebug(String msg, String content) {
        if (SdkConfig.debug) {
            Log.d(msg, content);
        }
    }
    
    /**
     * For each slot it draws a random element from the shrinking temp list, so no record is picked
     * twice; for three records the draws are nextInt(3), nextInt(2), nextInt(1).
     */
    public static void shuffleList(ArrayList<DnsRecord> list) {
        ArrayList<DnsRecord> tempList = new ArrayList<DnsRecord>();
        tempList.addAll(list);
        
        int size = tempList.size();
        DnsRecord[] aryCopy = new DnsRecord[size];
        DnsRecord tmpValue;
        Random rd = new Random();
        int rdIndex;
        
        for (int i = 0; i < size; i++) {
            rdIndex = rd.nextInt(size - i);
            tmpValue = tempList.remove(rdIndex);
            aryCopy[i] = tmpValue;
        }
        
        int index = 0;
        // Writes the shuffled records back through set, so the caller's list object itself is
        // reordered and its size is unchanged.
        ListIterator<DnsRecord> iterator = list.listIterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.set(aryCopy[index]);
            index++;
        }
    }
    
    public static String readFile(File file) {
        FileReader read = null;
        BufferedReader reader = null;
        String s = "";
        StringBuffer sb = new StringBuffer();
        try {
            read = new FileReader(file.getPath());
            reader = new BufferedReader(read);
            String temp = "";
            while ((temp = reader.readLine()) != null) {
                // A separator is appended after every line, including the last, so a one-line file
                // comes back with a trailing separator.
                sb.append(temp).append(System.getProperty("line.separator", "\n"));
            }
            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (read != null) {
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return s;
    }
    
    public static boolean isIpAddress(String ip) {
      if (TextUtils.isEmpty(ip) || ip.length()<7 || ip.length()>15) {
        return false;
      }

      /**
       * 判断IP格式和范围
       */
      String rexp = "^((\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\."
          + "(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d"
          + "|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|"
          + "2[0-4]\\d|25[0-5]))$";
      Pattern pat = Pattern.compile(rexp);
      Matcher mat = pat.matcher(ip);

      return mat.find();
    }
    
}
