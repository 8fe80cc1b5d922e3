/*
 * Pairs one IMChatMessage with its send task and resend counters; the constructor takes messageId
 * from the session key after its two-character prefix, so "im123" yields 123, and sets state to 1.
 */
package com.ximalaya.android.xchat.imchat.model;

import com.ximalaya.android.xchat.imsend.SendImMessageTask;
import com.ximalaya.android.xchat.model.IMChatMessage;

public class ChatMsgHolder {
    public SendImMessageTask sendTask;
    public IMChatMessage message;
    public int status = 0;
    public long messageId;
    public long timeoutSeconds = 5;
    public int retryCount = 0;
    public int timeoutCount = 0;
    public int state = 0;

    public ChatMsgHolder(IMChatMessage message){
        this.message = message;
        // 会话key形如 "im" + id，去掉前缀得到id
        messageId = Long.parseLong(message.sessionId.substring(2));
        state = 1;
    }
}
