/*
 * Carries either a list of group recent sessions or an int failure code across a Binder boundary.
 * The receiver subclasses GetGroupChatSessionCallbackStub and implements both methods, and the
 * sender gets an object through asInterface and calls them. In the same process asInterface
 * returns the stub itself, so calls are direct. Across processes it returns a Proxy that writes a
 * Parcel, which the stub's onTransact reads back in the same order and dispatches by transaction
 * code.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GroupRecentSessionInfo;

import java.util.List;

/**
 * Binder callback: Group sessions from the server. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetGroupChatSessionCallback extends IInterface {
    void onSuccess(List<GroupRecentSessionInfo> sessions) throws RemoteException;

    void onFailure(int code) throws RemoteException;

    abstract class GetGroupChatSessionCallbackStub extends Binder implements GetGroupChatSessionCallback {
        /**
         * Codes 1 and 2 must agree between Proxy and onTransact; changing one side alone sends
         * calls to the wrong method or to the default branch.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public GetGroupChatSessionCallbackStub() {
            // Registers this stub under the descriptor so that queryLocalInterface in asInterface
            // finds it in-process; the string must stay identical everywhere it appears in this
            // type.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
        }

        /**
         * Gives null for a null binder, the registered local stub when one exists, and otherwise a
         * new Proxy wrapping the remote binder.
         */
        public static GetGroupChatSessionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
            return localInterface != null && localInterface instanceof GetGroupChatSessionCallback
                    ? (GetGroupChatSessionCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    // Throws instead of misreading when the Parcel's leading interface token
                    // differs from the descriptor the Proxy writes.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
                    // A null list sent through the Proxy arrives here as null, and an empty one as
                    // an empty ArrayList, so onSuccess must handle both.
                    onSuccess(data.createTypedArrayList(GroupRecentSessionInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
                    onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetGroupChatSessionCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess(List<GroupRecentSessionInfo> sessions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
                    // Writes the element count and then each session; a null list is written as a
                    // count of -1.
                    data.writeTypedList(sessions);
                    this.remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    // Rethrows on the calling thread any exception the receiving side wrote into
                    // the reply.
                    reply.readException();
                } finally {
                    // Both Parcels return to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
