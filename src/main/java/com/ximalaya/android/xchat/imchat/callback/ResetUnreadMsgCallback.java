/*
 * Reports the outcome of an unread-count reset across Binder. The sender calls onUnreadReset with
 * no arguments, or onUnreadResetWithCode with a single int, on whatever Stub.asInterface returned.
 * A Stub subclass implements both and receives them through onTransact. Each Proxy method writes
 * the interface token, then at most one int, and waits for the reply.
 */
package com.ximalaya.android.xchat.imchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Unread count reset result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface ResetUnreadMsgCallback extends IInterface {
    void onUnreadReset() throws RemoteException;

    void onUnreadResetWithCode(int code) throws RemoteException;

    abstract class Stub extends Binder implements ResetUnreadMsgCallback {
        /**
         * These codes pair each Proxy call with its onTransact branch, so they must stay identical
         * on both ends.
         */
        static final int TRANSACTION_onUnreadReset = 1;
        static final int TRANSACTION_onUnreadResetWithCode = 2;

        public Stub() {
            // Registering under the descriptor lets asInterface find this object in-process and
            // return it without a Proxy.
            attachInterface(this, "com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
        }

        /**
         * Returns null for a null binder, the Stub itself for a same-process binder, or a new
         * Proxy for a remote one.
         */
        public static ResetUnreadMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
            return localInterface != null && localInterface instanceof ResetUnreadMsgCallback
                    ? (ResetUnreadMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onUnreadReset:
                    // The token check runs even though onUnreadReset reads no arguments. It still
                    // rejects a parcel meant for another interface.
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
                    onUnreadReset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUnreadResetWithCode:
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
                    // Reads the single int the Proxy wrote after the token.
                    onUnreadResetWithCode(data.readInt());
                    reply.writeNoException();
                    return true;
                // Replies to the framework's descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
                    return true;
                default:
                    // Any other code goes to Binder.onTransact, which returns false for unknown
                    // ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ResetUnreadMsgCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Gives back the remote binder, not the proxy, so forwarding it passes the
                // original object.
                return this.remote;
            }

            @Override
            public void onUnreadReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
                    // Only the token is sent. The reply is still read so that a failure on the far
                    // side surfaces here.
                    this.remote.transact(TRANSACTION_onUnreadReset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUnreadResetWithCode(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.ResetUnreadMsgCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onUnreadResetWithCode, data, reply, 0);
                    // Rethrows any exception the receiver recorded in the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally frees both parcels even if transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
