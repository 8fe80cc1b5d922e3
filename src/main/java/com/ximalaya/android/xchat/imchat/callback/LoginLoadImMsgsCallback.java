/*
 * Delivers the outcome of the sign-in message load from one process to another over Binder. The
 * loader calls onLoaded with the loaded messages and maxId, or onError with a code and text, on
 * the interface returned by Stub.asInterface. A Stub subclass receives these calls in onTransact
 * and forwards them to its own implementations. Proxy parcels each call and waits for the reply,
 * so both sides must agree on codes, token and argument order.
 */
package com.ximalaya.android.xchat.imchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.List;

/**
 * Binder callback: Offline IM messages loaded at sign-in. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface LoginLoadImMsgsCallback extends IInterface {
    void onLoaded(List<IMChatMessage> messages, long maxId) throws RemoteException;

    void onError(int code, String msg) throws RemoteException;

    abstract class Stub extends Binder implements LoginLoadImMsgsCallback {
        /**
         * Both the dispatch in onTransact and the Proxy's transact calls use these numbers, so
         * changing one side alone breaks the pairing.
         */
        static final int TRANSACTION_onLoaded = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            // Without this registration, queryLocalInterface would miss the object, and even
            // same-process callers would get a Proxy.
            attachInterface(this, "com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
        }

        /**
         * Yields null for a null binder, the local Stub when caller and callee share a process,
         * and a Proxy wrapping the binder otherwise.
         */
        public static LoginLoadImMsgsCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
            return localInterface != null && localInterface instanceof LoginLoadImMsgsCallback
                    ? (LoginLoadImMsgsCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onLoaded:
                    // Verifies the token the Proxy wrote first. A mismatch throws
                    // SecurityException before any argument is read.
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
                    // The list is read before the long because arguments evaluate left to right,
                    // mirroring writeTypedList then writeLong in the Proxy.
                    onLoaded(data.createTypedArrayList(IMChatMessage.CREATOR), data.readLong());
                    // Writes the no-exception marker the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
                    onError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
                    return true;
                default:
                    // Codes other than the two methods and the descriptor query fall to Binder's
                    // default handling, which returns false for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LoginLoadImMsgsCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // The remote binder is returned as is, so asBinder on a proxy gives back what
                // asInterface was given.
                return this.remote;
            }

            @Override
            public void onLoaded(List<IMChatMessage> messages, long maxId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
                    // A null list is written as length -1 and read back as null. Otherwise every
                    // element goes through IMChatMessage's Parcelable writer.
                    data.writeTypedList(messages);
                    data.writeLong(maxId);
                    this.remote.transact(TRANSACTION_onLoaded, data, reply, 0);
                    // Surfaces here an exception written on the receiving side.
                    reply.readException();
                } finally {
                    // Recycling in finally keeps the pooled parcels from leaking when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback");
                    data.writeInt(code);
                    data.writeString(msg);
                    this.remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
