package com.ximalaya.android.xchat.model;

import app.im.IMKeyMessage;
import app.im.PicMessage;
import app.im.privatechat.proto.PrivateChatMsg;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.android.xchat.db.ChatStore;

/**
 * Chat message built from either a private-chat proto (sourceType 1000) or a key message proto
 * (sourceType 1002). It can also be restored from a Parcel.
 */
public class IMChatMessage implements Parcelable {
    public long senderId;
    /**
     * 消息类型
     */
    public int msgType;
    /**
     * 消息来源，1000=IM聊天消息, 1002=广播下行消息
     */
    public int sourceType;
    public long createTime;
    /**
     * 更新时间
     */
    public long updateTime;
    /**
     * 源消息发送时间
     */
    public long sendTime;
    /**
     * 消息显示时长，毫秒
     */
    public long durationMs;
    /**
     * 消息内容
     */
    public String content;
    /**
     * 消息会话key = "im" + 对方用户Id
     */
    public String conversationKey;
    /**
     * 是否收到消息（或者已读）
     */
    public boolean isSelf = false;
    /**
     * 是否显示在可视区，控制是否被用户看见
     */
    public boolean isVisible = true;
    /**
     * 是否正在发送
     */
    public boolean isSending = false;
    public long peerId;
    /**
     * 当前登录ID
     */
    public long ownerId;
    /**
     * 是否被同步入库
     */
    public boolean isSynced = true;
    public boolean isNotify = true;
    public int extraFlags = 0;
    //是否是我发送出去的消息
    public boolean isOutgoing = false;

    public IMChatMessage(){}

    /**
     * conversationKey always names the other party. When the owner sent the message, it is the
     * receiver and peerId takes the token. Otherwise it is the sender and peerId is 0.
     */
    public IMChatMessage(PrivateChatMsg proto, long ownerId, boolean isSendMessageRespReceiverNotify){
        senderId = proto.sender;
        msgType = proto.msgtype;
        sourceType = 1000;
        createTime = proto.msgid;
        // Seconds to milliseconds, e.g. 5 becomes 5000. proto.time must be non-null, since
        // intValue() is called on it.
        durationMs = proto.time.intValue() * 1000L;
        content = proto.msgcontent;
        if(ownerId == proto.sender){
            conversationKey = "im" + proto.receiver;
            peerId = proto.token;
        }else{
            conversationKey = "im" + proto.sender;
            peerId = 0L;
        }
        // The read flag is only trusted when this comes from a send response's receiver notify.
        if(isSendMessageRespReceiverNotify){
            isSelf = proto.read;
        }else{
            isSelf = false;
        }
        //自己发送的消息
        if(proto.sender == ownerId){
            isSelf = true;
            isOutgoing = true;
        }
        extraFlags = 0;
        isVisible = true;
        isSending = false;
        this.ownerId = ownerId;
    }

    /**
     * Maps key message types: 1 to 514, 2 to 513, 3 to 515. Any other type leaves msgType 0 and
     * content null. Types 1 and 3 build a JSON text from the picture fields.
     */
    public IMChatMessage(IMKeyMessage proto, long ownerId){
        senderId = proto.fromUserId;
        sourceType = 1002;
        if (proto.msgType == 1){//图片类型
            msgType = 514;
            CardPayload c = new CardPayload(proto.msgBody.picMessage);
            content = "{\n" +
                    "    \"picUrl\": \""+c.picUrl+"\",\n" +
                    "    \"mainTitle\": \""+c.mainTitle+"\",\n" +
                    "    \"subTitle\": \""+c.subTitle+"\",\n" +
                    "    \"itingUrl\": \""+c.itingUrl+"\"\n" +
                    "}";
        }else if (proto.msgType == 2){//文本类型
            msgType = 513;
            content = proto.msgBody.textMessage.text;
        }else if (proto.msgType == 3){
            msgType = 515;
            CardPayload c = new CardPayload(proto.msgBody.picMessage);
            content = "{\n" +
                    "    \"picUrl\": \""+c.picUrl+"\",\n" +
                    "    \"mainTitle\": \""+c.mainTitle+"\",\n" +
                    "    \"subTitle\": \""+c.subTitle+"\",\n" +
                    "    \"itingUrl\": \""+c.itingUrl+"\"\n" +
                    "}";
        }
        createTime = 0;
        updateTime = 0;
        sendTime = proto.msgId;
        // expireTime is in seconds, e.g. 30 becomes 30000 ms. It must be non-null.
        durationMs = proto.expireTime.intValue() * 1000L;
        conversationKey = "im" + proto.fromUserId;
        isSelf = false;
        isVisible = true;
        isSending = false;
        // Whether the message is stored follows the proto's isStorage flag, not the default true.
        isSynced = proto.isStorage;
        this.ownerId = ownerId;
    }

    /**
     * Despite its name, this only saves the message through ChatStore.
     */
    public void showNotification(Context context){
        //入库
        ChatStore.saveImMessage(context,this);
    }

    /**
     * Must read in exactly the order writeToParcel writes. Booleans travel as one byte each, and
     * any nonzero byte is true.
     */
    protected IMChatMessage(Parcel in) {
        senderId = in.readLong();
        msgType = in.readInt();
        sourceType = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        sendTime = in.readLong();
        durationMs = in.readLong();
        content = in.readString();
        conversationKey = in.readString();
        isSelf = in.readByte() != 0;
        isVisible = in.readByte() != 0;
        isSending = in.readByte() != 0;
        peerId = in.readLong();
        ownerId = in.readLong();
        isSynced = in.readByte() != 0;
        isNotify = in.readByte() != 0;
        extraFlags = in.readInt();
        isOutgoing = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(senderId);
        dest.writeInt(msgType);
        dest.writeInt(sourceType);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeLong(sendTime);
        dest.writeLong(durationMs);
        dest.writeString(content);
        dest.writeString(conversationKey);
        dest.writeByte(isSelf ? (byte) 1 : (byte) 0);
        dest.writeByte(isVisible ? (byte) 1 : (byte) 0);
        dest.writeByte(isSending ? (byte) 1 : (byte) 0);
        dest.writeLong(peerId);
        dest.writeLong(ownerId);
        dest.writeByte(isSynced ? (byte) 1 : (byte) 0);
        dest.writeByte(isNotify ? (byte) 1 : (byte) 0);
        dest.writeInt(extraFlags);
        dest.writeByte(isOutgoing ? (byte) 1 : (byte) 0);
    }




    /**
     * Copies the four string fields of a PicMessage, which are used to build card JSON.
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
