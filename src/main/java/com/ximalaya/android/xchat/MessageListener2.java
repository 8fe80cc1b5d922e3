/*
 * Callback pair for receiving a list of chat messages and an integer status code.
 */
package com.ximalaya.android.xchat;

import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.List;

public interface MessageListener2 {

    public void onMessages(List<IMChatMessage> messageList);

    public void onStatus(int errorCode);
}
