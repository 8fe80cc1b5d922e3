/*
 * Carries a received message notification as four longs: it is built from a MessageNotification,
 * written to a Parcel, and rebuilt from that Parcel through CREATOR.
 */
package com.ximalaya.android.xchat.imchat.model;

import app.message.MessageNotification;

import android.os.Parcel;
import android.os.Parcelable;

public class ImChatMsgNotify implements Parcelable{

    public ImChatMsgNotify(MessageNotification messageNotification){
        // chatId and senderId both take the notification's senderId, so an object built by this
        // constructor has the two fields equal.
        chatId = messageNotification.senderId;
        senderId = messageNotification.senderId;
        timestamp = messageNotification.time;
        // The enum value is widened to long so that all four fields are written and read as longs;
        // the Parcel constructor reads them in the same order writeToParcel writes them.
        msgType = messageNotification.msgType.getValue();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(chatId);
        dest.writeLong(senderId);
        dest.writeLong(timestamp);
        dest.writeLong(msgType);
    }

    public long chatId;
    public long senderId;
    public long timestamp;
    public long msgType;

    protected ImChatMsgNotify(Parcel in) {
        chatId = in.readLong();
        senderId = in.readLong();
        timestamp = in.readLong();
        msgType = in.readLong();
    }

    public static final Creator<ImChatMsgNotify> CREATOR = new Creator<ImChatMsgNotify>() {
        @Override
        public ImChatMsgNotify createFromParcel(Parcel source) {
            return new ImChatMsgNotify(source);
        }

        @Override
        public ImChatMsgNotify[] newArray(int size) {
            return new ImChatMsgNotify[size];
        }
    };
}
