package com.ximalaya.android.xchat.groupchat.model;

import com.ximalaya.android.xchat.groupchat.task.SendGroupChatMessageTask;

/**
 * A group message waiting for its send acknowledgement, with its retry and timeout counts
 * (the group counterpart of ChatMsgHolder).
 */
public class GPChatRetryItem {
    public GPChatMessage message;
    public SendGroupChatMessageTask sendTask;
    public int retryCount = 0;
    public long timeoutSec = 5;
    public int timeoutCount = 0;
    public int status = 0;
    public int state = 0;

    public GPChatRetryItem(GPChatMessage message) {
        this.message = message;
        state = 1;
    }
}
