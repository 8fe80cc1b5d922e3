/*
 * Sends a private chat history request for one peer over a ChatConnection from a pool thread,
 * using the task's sequence id as the token. Each failure is reported through postHistoryError
 * with a code that marks where it failed: 3 for encoding, 2 for an I/O error while sending, and 4
 * when not connected. A successful send posts nothing here; the reply is expected through
 * postPrivateChatHistory, which clears the pending entry under the same token.
 */
package com.ximalaya.android.xchat;

import app.im.privatechat.proto.PrivateChatHistoryReq;

import java.io.IOException;

class MessageSendTask extends BaseTask {
    private ChatConnection request;
    private long chatId;
    private int messageType;
    private long timestamp;

    public MessageSendTask(ChatDispatcher listener, ChatConnection request, long chatId, long timestamp, int messageType) {
        super(listener);
        this.request = request;
        this.chatId = chatId;
        this.messageType = messageType;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {

        // Requests messages with ids from 0 up to timestamp. messageType is sent as the message
        // count.
        PrivateChatHistoryReq.Builder builder = new PrivateChatHistoryReq.Builder()
                .setVersion(2)
                .setUserid(request.getUserId())
                .setPeerid(chatId)
                .setStartid(0L)
                .setEndid(timestamp)
                .setMsgcnt((long) messageType)
                .setToken(seqId)
                ;

        byte[] bytes;
        try {
            bytes = ChatUtils.encodePacket(builder.build());
        } catch (IOException e) {
            e.printStackTrace();
            // Returns early so nothing is sent after a failed encode.
            ChatResult result = new ChatResult(seqId, 3);
            listener.postHistoryError(result);
            return;
        }

        // A null or empty encoding is treated like an encode failure and reported with code 3.
        if (bytes != null && bytes.length > 0) {
            try {
                request.send(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                ChatResult result = new ChatResult(seqId, 2);
                listener.postHistoryError(result);
            } catch (NotConnectedException e) {
                ChatResult result = new ChatResult(seqId, 4);
                listener.postHistoryError(result);
            }
        } else {
            ChatResult result = new ChatResult(seqId, 3);
            listener.postHistoryError(result);
        }

    }
}
