/*
 * Shared base for server replies: a numeric result code and a message.
 */
package com.ximalaya.ting.android.opensdk.model.album;

public class BaseModel {
    public int code;
    public String message;
}
