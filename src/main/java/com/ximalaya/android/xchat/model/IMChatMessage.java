/*
 * Models one chat message. It converts the two proto forms into this model, stores itself through
 * ChatStore, and moves between components as a Parcelable. Both proto constructors key the message
 * by the other party in sessionId ("im" + user id) and turn a seconds field into milliseconds in
 * time. Private-chat messages carry msgId, while key messages carry keyMsgId and set msgId and
 * pushMsgId to zero. The Parcel constructor and writeToParcel must list the same eighteen fields
 * in the same order.
 */
package com.ximalaya.android.xchat.model;

import app.im.IMKeyMessage;
import app.im.PicMessage;
import app.im.privatechat.proto.PrivateChatMsg;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.android.xchat.db.ChatStore;

import org.json.JSONObject;

/**
 * Chat message built from either a private-chat proto (msgKind 1000) or a key message proto
 * (msgKind 1002). It can also be restored from a Parcel.
 */
public class IMChatMessage implements Parcelable {
    public long userId;
    /**
     * 消息类型
     */
    public int msgType;
    /**
     * 消息来源，1000=IM聊天消息, 1002=广播下行消息
     */
    public int msgKind;
    public long msgId;
    /**
     * 更新时间
     */
    public long pushMsgId;
    /**
     * 源消息发送时间
     */
    public long keyMsgId;
    /**
     * 消息显示时长，毫秒
     */
    public long time;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息会话key = "im" + 对方用户Id
     */
    public String sessionId;
    /**
     * 是否收到消息（或者已读）
     */
    public boolean isRead = false;
    /**
     * 是否显示在可视区，控制是否被用户看见
     */
    public boolean isSendSuccess = true;
    /**
     * 是否正在发送
     */
    public boolean isAtMe = false;
    public long sendUid;
    /**
     * 当前登录ID
     */
    public long ownerUserId;
    /**
     * 是否被同步入库
     */
    public boolean isSynced = true;
    public boolean isVoiceListened = true;
    public int sendStatus = 0;
    //是否是我发送出去的消息
    public boolean isOutgoing = false;

    /**
     * Leaves every field at its declared default: isSendSuccess, isSynced and isVoiceListened are
     * true, and the rest are zero, false or null.
     */
    public IMChatMessage(){}

    /**
     * sessionId always names the other party. When the owner sent the message, it is the
     * receiver and sendUid takes the token. Otherwise it is the sender and sendUid is 0.
     */
    public IMChatMessage(PrivateChatMsg proto, long ownerUserId, boolean isSendMessageRespReceiverNotify){
        // userId is the proto's sender even for the owner's own messages, whereas sessionId below
        // names the other party.
        userId = proto.sender;
        msgType = proto.msgtype;
        msgKind = 1000;
        msgId = proto.msgid;
        // proto.time is in seconds; intValue() truncates it to int before the long multiply, so 30
        // gives 30000 ms.
        time = proto.time.intValue() * 1000L;
        content = proto.msgcontent;
        if(ownerUserId == proto.sender){
            sessionId = "im" + proto.receiver;
            sendUid = proto.token;
        }else{
            sessionId = "im" + proto.sender;
            sendUid = 0L;
        }
        // The proto's read flag is used only when isSendMessageRespReceiverNotify is true;
        // otherwise the message starts unread.
        if(isSendMessageRespReceiverNotify){
            isRead = proto.read;
        }else{
            isRead = false;
        }
        //自己发送的消息
        if(proto.sender == ownerUserId){
            // The owner's own messages are marked read and outgoing whatever the branch above
            // chose, so this check must stay after it.
            isRead = true;
            isOutgoing = true;
        }
        sendStatus = 0;
        isSendSuccess = true;
        isAtMe = false;
        this.ownerUserId = ownerUserId;
    }

    /**
     * Maps the key message type to a display type. Type 1 becomes 514 and type 3 becomes 515, both
     * as a picture card in JSON, and type 2 becomes 513 as plain text. Any other type leaves
     * msgType 0 and content null.
     */
    public IMChatMessage(IMKeyMessage proto, long ownerUserId){
        userId = proto.fromUserId;
        msgKind = 1002;
        if (proto.msgType == 1){//图片类型
            msgType = 514;
            CardPayload c = new CardPayload(proto.msgBody.picMsg);
            // Each value goes through JSONObject.quote, so quotes and backslashes in the card text
            // keep the hand-built JSON valid.
            content = "{\n" +
                    "    \"picUrl\": "+JSONObject.quote(c.picUrl)+",\n" +
                    "    \"mainTitle\": "+JSONObject.quote(c.mainTitle)+",\n" +
                    "    \"subTitle\": "+JSONObject.quote(c.subTitle)+",\n" +
                    "    \"itingUrl\": "+JSONObject.quote(c.itingUrl)+"\n" +
                    "}";
        }else if (proto.msgType == 2){//文本类型
            msgType = 513;
            content = proto.msgBody.textMsg.msgContent;
        }else if (proto.msgType == 3){
            msgType = 515;
            // Type 3 reads the same picMsg body as type 1, so the two produce the same content and
            // differ only in msgType.
            CardPayload c = new CardPayload(proto.msgBody.picMsg);
            content = "{\n" +
                    "    \"picUrl\": "+JSONObject.quote(c.picUrl)+",\n" +
                    "    \"mainTitle\": "+JSONObject.quote(c.mainTitle)+",\n" +
                    "    \"subTitle\": "+JSONObject.quote(c.subTitle)+",\n" +
                    "    \"itingUrl\": "+JSONObject.quote(c.itingUrl)+"\n" +
                    "}";
        }
        // Key messages have no chat id or push id here; their id goes into keyMsgId instead.
        msgId = 0;
        pushMsgId = 0;
        keyMsgId = proto.msgId;
        // expireTime is in seconds and is stored in time as milliseconds, with the same int
        // truncation as the private-chat constructor.
        time = proto.expireTime.intValue() * 1000L;
        sessionId = "im" + proto.fromUserId;
        isRead = false;
        isSendSuccess = true;
        isAtMe = false;
        isSynced = proto.isStorage;
        this.ownerUserId = ownerUserId;
    }

    /**
     * Hands this object to ChatStore.saveImMessage as it is.
     */
    public void saveMessage(Context context){
        //入库
        ChatStore.saveImMessage(context,this);
    }

    /**
     * Booleans come back from a byte, and any non-zero byte means true.
     */
    protected IMChatMessage(Parcel in) {
        userId = in.readLong();
        msgType = in.readInt();
        msgKind = in.readInt();
        msgId = in.readLong();
        pushMsgId = in.readLong();
        keyMsgId = in.readLong();
        time = in.readLong();
        content = in.readString();
        sessionId = in.readString();
        isRead = in.readByte() != 0;
        isSendSuccess = in.readByte() != 0;
        isAtMe = in.readByte() != 0;
        sendUid = in.readLong();
        ownerUserId = in.readLong();
        isSynced = in.readByte() != 0;
        isVoiceListened = in.readByte() != 0;
        sendStatus = in.readInt();
        isOutgoing = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeInt(msgType);
        dest.writeInt(msgKind);
        dest.writeLong(msgId);
        dest.writeLong(pushMsgId);
        dest.writeLong(keyMsgId);
        dest.writeLong(time);
        dest.writeString(content);
        dest.writeString(sessionId);
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeByte(isSendSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(isAtMe ? (byte) 1 : (byte) 0);
        dest.writeLong(sendUid);
        dest.writeLong(ownerUserId);
        dest.writeByte(isSynced ? (byte) 1 : (byte) 0);
        dest.writeByte(isVoiceListened ? (byte) 1 : (byte) 0);
        dest.writeInt(sendStatus);
        dest.writeByte(isOutgoing ? (byte) 1 : (byte) 0);
    }




    /**
     * Holds the four strings of a picture card, copied from a PicMessage, for the JSON built in
     * the key-message constructor.
     */
    public static class CardPayload {
        public CardPayload(){}

        public CardPayload(PicMessage pic){
            this.picUrl = pic.picUrl;
            this.mainTitle = pic.mainTitle;
            this.subTitle = pic.subTitle;
            this.itingUrl = pic.itingUrl;
        }

        public String picUrl;
        public String mainTitle;
        public String subTitle;
        public String itingUrl;
    }

    /**
     * Lets Android rebuild messages from a Parcel through the protected constructor.
     */
    public static final Creator<IMChatMessage> CREATOR = new Creator<IMChatMessage>() {
        @Override
        public IMChatMessage createFromParcel(Parcel source) {
            return new IMChatMessage(source);
        }

        @Override
        public IMChatMessage[] newArray(int size) {
            return new IMChatMessage[size];
        }
    };
}
