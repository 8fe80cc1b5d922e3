/*
 * Single-method callback that receives one text message.
 */
package com.ximalaya.ting.android.framework.support;

public interface MessageCallback {
    void onMessage(String str);
}
