package com.ximalaya.ting.android.aliyun.payload;

/**
 * Holds one text value (the web page's title for the share button).
 */
public class TextHolder {
    public String value;
}
