/*
 * XORs each byte of content with the key's UTF-8 bytes, cycling the key by index; with the 12-byte
 * KEY, content byte 13 uses key byte 1. Applying the same key twice restores the input. xorString
 * decodes the result back into a String. xorBytes returns bytes and is the one uploadFiles uses.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.io.UnsupportedEncodingException;

/**
 * 异或加密
 */

public class XorCipher {

    /**
     * The key both uploads use; the collector XORs with the same key to read them.
     */
    public static final String KEY = "xmlog-upload";

    public static String xorString(String content, String keyWord){
        String result = "";
        try {
            byte[] contentBytes = content.getBytes("UTF-8");
            byte[] keyWordsBytes = keyWord.getBytes("UTF-8");
            int contentLen = contentBytes.length;
            for(int i = 0; i < contentLen; i++){
                contentBytes[i] = (byte)(contentBytes[i]^keyWordsBytes[i%keyWordsBytes.length]);
            }
            result = new String(contentBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Works in place: the caller's array is modified and returned, not copied.
     */
    public static byte[] xorBytes(byte[] contentBytes, String keyWord){
        try {
            byte[] keyWordsBytes = keyWord.getBytes("UTF-8");
            int contentLen = contentBytes.length;
            for(int i = 0; i < contentLen; i++){
                contentBytes[i] = (byte)(contentBytes[i]^keyWordsBytes[i%keyWordsBytes.length]);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentBytes;
    }

}
