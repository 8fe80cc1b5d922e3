/*
 * Sends one empty Heartbeat packet over the connection and, after a successful write, asks the
 * dispatcher to run this same task again after a fixed delay. On an IOException or
 * NotConnectedException it only logs and does not reschedule, so the heartbeat cycle stops until
 * something posts it again.
 */
package com.ximalaya.android.xchat.heartbeat;

import android.content.Context;

import app.im.message.Heartbeat;

import com.ximalaya.android.xchat.BaseTask;
import com.ximalaya.android.xchat.ChatConnection;
import com.ximalaya.android.xchat.ChatDispatcher;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.NotConnectedException;

import java.io.IOException;

public class HeartBeatTask extends BaseTask {

  private static final String tag = ChatUtils.logTagOf(HeartBeatTask.class);

  private Context context;

  private ChatConnection sender;

  public HeartBeatTask(Context context, ChatDispatcher listener, ChatConnection sender) {
    super(listener);
    this.context = context;
    this.sender = sender;
  }

  @Override
  public void run() {
    Heartbeat.Builder builder = new Heartbeat.Builder();


    try {
      byte[] data = ChatUtils.encodePacket(builder.build());
      sender.send(data);
      // The delay is 4 * 60 * 1000 + 30 * 1000 = 270000 ms, that is, 4 minutes 30 seconds.
      listener.postHeartBeat(this, 4*60*1000 + 30 * 1000L);
    } catch (IOException e) {
      e.printStackTrace();
      ChatUtils.logInfo(tag, "send heart beat fail, IOException: " + e.getMessage());
    } catch (NotConnectedException e) {
      ChatUtils.logInfo(tag, "send heart beat fail, DisconnectException: " + e.getMessage());
    }
  }
}
