/*
 * Delivers group messages read from the local store across a binder through a single onSuccess
 * call; unlike the other group callbacks it has no failure method. asInterface returns the Stub
 * itself in the same process, or else a Proxy that flattens the list into a Parcel and sends it
 * with code 1. onTransact matches that code before rebuilding the list.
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
 * Binder callback: Group messages from the local store. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetGroupChatLocalMsgCallback extends IInterface {
    void onSuccess(List<GPChatMessage> messages) throws RemoteException;

    abstract class GetGroupChatLocalMsgCallbackStub extends Binder implements GetGroupChatLocalMsgCallback {
        static final int TRANSACTION_onSuccess = 1;

        public GetGroupChatLocalMsgCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback");
        }

        public static GetGroupChatLocalMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds this Stub only when it was created in this process and
            // registered by the constructor.
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback");
            return localInterface != null && localInterface instanceof GetGroupChatLocalMsgCallback
                    ? (GetGroupChatLocalMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback");
                    // A null list sent by the Proxy arrives as null, and an empty list as an empty
                    // ArrayList, so receivers should handle both.
                    onSuccess(data.createTypedArrayList(GPChatMessage.CREATOR));
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback");
                    return true;
                // Any code other than 1 or the descriptor query goes to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetGroupChatLocalMsgCallback {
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
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupChatLocalMsgCallback");
                    // Each message is written by its writeToParcel and read back by
                    // GPChatMessage.CREATOR, so the two must agree field by field.
                    data.writeTypedList(messages);
                    this.remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
