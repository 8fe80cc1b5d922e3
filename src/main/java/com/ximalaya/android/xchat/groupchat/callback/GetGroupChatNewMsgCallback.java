/*
 * Reports newly fetched group messages, or an int failure code, across a binder. Callers turn a
 * binder into this interface with asInterface, which hands back the Stub when it is local and
 * otherwise wraps the binder in a Proxy. The Proxy writes the token, then the arguments, and
 * blocks in transact until the Stub's onTransact has run the receiver's method and written the
 * reply header that readException checks.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;

import java.util.List;

/**
 * Binder callback: New group messages from the server. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetGroupChatNewMsgCallback extends IInterface {
    void onSuccess(List<GPChatMessage> messages) throws RemoteException;

    void onFailure(int code) throws RemoteException;

    abstract class GetGroupChatNewMsgCallbackStub extends Binder implements GetGroupChatNewMsgCallback {
        static final int TRANSACTION_onSuccess = 1;
        /**
         * onFailure is code 2 on both ends; swapping the two codes would make the receiver read a
         * list as an int or the reverse.
         */
        static final int TRANSACTION_onFailure = 2;

        public GetGroupChatNewMsgCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
        }

        public static GetGroupChatNewMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
            // In the same process the Stub is returned as is, so its methods run on the caller's
            // thread with the caller's own list, and no Parcel is made.
            return localInterface != null && localInterface instanceof GetGroupChatNewMsgCallback
                    ? (GetGroupChatNewMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
                    // The list is read count first, then element by element through
                    // GPChatMessage.CREATOR; a count of -1, written for a null list, yields null.
                    onSuccess(data.createTypedArrayList(GPChatMessage.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
                    // The code is read with readInt right after the token, matching writeInt in
                    // the Proxy.
                    onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
                    return true;
                // Unknown codes go to Binder.onTransact, which returns false for codes it does not
                // handle.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetGroupChatNewMsgCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess(List<GPChatMessage> messages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
                    data.writeTypedList(messages);
                    this.remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback");
                    data.writeInt(code);
                    // A dead receiving process makes transact throw DeadObjectException, which
                    // reaches the caller as a RemoteException.
                    this.remote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    // recycle runs in finally, so the pooled parcels go back even on failure.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
