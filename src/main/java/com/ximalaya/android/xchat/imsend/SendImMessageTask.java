/*
 * Sends one private chat message from the connection's user to chatId, using the task's seqId as
 * the packet token. The pendingMessages holder stored under the same token tracks progress: state
 * 2 after the bytes are written, state 4 after a failed write. Failures are also posted to the
 * dispatcher as a ChatResult, code 2 for an I/O error and code 4 when not connected.
 */
package com.ximalaya.android.xchat.imsend;

import android.content.Context;

import app.message.ClientType;
import app.message.MessageInfo;
import app.im.privatechat.proto.PrivateChatMsg;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatResult;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;
import com.ximalaya.android.xchat.imchat.model.ChatMsgHolder;
import com.ximalaya.android.xchat.model.IMChatMessage;

import java.io.IOException;
import java.util.Map;

public class SendImMessageTask extends BaseTask {

  private final Context context;
  private ChatConnection sender;
  private IMChatMessage message;
  private long chatId;

  /**
   * Map shared with the code that queued the message, keyed by token; this task only reads it and
   * changes the holder's state.
   */
  private Map<Long, ChatMsgHolder> pendingMessages;

  public SendImMessageTask(Context context, ChatDispatcher listener, ChatConnection sender,
      Map<Long, ChatMsgHolder> pendingMessages, long chatId, IMChatMessage msg) {
    super(listener);
    this.context = context;
    this.message = msg;
    this.sender = sender;
    this.chatId = chatId;
    this.pendingMessages = pendingMessages;
  }

  @Override
  public void run() {
    // The sender id is taken from the connection at send time, not from the message.
    long rector = sender.getUserId();

    MessageInfo.MessageInfoBuilder builder = new MessageInfo.MessageInfoBuilder().setDevicetype
        (ClientType.CLIENT_TYPE_ANDROID.getValue());

    PrivateChatMsg.Builder chatMsgBuilder = new PrivateChatMsg.Builder().
        setVersion(2).
        setSender(rector).
        setReceiver(chatId).
        setToken(seqId).
        setMsgtype(message.msgType).
        setMsgcontent(message.content) ;

    // The holder may be absent, so every state change below is guarded by a null check.
    ChatMsgHolder vh = pendingMessages.get(seqId);

    try {
      byte[] data = ChatUtils.encodePacket(chatMsgBuilder.build());
      sender.send(data);
      if (vh != null) {
        // State 2 is set only after send returns without throwing, so it marks a completed socket
        // write.
        vh.state = 2;
      }
      ChatUtils.logInfo("SendImMessageTask", "Write im img to socket Success, token: " + seqId);
    } catch (IOException e) {
      e.printStackTrace();
      // Code 2 marks an I/O failure; the exception text is passed on as the result message.
      ChatResult result = new ChatResult(seqId, 2);
      result.message = e.getMessage();
      listener.postPrivateChatSendError(result);
      if (vh != null) {
        vh.state = 4;
      }
      ChatUtils.logInfo("SendImMessageTask", "Write im msg to socket Fail, token: " + seqId);
    } catch (NotConnectedException e) {
      e.printStackTrace();
      // Code 4 marks a send attempted while not connected.
      ChatResult result = new ChatResult(seqId, 4);
      result.message = e.getMessage();
      listener.postPrivateChatSendError(result);
      if (vh != null) {
        vh.state = 4;
      }
      ChatUtils.logInfo("SendImMessageTask", "Write im msg to socket Fail, token: " + seqId);
    }


  }
}
