/*
 * Two no-argument notifications for a session coming up and going down.
 */
package com.ximalaya.android.xchat;

public interface ChatSessionCallback {
    void onConnected();
    void onDisconnected();
}
