/*
 * Delivers a session's events from one process to another over Binder. The events are incoming
 * chat messages, two kinds of notify objects, a session-opened sequence id, record updates and
 * removals, and connection changes. A received IBinder becomes this interface through
 * Stub.asInterface; the receiving side subclasses Stub, whose onTransact routes each of the nine
 * transaction codes to its method. Each proxy method writes the descriptor token and then its
 * arguments, and the stub reads them back in the same order and with the same types. Parcelable
 * arguments travel behind a 1/0 presence marker, and booleans travel as ints.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GroupChatMsgNotify;
import com.ximalaya.android.xchat.imchat.model.ImChatMsgNotify;
import com.ximalaya.android.xchat.model.IMChatMessage;

/**
 * Binder callback: Session events: messages, notifications, room records and connection state. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface UserSessionCallback extends IInterface {
    void onChatMessage(IMChatMessage message) throws RemoteException;

    void onGroupChatNotify(GroupChatMsgNotify notify) throws RemoteException;

    void onImChatNotify(ImChatMsgNotify notify) throws RemoteException;

    void onSessionOpened(long seqId) throws RemoteException;

    void onRecordUpdate(long recordId, long seqId, long msgId, String content, boolean posted) throws RemoteException;

    void onRecordRemove(long recordId, long seqId, long msgId, String content, boolean posted) throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onStateChanged(int state, boolean retain) throws RemoteException;

    void onConnected() throws RemoteException;

    abstract class Stub extends Binder implements UserSessionCallback {
        /**
         * Codes 1 to 9 follow the method declarations in order, starting at Binder's
         * FIRST_CALL_TRANSACTION. A peer built with another order would send calls to the wrong
         * method and misread their arguments.
         */
        static final int TRANSACTION_onChatMessage = 1;
        static final int TRANSACTION_onGroupChatNotify = 2;
        static final int TRANSACTION_onImChatNotify = 3;
        static final int TRANSACTION_onSessionOpened = 4;
        static final int TRANSACTION_onRecordUpdate = 5;
        static final int TRANSACTION_onRecordRemove = 6;
        static final int TRANSACTION_onDisconnected = 7;
        static final int TRANSACTION_onStateChanged = 8;
        static final int TRANSACTION_onConnected = 9;

        public Stub() {
            // Registers this object under the descriptor so that a same-process
            // queryLocalInterface returns it.
            attachInterface(this, "com.ximalaya.android.xchat.UserSessionCallback");
        }

        public static UserSessionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.UserSessionCallback");
            // A binder from this process gives the stub itself. Calls then run directly on the
            // caller's thread, and the handler receives the caller's own message and notify
            // objects rather than rebuilt ones. A remote binder is wrapped in a Proxy.
            return localInterface != null && localInterface instanceof UserSessionCallback
                    ? (UserSessionCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onChatMessage:
                    // enforceInterface throws SecurityException when the token names another
                    // interface; the same check guards every call below.
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // A nonzero marker means a message follows and is built by
                    // IMChatMessage.CREATOR. A marker of 0 means the proxy was given null, so
                    // onChatMessage must accept null.
                    onChatMessage(data.readInt() != 0 ? IMChatMessage.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupChatNotify:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // Same presence marker as for chat messages; a present object is rebuilt
                    // through GroupChatMsgNotify.CREATOR.
                    onGroupChatNotify(data.readInt() != 0 ? GroupChatMsgNotify.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onImChatNotify:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // A present object is rebuilt through ImChatMsgNotify.CREATOR, and null stays
                    // null.
                    onImChatNotify(data.readInt() != 0 ? ImChatMsgNotify.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSessionOpened:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // The sequence id is the single long after the token.
                    onSessionOpened(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRecordUpdate:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // The five arguments are read left to right as three longs, a string and an
                    // int, exactly the order the proxy writes them. For example, posted true goes
                    // out as 1 and reads back as true. Changing the order on one side alone would
                    // misread every field after the change.
                    onRecordUpdate(data.readLong(), data.readLong(), data.readLong(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onRecordRemove:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // onRecordRemove shares onRecordUpdate's layout, so only the transaction code
                    // tells the two apart.
                    onRecordRemove(data.readLong(), data.readLong(), data.readLong(), data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisconnected:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // Nothing follows the token; the code alone selects onDisconnected.
                    onDisconnected();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStateChanged:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    // state comes first as a plain int, then the retain flag, where any nonzero
                    // int is true.
                    onStateChanged(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onConnected:
                    data.enforceInterface("com.ximalaya.android.xchat.UserSessionCallback");
                    onConnected();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers Binder's standard descriptor query with this interface's name,
                    // without a token check.
                    reply.writeString("com.ximalaya.android.xchat.UserSessionCallback");
                    return true;
                default:
                    // Codes outside 1 to 9 go to Binder's default handling, which calls none of
                    // the nine methods.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Built only by asInterface, for binders from another process. If that process has died,
         * transact throws a RemoteException that reaches the caller.
         */
        private static class Proxy implements UserSessionCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onChatMessage(IMChatMessage message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // The 1/0 marker lets the stub tell null from a present message. writeToParcel
                    // gets flags 0, which marks the object as an argument rather than a return
                    // value.
                    if (message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onChatMessage, data, reply, 0);
                    // readException rethrows an exception the receiving side recorded in the
                    // reply; the same holds for every method below.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, also when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupChatNotify(GroupChatMsgNotify notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // Same marker scheme as onChatMessage; without the marker the stub could not
                    // detect null.
                    if (notify != null) {
                        data.writeInt(1);
                        notify.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onGroupChatNotify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onImChatNotify(ImChatMsgNotify notify) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // Writes 1 and the object, or 0 alone for null, matching the stub's read.
                    if (notify != null) {
                        data.writeInt(1);
                        notify.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onImChatNotify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSessionOpened(long seqId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // A single long after the token, which the stub reads with readLong.
                    data.writeLong(seqId);
                    this.remote.transact(TRANSACTION_onSessionOpened, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecordUpdate(long recordId, long seqId, long msgId, String content, boolean posted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // The order recordId, seqId, msgId, content, posted must match the stub's
                    // reads.
                    data.writeLong(recordId);
                    data.writeLong(seqId);
                    data.writeLong(msgId);
                    data.writeString(content);
                    // posted becomes 1 or 0, and the stub turns any nonzero int back into true.
                    data.writeInt(posted ? 1 : 0);
                    this.remote.transact(TRANSACTION_onRecordUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRecordRemove(long recordId, long seqId, long msgId, String content, boolean posted) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // Same layout as onRecordUpdate, so both stub branches decode these fields
                    // identically.
                    data.writeLong(recordId);
                    data.writeLong(seqId);
                    data.writeLong(msgId);
                    data.writeString(content);
                    data.writeInt(posted ? 1 : 0);
                    this.remote.transact(TRANSACTION_onRecordRemove, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // Only the token and the code reach the stub.
                    this.remote.transact(TRANSACTION_onDisconnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStateChanged(int state, boolean retain) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    data.writeInt(state);
                    // The retain flag follows the state, as 1 for true and 0 for false.
                    data.writeInt(retain ? 1 : 0);
                    this.remote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.UserSessionCallback");
                    // As in the other calls, an exception written on the receiving side is
                    // rethrown here.
                    this.remote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally so the pooled Parcels are returned even after a
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
