/*
 * Supplies the chat-room login endpoint: in production mode a random host from a fixed list and
 * one port, otherwise a single fixed host and port.
 */
package com.ximalaya.android.xchat.chatroom;

import java.util.Random;

public class ChatServerConfig {
    private static final String[] hosts = {
            "203.0.113.10",
            "203.0.113.11"
    };

    private static boolean productionMode = true;

    public static String pickHost() {
        if (productionMode) {
            int index = new Random().nextInt(hosts.length);
            return hosts[index];
        } else {
            return "192.168.62.24";
        }
    }

    public static int getPort() {
        return productionMode ? 3001 : 10111;
    }
}
