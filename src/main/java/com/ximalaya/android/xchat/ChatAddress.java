/*
 * Pairs a LoginResponse2 endpoint with a text label; both fields are public and mutable.
 */
package com.ximalaya.android.xchat;

import app.im.message.LoginResponse2;

public class ChatAddress {
    public String label;
    public LoginResponse2 endpoint;

    public ChatAddress(LoginResponse2 endpoint, String label) {
        this.endpoint = endpoint;
        this.label = label;
    }
}
