/*
 * Declares a Binder interface for chat, group, session and channel operations, plus a Stub that
 * receives those calls in the process that implements them. A caller writes a transaction code and
 * its arguments into a Parcel. onTransact checks the interface token, reads the arguments back in
 * the order they were written and calls the matching abstract method. It then writes a reply that
 * starts with the no-exception header, followed by any return value or written-back list.
 * Parcelable arguments carry a leading int that marks null, booleans travel as ints, and callback
 * arguments travel as binders that are turned back into their interfaces. The transaction
 * numbering and the read order in each case form the wire contract with the sending side, so the
 * two must change together.
 */
package com.ximalaya.android.xchat;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;

/**
 * Every method declares RemoteException because a caller may reach it through a binder. The
 * receiving side subclasses ChatRemoteCallbackStub, which decodes each incoming transaction and
 * calls one of these methods. For calls from another process, that call runs on one of this
 * process's binder threads, so implementations may be entered concurrently.
 */
public interface IChatRemoteCallback extends android.os.IInterface {
    /**
     * The token arrives through readString, which gives back null when the sender wrote null, so
     * implementations must accept a null token as well as an empty one.
     */
    void setUserToken(java.lang.String imToken) throws android.os.RemoteException;

    /**
     * The stub passes the uid through as a raw long without checking it. Any range checks, such as
     * rejecting zero or negative ids, must happen in the implementation.
     */
    void onUserConnected(long uid) throws android.os.RemoteException;

    /**
     * Decoded the same way as setUserToken: one string and nothing else, with no value returned
     * beyond the reply header.
     */
    void removeUserToken(java.lang.String imToken) throws android.os.RemoteException;

    /**
     * The stub reads the callback binder first and the uid second, matching the parameter order.
     * The callback object is rebuilt from that binder, so calls made through it later travel back
     * to the process that sent it.
     */
    void bindUserSession(UserSessionCallback cb, long uid) throws android.os.RemoteException;

    /**
     * Takes a single long and returns nothing. The caller only learns whether the call completed
     * by reading the no-exception header from the reply.
     */
    void removeSession(long uid) throws android.os.RemoteException;

    /**
     * The listener is rebuilt through LoginCallback.LoginCallbackStub rather than a nested class
     * named Stub, so the sender must wrap its listener in that same stub family for the binder to
     * convert correctly.
     */
    void registerConnectionStateListener(LoginCallback cb) throws android.os.RemoteException;

    /**
     * The listener argument is a LogoutCallback rebuilt through LogoutCallbackStub. The stub does
     * no other work in this case, so keeping or dropping the listener is entirely up to the
     * implementation.
     */
    void registerNotificationListener(LogoutCallback cb) throws android.os.RemoteException;

    /**
     * Takes no arguments. The int returned here is written into the reply after the no-exception
     * header, and the sender must read it in that same order.
     */
    int getUnreadCount() throws android.os.RemoteException;

    /**
     * The long result follows the no-exception header in the reply, just as the int does for
     * getUnreadCount.
     */
    long getCurrentUserId() throws android.os.RemoteException;

    /**
     * The returned string may be null: writeString encodes null distinctly, so the caller receives
     * null rather than an empty string.
     */
    java.lang.String getUserName() throws android.os.RemoteException;

    /**
     * Shares the GetLocalSessionInfoCallback type with registerSessionCallback. This variant
     * carries only the callback, with no token in front of it.
     */
    void registerSessionListener(GetLocalSessionInfoCallback cb) throws android.os.RemoteException;

    /**
     * On the wire the token string comes before the callback binder. Swapping the order on either
     * side would make readString consume binder data.
     */
    void registerSessionCallback(java.lang.String token, GetLocalSessionInfoCallback cb) throws android.os.RemoteException;

    /**
     * Takes a token string and a DeleteLocalSessionCallback. registerStringListCallback takes the
     * same callback type with a list of strings instead of one.
     */
    void registerTextCallback(java.lang.String token, DeleteLocalSessionCallback cb) throws android.os.RemoteException;

    /**
     * session is null whenever the sender wrote a zero marker ahead of it, so implementations must
     * handle a null SessionInfo.
     */
    void updateSession(SessionInfo session) throws android.os.RemoteException;

    /**
     * The list is rebuilt from SessionInfo.CREATOR but is not written back into the reply, unlike
     * the lists in syncGroupInfos and loadGroupMembers. Changes made to it here never reach the
     * caller.
     */
    void updateSessionList(java.util.List<SessionInfo> sessionList) throws android.os.RemoteException;

    /**
     * The flag travels as an int; the stub treats any non-zero value as true.
     */
    void setAutoLogin(boolean auto) throws android.os.RemoteException;

    /**
     * The uid is read before the callback binder; the callback is rebuilt through
     * IGetLocalGroupListCallback.Stub.
     */
    void registerNoticeListener(long uid, com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback cb) throws android.os.RemoteException;

    /**
     * groupInfoList behaves as an in-out argument. After this method returns, the stub writes the
     * same list back into the reply, so entries added, removed or changed here are seen by the
     * caller. Nothing is written back if the method throws.
     */
    void syncGroupInfos(long uid, java.util.List<GroupInfo> groupInfoList, com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback cb) throws android.os.RemoteException;

    /**
     * A long followed by a callback binder, decoded the same way as registerNoticeListener but
     * with a member-list callback type.
     */
    void registerQueryListener(long uid, com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback cb) throws android.os.RemoteException;

    /**
     * Wire order is list, long, int, boolean-as-int, then callback. Like syncGroupInfos, the list
     * is written back into the reply after the call, so this method can modify the caller's list
     * in place.
     */
    void loadGroupMembers(java.util.List<GroupMemberInfo> memberInfoList, long uid, int type, boolean added, com.ximalaya.android.xchat.groupchat.callback.UpdateLocalGroupMemberListCallback cb) throws android.os.RemoteException;

    /**
     * A long followed by an IGetLocalGroupInfoVersionCallback binder. Nothing is returned beyond
     * the reply header.
     */
    void registerRoleListener(long uid, com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback cb) throws android.os.RemoteException;

    /**
     * member may be null when the sender wrote a zero marker. The callback binder is read after
     * the member's fields, so a GroupMemberInfo whose CREATOR reads a different number of fields
     * than its writer wrote would corrupt the callback read.
     */
    void updateGroupMember(GroupMemberInfo member, com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback cb) throws android.os.RemoteException;

    /**
     * message is null whenever the leading marker is zero. The callback is rebuilt through
     * ISendGroupMsgCallback.Stub after the message fields have been read.
     */
    void sendGroupMessageWithCallback(GPChatMessage message, com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback cb) throws android.os.RemoteException;

    /**
     * Read as long, long, int, then callback. The callback type is rebuilt through
     * GetGroupChatSessionCallbackStub, not a class named Stub.
     */
    void fetchGroupChatSessions(long uid, long id, int type, com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback cb) throws android.os.RemoteException;

    /**
     * Takes three longs, an int and a callback, read in that order. The callback type is
     * GetGroupChatNewMsgCallback.
     */
    void inviteGroupMembers(long groupId, long uid, long lastMsgId, int type, com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback cb) throws android.os.RemoteException;

    /**
     * Six arguments read as long, long, int, int, boolean-as-int, then callback. A sender that
     * writes the boolean as anything other than an int would shift the callback read.
     */
    void setGroupMute(long groupId, long uid, int status, int errorCode, boolean mute, com.ximalaya.android.xchat.groupchat.callback.GetGroupChatHistoryCallback cb) throws android.os.RemoteException;

    /**
     * The fire-and-forget counterpart of sendGroupMessageWithCallback: no callback is passed, and
     * the reply carries only the no-exception header.
     */
    void sendGroupMessage(GPChatMessage message) throws android.os.RemoteException;

    /**
     * Read as long, long, int, then callback. This method shares GetGroupChatLocalMsgCallback with
     * requestGroupMessages.
     */
    void requestGroupHistory(long groupId, long msgId, int offset, com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback cb) throws android.os.RemoteException;

    /**
     * groupType is a long on the wire even though the next two values are ints. The sender must
     * write eight bytes for it or every later read will be offset.
     */
    void requestGroupMessages(long groupId, long groupType, int type, int limit, com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback cb) throws android.os.RemoteException;

    /**
     * The session and its null marker come first and the long second. This is the id-carrying
     * variant of updateSession.
     */
    void updateSessionWithId(SessionInfo session, long uid) throws android.os.RemoteException;

    /**
     * As in updateSessionList, the list is not written back. The trailing long is read only after
     * the whole list has been consumed.
     */
    void updateSessionListWithId(java.util.List<SessionInfo> sessionList, long uid) throws android.os.RemoteException;

    /**
     * Two longs then an IGetSingleLocalGroupMemberCallback binder. The method returns nothing
     * directly.
     */
    void fetchGroupList(long id, long version, com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback cb) throws android.os.RemoteException;

    /**
     * A token string then a long, with no callback. unsubscribeChannel takes the identical pair of
     * arguments.
     */
    void subscribeChannel(java.lang.String token, long id) throws android.os.RemoteException;

    /**
     * Two longs read in parameter order. unbindSession has the same signature and decoding.
     */
    void bindSession(long groupId, long uid) throws android.os.RemoteException;

    /**
     * One of the methods that both returns a value and takes a callback. The long result is
     * written after the no-exception header, while anything the callback delivers arrives
     * separately over its own binder.
     */
    long allocateGroupId(long id, com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback cb) throws android.os.RemoteException;

    /**
     * Wire order is long, string, long, so the name sits between the two ids.
     */
    void updateGroupName(long groupId, java.lang.String name, long uid) throws android.os.RemoteException;

    /**
     * message may be null when its marker is zero. No callback or result is sent back.
     */
    void deleteGroupMessage(GPChatMessage message) throws android.os.RemoteException;

    /**
     * Read as long, long, then string. A null content string arrives as null.
     */
    void sendTextMessage(long msgId, long uid, java.lang.String content) throws android.os.RemoteException;

    /**
     * One string followed by three longs. The stub passes them on unchanged.
     */
    void deleteChannelItems(java.lang.String token, long id, long groupId, long ownerId) throws android.os.RemoteException;

    /**
     * One string followed by two longs. The reply carries only the no-exception header.
     */
    void updateChannelStatus(java.lang.String token, long id, long status) throws android.os.RemoteException;

    /**
     * A string, two longs, then an IGetLocalGPVoiceListenStateCallback binder.
     * queryRecordsWithCallback takes the same callback type.
     */
    void fetchChannelItems(java.lang.String token, long id, long itemId, com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback cb) throws android.os.RemoteException;

    /**
     * A string and a long, then a callback rebuilt through DelGroupMsgCallbackStub.
     */
    void requestChannelAdmin(java.lang.String token, long id, com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback cb) throws android.os.RemoteException;

    /**
     * A long followed by a LoginLoadImMsgsCallback binder rebuilt through its nested Stub.
     */
    void registerTypingListener(long id, com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback cb) throws android.os.RemoteException;

    /**
     * A long followed by a GetNewImMsgListCallback binder. Nothing is returned.
     */
    void registerStatusListener(long id, com.ximalaya.android.xchat.imchat.callback.GetNewImMsgListCallback cb) throws android.os.RemoteException;

    /**
     * message is null whenever the sender's marker int is zero. This is the plain variant, with no
     * callback and no result.
     */
    void sendIMMessage(IMChatMessage message) throws android.os.RemoteException;

    /**
     * Takes a single long id, with no result and no callback.
     */
    void removeGroup(long groupId) throws android.os.RemoteException;

    /**
     * The only registration that carries a callback and nothing else from the imchat callback
     * package. It takes a GetImKeyMsgCallback.
     */
    void registerConnectionListener(com.ximalaya.android.xchat.imchat.callback.GetImKeyMsgCallback cb) throws android.os.RemoteException;

    /**
     * Same wire layout as bindSession: two longs in parameter order.
     */
    void unbindSession(long groupId, long uid) throws android.os.RemoteException;

    /**
     * Read as message with null marker, boolean-as-int, then a DeleteImMsgCallback binder.
     */
    void sendIMMessageCallback(IMChatMessage message, boolean isSync, com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback cb) throws android.os.RemoteException;

    /**
     * Arguments are long, long, int, long. The int result follows the no-exception header in the
     * reply.
     */
    int getMessageCount(long senderId, long receiverId, int type, long sessionId) throws android.os.RemoteException;

    /**
     * groupId is an int here, read with readInt, while the other methods carry group ids as longs.
     * A sender must write exactly four bytes for it.
     */
    void queryRecords(java.lang.String token, int groupId, long startId, long count) throws android.os.RemoteException;

    /**
     * Read as long, long, int, then a GetHistoryCallback binder. receverId keeps that spelling.
     */
    void fetchMessages(long senderId, long receverId, int limit, GetHistoryCallback cb) throws android.os.RemoteException;

    /**
     * message may be null; the reply carries only the no-exception header.
     */
    void deleteIMMessage(IMChatMessage message) throws android.os.RemoteException;

    /**
     * Same string-then-long layout as subscribeChannel.
     */
    void unsubscribeChannel(java.lang.String token, long id) throws android.os.RemoteException;

    /**
     * Reads a message with null marker, a long and a callback. The long result goes into the
     * reply, while the callback stays available for later notifications over its own binder.
     */
    long sendIMMessageWithAck(IMChatMessage message, long groupId, com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback cb) throws android.os.RemoteException;

    /**
     * Wire order is long, string, long, mirroring updateGroupName.
     */
    void updateGroupAlias(long uid, java.lang.String alias, long id) throws android.os.RemoteException;

    /**
     * Same argument layout and callback type as fetchMessages: long, long, int,
     * GetHistoryCallback.
     */
    void cancelMessageTask(long senderId, long receiverId, int type, GetHistoryCallback cb) throws android.os.RemoteException;

    /**
     * One string then two longs, with no callback.
     */
    void removeChannelItems(java.lang.String token, long id, long groupId) throws android.os.RemoteException;

    /**
     * Extends the queryRecords layout (string, int, long, long) with a trailing
     * IGetLocalGPVoiceListenStateCallback binder.
     */
    void queryRecordsWithCallback(java.lang.String token, int groupId, long startId, long count, com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback cb) throws android.os.RemoteException;

    /**
     * tokens is read with createStringArrayList, so the sender must write it as a string list. A
     * list written as null arrives as null.
     */
    void registerStringListCallback(java.util.List<java.lang.String> tokens, DeleteLocalSessionCallback cb) throws android.os.RemoteException;

    /**
     * A long followed by a ResetUnreadMsgCallback binder. This is the last method, with
     * transaction code 61.
     */
    void registerReadListener(long id, com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback cb) throws android.os.RemoteException;

    /**
     * Receiving-side base class: subclasses implement the interface methods, and this class maps
     * each incoming transaction onto one of them. Because it is itself a Binder, an instance can
     * be passed to other processes directly, and asBinder hands back the same object.
     */
    public static abstract class ChatRemoteCallbackStub extends android.os.Binder implements com.ximalaya.android.xchat.IChatRemoteCallback {
        // Binder transaction codes, one per remote method
        static final int TRANSACTION_setUserToken = 1;
        /**
         * Codes run from 1 upward in the order the methods are declared, so code n corresponds to
         * the nth interface method. The sender uses the same numbers, so inserting or reordering a
         * method shifts every later code and breaks callers that use the old numbering.
         */
        static final int TRANSACTION_onUserConnected = 2;
        static final int TRANSACTION_removeUserToken = 3;
        static final int TRANSACTION_bindUserSession = 4;
        static final int TRANSACTION_removeSession = 5;
        static final int TRANSACTION_registerConnectionStateListener = 6;
        static final int TRANSACTION_registerNotificationListener = 7;
        static final int TRANSACTION_getUnreadCount = 8;
        static final int TRANSACTION_getCurrentUserId = 9;
        static final int TRANSACTION_getUserName = 10;
        static final int TRANSACTION_registerSessionListener = 11;
        static final int TRANSACTION_registerSessionCallback = 12;
        static final int TRANSACTION_registerTextCallback = 13;
        static final int TRANSACTION_updateSession = 14;
        static final int TRANSACTION_updateSessionList = 15;
        static final int TRANSACTION_setAutoLogin = 16;
        static final int TRANSACTION_registerNoticeListener = 17;
        static final int TRANSACTION_syncGroupInfos = 18;
        static final int TRANSACTION_registerQueryListener = 19;
        static final int TRANSACTION_loadGroupMembers = 20;
        static final int TRANSACTION_registerRoleListener = 21;
        static final int TRANSACTION_updateGroupMember = 22;
        static final int TRANSACTION_sendGroupMessageWithCallback = 23;
        static final int TRANSACTION_fetchGroupChatSessions = 24;
        static final int TRANSACTION_inviteGroupMembers = 25;
        static final int TRANSACTION_setGroupMute = 26;
        static final int TRANSACTION_sendGroupMessage = 27;
        static final int TRANSACTION_requestGroupHistory = 28;
        static final int TRANSACTION_requestGroupMessages = 29;
        static final int TRANSACTION_updateSessionWithId = 30;
        static final int TRANSACTION_updateSessionListWithId = 31;
        static final int TRANSACTION_fetchGroupList = 32;
        static final int TRANSACTION_subscribeChannel = 33;
        static final int TRANSACTION_bindSession = 34;
        static final int TRANSACTION_allocateGroupId = 35;
        static final int TRANSACTION_updateGroupName = 36;
        static final int TRANSACTION_deleteGroupMessage = 37;
        static final int TRANSACTION_sendTextMessage = 38;
        static final int TRANSACTION_deleteChannelItems = 39;
        static final int TRANSACTION_updateChannelStatus = 40;
        static final int TRANSACTION_fetchChannelItems = 41;
        static final int TRANSACTION_requestChannelAdmin = 42;
        static final int TRANSACTION_registerTypingListener = 43;
        static final int TRANSACTION_registerStatusListener = 44;
        static final int TRANSACTION_sendIMMessage = 45;
        static final int TRANSACTION_removeGroup = 46;
        static final int TRANSACTION_registerConnectionListener = 47;
        static final int TRANSACTION_unbindSession = 48;
        static final int TRANSACTION_sendIMMessageCallback = 49;
        static final int TRANSACTION_getMessageCount = 50;
        static final int TRANSACTION_queryRecords = 51;
        static final int TRANSACTION_fetchMessages = 52;
        static final int TRANSACTION_deleteIMMessage = 53;
        static final int TRANSACTION_unsubscribeChannel = 54;
        static final int TRANSACTION_sendIMMessageWithAck = 55;
        static final int TRANSACTION_updateGroupAlias = 56;
        static final int TRANSACTION_cancelMessageTask = 57;
        static final int TRANSACTION_removeChannelItems = 58;
        static final int TRANSACTION_queryRecordsWithCallback = 59;
        static final int TRANSACTION_registerStringListCallback = 60;
        /**
         * Highest code in use. Any code not listed here, apart from the interface descriptor
         * query, falls through to Binder's own handling at the end of onTransact.
         */
        static final int TRANSACTION_registerReadListener = 61;

        /**
         * Registers this object under the interface descriptor, so a same-process lookup of that
         * descriptor on this binder finds the object itself instead of going through parcels.
         */
        public ChatRemoteCallbackStub() {
            // The descriptor string must stay identical to the one checked by enforceInterface and
            // returned for INTERFACE_TRANSACTION, or callers holding the other string will be
            // rejected.
            this.attachInterface(this, "com.ximalaya.android.xchat.IChatRemoteCallback");
        }

        /**
         * The stub is the binder, so it returns itself and no separate Binder object exists.
         */
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // The descriptor query is answered with the bare string, skipping enforceInterface
                // and writeNoException, because the asker reads this reply as a single string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.ximalaya.android.xchat.IChatRemoteCallback");
                    return true;
                }
                case TRANSACTION_setUserToken: {
                    // Reads the interface token the sender wrote first and throws if it names
                    // another interface. Every other case starts with this call, because the
                    // argument reads that follow assume the token has already been consumed.
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setUserToken(_arg0);
                    // Placed after the call so a caller that reads the reply header can tell the
                    // method returned normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUserConnected: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    this.onUserConnected(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeUserToken: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.removeUserToken(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_bindUserSession: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    UserSessionCallback _arg0;
                    // The callback arrives as a raw binder and is turned back into a
                    // UserSessionCallback. Calls made on the result are sent back to the process
                    // that passed it.
                    _arg0 = UserSessionCallback.Stub.asInterface(data.readStrongBinder());
                    long _arg1;
                    _arg1 = data.readLong();
                    this.bindUserSession(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeSession: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    this.removeSession(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerConnectionStateListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    LoginCallback _arg0;
                    // Both listener registrations go through a stub class named after the
                    // callback, LoginCallbackStub here and LogoutCallbackStub below, rather than a
                    // nested Stub.
                    _arg0 = LoginCallback.LoginCallbackStub.asInterface(data.readStrongBinder());
                    this.registerConnectionStateListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerNotificationListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    LogoutCallback _arg0;
                    _arg0 = LogoutCallback.LogoutCallbackStub.asInterface(data.readStrongBinder());
                    this.registerNotificationListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUnreadCount: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    // Methods with results call the implementation first, then write the header,
                    // then the value. For example, an unread count of 5 produces a reply holding
                    // the header followed by the int 5.
                    int _result = this.getUnreadCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentUserId: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _result = this.getCurrentUserId();
                    reply.writeNoException();
                    // A long result takes eight bytes in the reply, so the sender must read it
                    // with readLong, not readInt.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getUserName: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _result = this.getUserName();
                    reply.writeNoException();
                    // A null name is written as null, so the caller's readString yields null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerSessionListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    GetLocalSessionInfoCallback _arg0;
                    _arg0 = GetLocalSessionInfoCallback.GetLocalSessionInfoCallbackStub.asInterface(data.readStrongBinder());
                    this.registerSessionListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSessionCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    GetLocalSessionInfoCallback _arg1;
                    // For this case the token string has already been read, so the binder read
                    // here is the second value in the parcel.
                    _arg1 = GetLocalSessionInfoCallback.GetLocalSessionInfoCallbackStub.asInterface(data.readStrongBinder());
                    this.registerSessionCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerTextCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    DeleteLocalSessionCallback _arg1;
                    _arg1 = DeleteLocalSessionCallback.DeleteLocalSessionCallbackStub.asInterface(data.readStrongBinder());
                    this.registerTextCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSession: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    SessionInfo _arg0;
                    // A leading int of 0 means the sender passed null, so createFromParcel is
                    // skipped and only those four bytes are consumed. Any non-zero value means a
                    // SessionInfo follows, read by its CREATOR.
                    if ((0 != data.readInt())) {
                        _arg0 = SessionInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.updateSession(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSessionList: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.util.List<SessionInfo> _arg0;
                    // createTypedArrayList reads a length and then that many SessionInfo entries.
                    // A length of -1 yields a null list, and a length of 0 yields an empty one.
                    _arg0 = data.createTypedArrayList(SessionInfo.CREATOR);
                    this.updateSessionList(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAutoLogin: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    boolean _arg0;
                    // Any non-zero int becomes true. For example, a sender writing 2 still turns
                    // auto-login on.
                    _arg0 = (0 != data.readInt());
                    this.setAutoLogin(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerNoticeListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerNoticeListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_syncGroupInfos: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    java.util.List<GroupInfo> _arg1;
                    // The uid has already been read, so the group list starts eight bytes after
                    // the token. The callback binder follows the last entry.
                    _arg1 = data.createTypedArrayList(GroupInfo.CREATOR);
                    com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback _arg2;
                    _arg2 = com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback.Stub.asInterface(data.readStrongBinder());
                    this.syncGroupInfos(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // Written after the no-exception header, so the sender reads the header first
                    // and then its list back. This carries any changes syncGroupInfos made to
                    // _arg1 back to the caller.
                    reply.writeTypedList(_arg1);
                    return true;
                }
                case TRANSACTION_registerQueryListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerQueryListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_loadGroupMembers: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.util.List<GroupMemberInfo> _arg0;
                    // The member list is the first argument on the wire here, before the uid. That
                    // order differs from syncGroupInfos, where the long comes first.
                    _arg0 = data.createTypedArrayList(GroupMemberInfo.CREATOR);
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    boolean _arg3;
                    // The added flag travels as an int, zero for false and anything else for true.
                    _arg3 = (0 != data.readInt());
                    com.ximalaya.android.xchat.groupchat.callback.UpdateLocalGroupMemberListCallback _arg4;
                    _arg4 = com.ximalaya.android.xchat.groupchat.callback.UpdateLocalGroupMemberListCallback.Stub.asInterface(data.readStrongBinder());
                    this.loadGroupMembers(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    // Returns the possibly modified member list to the caller in the same position
                    // syncGroupInfos uses: right after the no-exception header.
                    reply.writeTypedList(_arg0);
                    return true;
                }
                case TRANSACTION_registerRoleListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerRoleListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateGroupMember: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    GroupMemberInfo _arg0;
                    // Same null-marker scheme as SessionInfo. A zero marker skips the member and
                    // leaves the next value to be the callback binder.
                    if ((0 != data.readInt())) {
                        _arg0 = GroupMemberInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback.Stub.asInterface(data.readStrongBinder());
                    this.updateGroupMember(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupMessageWithCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    GPChatMessage _arg0;
                    // A zero marker gives a null message, which is still handed to
                    // sendGroupMessageWithCallback together with its callback.
                    if ((0 != data.readInt())) {
                        _arg0 = GPChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendGroupMessageWithCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchGroupChatSessions: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback _arg3;
                    // This callback type is rebuilt through GetGroupChatSessionCallbackStub, and
                    // the three group-chat history cases that follow use similarly named stubs.
                    _arg3 = com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback.GetGroupChatSessionCallbackStub.asInterface(data.readStrongBinder());
                    this.fetchGroupChatSessions(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_inviteGroupMembers: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    int _arg3;
                    _arg3 = data.readInt();
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback _arg4;
                    _arg4 = com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback.GetGroupChatNewMsgCallbackStub.asInterface(data.readStrongBinder());
                    this.inviteGroupMembers(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setGroupMute: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    boolean _arg4;
                    // The mute flag is the fifth value, read after two ints, and the callback
                    // binder comes last.
                    _arg4 = (0 != data.readInt());
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupChatHistoryCallback _arg5;
                    _arg5 = com.ximalaya.android.xchat.groupchat.callback.GetGroupChatHistoryCallback.GetGroupChatHistoryCallbackStub.asInterface(data.readStrongBinder());
                    this.setGroupMute(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendGroupMessage: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    GPChatMessage _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendGroupMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestGroupHistory: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback _arg3;
                    _arg3 = com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback.GetGroupChatLocalMsgCallbackStub.asInterface(data.readStrongBinder());
                    this.requestGroupHistory(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestGroupMessages: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    // The second value is a long here even though its parameter is called
                    // groupType. Reading it with readInt would desynchronise the two ints and the
                    // callback that follow.
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback _arg4;
                    _arg4 = com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback.GetGroupChatLocalMsgCallbackStub.asInterface(data.readStrongBinder());
                    this.requestGroupMessages(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSessionWithId: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    SessionInfo _arg0;
                    if ((0 != data.readInt())) {
                        // Same null-marker decoding as updateSession; the trailing long is read
                        // only after the SessionInfo fields, if any.
                        _arg0 = SessionInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    long _arg1;
                    _arg1 = data.readLong();
                    this.updateSessionWithId(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSessionListWithId: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.util.List<SessionInfo> _arg0;
                    // As with updateSessionList, a -1 length yields null. The list is not written
                    // back after the call.
                    _arg0 = data.createTypedArrayList(SessionInfo.CREATOR);
                    long _arg1;
                    _arg1 = data.readLong();
                    this.updateSessionListWithId(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchGroupList: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback _arg2;
                    _arg2 = com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback.Stub.asInterface(data.readStrongBinder());
                    this.fetchGroupList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_subscribeChannel: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.subscribeChannel(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_bindSession: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.bindSession(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_allocateGroupId: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback.GetGroupLastEnterTimeCallbackStub.asInterface(data.readStrongBinder());
                    // The long result of allocateGroupId is written after the header. The callback
                    // has already been handed to the implementation and may be used later,
                    // independent of this reply.
                    long _result = this.allocateGroupId(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_updateGroupName: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.updateGroupName(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteGroupMessage: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    GPChatMessage _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = GPChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.deleteGroupMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendTextMessage: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    java.lang.String _arg2;
                    // The content string is the last value read. A null written by the sender
                    // arrives as null.
                    _arg2 = data.readString();
                    this.sendTextMessage(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteChannelItems: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    long _arg3;
                    // The third of three longs after the token string. All four values are passed
                    // on unchanged.
                    _arg3 = data.readLong();
                    this.deleteChannelItems(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateChannelStatus: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.updateChannelStatus(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchChannelItems: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback _arg3;
                    // The callback binder follows a string and two longs and is rebuilt through
                    // IGetLocalGPVoiceListenStateCallback.Stub.
                    _arg3 = com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback.Stub.asInterface(data.readStrongBinder());
                    this.fetchChannelItems(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestChannelAdmin: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback _arg2;
                    // Rebuilt through DelGroupMsgCallbackStub, after the token and the long id
                    // have been read.
                    _arg2 = com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback.DelGroupMsgCallbackStub.asInterface(data.readStrongBinder());
                    this.requestChannelAdmin(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerTypingListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerTypingListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerStatusListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.imchat.callback.GetNewImMsgListCallback _arg1;
                    _arg1 = com.ximalaya.android.xchat.imchat.callback.GetNewImMsgListCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerStatusListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendIMMessage: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    IMChatMessage _arg0;
                    if ((0 != data.readInt())) {
                        // Same null-marker decoding, using IMChatMessage.CREATOR.
                        _arg0 = IMChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendIMMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeGroup: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    this.removeGroup(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerConnectionListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    com.ximalaya.android.xchat.imchat.callback.GetImKeyMsgCallback _arg0;
                    // The callback is the only argument, so its binder is the first value after
                    // the interface token.
                    _arg0 = com.ximalaya.android.xchat.imchat.callback.GetImKeyMsgCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerConnectionListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindSession: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.unbindSession(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendIMMessageCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    IMChatMessage _arg0;
                    // The message and its marker come first; the boolean and the callback binder
                    // follow its fields.
                    if ((0 != data.readInt())) {
                        _arg0 = IMChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    boolean _arg1;
                    // Any non-zero int sets isSync to true.
                    _arg1 = (0 != data.readInt());
                    com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback _arg2;
                    _arg2 = com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendIMMessageCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMessageCount: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    long _arg3;
                    _arg3 = data.readLong();
                    // Arguments are decoded as long, long, int, long, and the int count is written
                    // after the header. For example, a count of 0 still produces a full reply of
                    // header plus the int 0.
                    int _result = this.getMessageCount(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryRecords: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    // The second argument is an int for this method, so the sender writes four
                    // bytes here, unlike the eight-byte ids elsewhere.
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    long _arg3;
                    _arg3 = data.readLong();
                    this.queryRecords(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchMessages: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    GetHistoryCallback _arg3;
                    // Rebuilt through GetHistoryCallbackStub. cancelMessageTask decodes the same
                    // callback type in the same position.
                    _arg3 = GetHistoryCallback.GetHistoryCallbackStub.asInterface(data.readStrongBinder());
                    this.fetchMessages(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteIMMessage: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    IMChatMessage _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = IMChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.deleteIMMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribeChannel: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.unsubscribeChannel(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendIMMessageWithAck: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    IMChatMessage _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = IMChatMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    long _arg1;
                    _arg1 = data.readLong();
                    com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback _arg2;
                    _arg2 = com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback.Stub.asInterface(data.readStrongBinder());
                    // The message may be null. The long result goes into the reply, while the
                    // callback stays with the implementation.
                    long _result = this.sendIMMessageWithAck(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_updateGroupAlias: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    java.lang.String _arg1;
                    // The alias string sits between two longs, as in updateGroupName.
                    _arg1 = data.readString();
                    long _arg2;
                    _arg2 = data.readLong();
                    this.updateGroupAlias(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelMessageTask: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    int _arg2;
                    _arg2 = data.readInt();
                    GetHistoryCallback _arg3;
                    // Same layout as fetchMessages: long, long, int, then this callback.
                    _arg3 = GetHistoryCallback.GetHistoryCallbackStub.asInterface(data.readStrongBinder());
                    this.cancelMessageTask(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeChannelItems: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    long _arg1;
                    _arg1 = data.readLong();
                    long _arg2;
                    _arg2 = data.readLong();
                    // Passes the token and two longs on unchanged, with no callback.
                    this.removeChannelItems(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryRecordsWithCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    _arg2 = data.readLong();
                    long _arg3;
                    _arg3 = data.readLong();
                    com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback _arg4;
                    // The callback binder follows the queryRecords arguments: string, int, long,
                    // long.
                    _arg4 = com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback.Stub.asInterface(data.readStrongBinder());
                    this.queryRecordsWithCallback(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerStringListCallback: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    java.util.List<java.lang.String> _arg0;
                    // Reads a length and then that many strings; a -1 length yields a null list.
                    _arg0 = data.createStringArrayList();
                    DeleteLocalSessionCallback _arg1;
                    _arg1 = DeleteLocalSessionCallback.DeleteLocalSessionCallbackStub.asInterface(data.readStrongBinder());
                    this.registerStringListCallback(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerReadListener: {
                    data.enforceInterface("com.ximalaya.android.xchat.IChatRemoteCallback");
                    long _arg0;
                    _arg0 = data.readLong();
                    com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback _arg1;
                    // Last handled case; the callback binder follows a single long.
                    _arg1 = com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerReadListener(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which covers its own
            // reserved transactions and returns false for codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
