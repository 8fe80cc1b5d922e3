/*
 * Reports the outcome of sending one group message across a Binder boundary: onGroupMsgSent
 * carries the sender uid, the message id and the content, and onGroupMsgFailed carries the sender
 * uid, an error code and a text. The receiver extends Stub, whose onTransact verifies the
 * interface token, unpacks the arguments and calls the matching method. Callers obtain an
 * implementation from asInterface, which returns the local Stub inside one process and otherwise a
 * Proxy that marshals each call into a Parcel. The write order in Proxy and the read order in
 * onTransact must stay identical for each code.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Group message send result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface ISendGroupMsgCallback extends IInterface {
    void onGroupMsgSent(long sendUid, long msgId, String content) throws RemoteException;

    void onGroupMsgFailed(long sendUid, int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements ISendGroupMsgCallback {
        /**
         * These codes are shared by Proxy and onTransact; they must stay equal on both sides and
         * distinct from each other.
         */
        static final int TRANSACTION_onGroupMsgSent = 1;
        static final int TRANSACTION_onGroupMsgFailed = 2;

        public Stub() {
            // Lets queryLocalInterface find this Stub, so that same-process callers skip
            // marshalling.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
        }

        public static ISendGroupMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the implementation lives in this process and is
            // returned as is. Otherwise a Proxy forwards every call through transact.
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
            return localInterface != null && localInterface instanceof ISendGroupMsgCallback
                    ? (ISendGroupMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onGroupMsgSent:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
                    // Java evaluates arguments left to right, so this reads sendUid, then msgId,
                    // then content, which matches Proxy's write order. Reordering the parameters
                    // in one place only would mix up the two longs without any error.
                    onGroupMsgSent(data.readLong(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGroupMsgFailed:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
                    // The middle value is read as an int here, unlike the long msgId of the
                    // success case, so the layouts of the two codes differ.
                    onGroupMsgFailed(data.readLong(), data.readInt(), data.readString());
                    // Without this marker, Proxy's readException would misread the reply.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Replies to a descriptor query with the interface name.
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISendGroupMsgCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onGroupMsgSent(long sendUid, long msgId, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
                    data.writeLong(sendUid);
                    data.writeLong(msgId);
                    data.writeString(content);
                    this.remote.transact(TRANSACTION_onGroupMsgSent, data, reply, 0);
                    // readException rethrows an exception reported by the Stub side, such as the
                    // SecurityException from a token mismatch.
                    reply.readException();
                } finally {
                    reply.recycle();
                    // Both Parcels are recycled in finally, including when transact throws
                    // RemoteException.
                    data.recycle();
                }
            }

            @Override
            public void onGroupMsgFailed(long sendUid, int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback");
                    data.writeLong(sendUid);
                    data.writeInt(code);
                    // A null msg is allowed, since writeString records null and readString returns
                    // it.
                    data.writeString(msg);
                    this.remote.transact(TRANSACTION_onGroupMsgFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
