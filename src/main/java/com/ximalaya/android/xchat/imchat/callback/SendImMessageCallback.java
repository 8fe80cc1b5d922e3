/*
 * Sends the result of an IM send back over Binder. The sender calls onSendSucceeded with the
 * sender uid, the message id and the content, or onSendFailed with the sender uid, a code and
 * text. A Stub subclass receives both through onTransact. Proxy writes the token and then the
 * arguments in the same order the Stub reads them, and waits for the reply.
 */
package com.ximalaya.android.xchat.imchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: IM message send result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface SendImMessageCallback extends IInterface {
    void onSendSucceeded(long sendUid, long msgId, String content) throws RemoteException;

    void onSendFailed(long sendUid, int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements SendImMessageCallback {
        /**
         * Shared by Stub and Proxy. Both must bind the same number to the same method.
         */
        static final int TRANSACTION_onSendSucceeded = 1;
        static final int TRANSACTION_onSendFailed = 2;

        public Stub() {
            // Registers this object under the descriptor so that asInterface, in the same process,
            // returns it directly instead of wrapping it.
            attachInterface(this, "com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
        }

        /**
         * Null binder gives null. A local Stub is returned as is, so calls are plain method calls.
         * Any other binder is wrapped in a Proxy.
         */
        public static SendImMessageCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
            return localInterface != null && localInterface instanceof SendImMessageCallback
                    ? (SendImMessageCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSendSucceeded:
                    // Token check first, so a parcel from another interface throws
                    // SecurityException rather than being decoded.
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
                    // Arguments evaluate left to right, so the first long read is sendUid and the
                    // second is msgId. Because both are longs, swapping the writes in the Proxy
                    // would not fail: a sendUid of 7 and msgId of 42 would silently arrive as 42
                    // and 7.
                    onSendSucceeded(data.readLong(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSendFailed:
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
                    // Reads a long, an int and a string, the same layout onSendFailed writes in
                    // the Proxy.
                    onSendFailed(data.readLong(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the interface name.
                    reply.writeString("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
                    return true;
                default:
                    // Codes outside this interface go to Binder.onTransact, which returns false
                    // for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SendImMessageCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so the proxy can be forwarded without adding
                // a layer.
                return this.remote;
            }

            @Override
            public void onSendSucceeded(long sendUid, long msgId, String content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
                    data.writeLong(sendUid);
                    data.writeLong(msgId);
                    // content may be null, since writeString and readString carry null through.
                    data.writeString(content);
                    this.remote.transact(TRANSACTION_onSendSucceeded, data, reply, 0);
                    // Rethrows here an exception thrown and written back by the receiving side.
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels whether or not transact succeeds.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendFailed(long sendUid, int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback");
                    data.writeLong(sendUid);
                    data.writeInt(code);
                    // Written after the int code; readString in onTransact expects it in this
                    // position.
                    data.writeString(msg);
                    this.remote.transact(TRANSACTION_onSendFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
