/*
 * Passes loaded chat messages, or a single int status, from one process to another over Binder.
 * asInterface turns a received IBinder into this interface, and the receiving side subclasses the
 * stub. Across processes, onMessages flattens the list with writeTypedList, and the stub rebuilds
 * it through IMChatMessage.CREATOR, so the receiver gets a rebuilt list. Within one process,
 * asInterface returns the stub itself, and the caller's own list object is handed over. Each proxy
 * method writes the descriptor token first, then its arguments, in the order the stub reads them.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.List;

/**
 * Binder callback: IM messages loaded, or a status code. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetHistoryCallback extends IInterface {
    void onMessages(List<IMChatMessage> messages) throws RemoteException;

    void onStatus(int status) throws RemoteException;

    abstract class GetHistoryCallbackStub extends Binder implements GetHistoryCallback {
        /**
         * Both sides must agree on these codes; 1 is Binder's FIRST_CALL_TRANSACTION, and
         * renumbering breaks any peer built with the old values.
         */
        static final int TRANSACTION_onMessages = 1;
        static final int TRANSACTION_onStatus = 2;

        public GetHistoryCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.GetHistoryCallback");
        }

        public static GetHistoryCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.GetHistoryCallback");
            // A same-process binder yields the local stub, so its calls are plain method calls.
            // Any other binder is wrapped in a Proxy that parcels each call.
            return localInterface != null && localInterface instanceof GetHistoryCallback
                    ? (GetHistoryCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onMessages:
                    data.enforceInterface("com.ximalaya.android.xchat.GetHistoryCallback");
                    // createTypedArrayList reads the count the proxy wrote and then each element.
                    // A null list from the proxy arrives as null and an empty list as an empty
                    // list, so the handler must accept null.
                    onMessages(data.createTypedArrayList(IMChatMessage.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStatus:
                    data.enforceInterface("com.ximalaya.android.xchat.GetHistoryCallback");
                    // The status int sits right after the token, the only value writeInt put
                    // there.
                    onStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.GetHistoryCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetHistoryCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onMessages(List<IMChatMessage> messages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.GetHistoryCallback");
                    // The whole list travels in one transaction, so its parceled size is bounded
                    // by the Binder transaction buffer. A list too large makes transact fail with
                    // a RemoteException.
                    data.writeTypedList(messages);
                    this.remote.transact(TRANSACTION_onMessages, data, reply, 0);
                    // Rethrows an exception the receiving side wrote into the reply header.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStatus(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.GetHistoryCallback");
                    data.writeInt(status);
                    this.remote.transact(TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
