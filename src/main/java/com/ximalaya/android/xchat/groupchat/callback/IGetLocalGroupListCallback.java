/*
 * Sends a list of GroupInfo, or an int code, to a receiver through Binder. The receiver extends
 * Stub and implements onGroupListLoaded and onResult. A sender uses asInterface, which returns the
 * Stub itself when it is in the sender's process and a Proxy otherwise. The Proxy flattens the
 * list into a Parcel with writeTypedList, and onTransact rebuilds it with GroupInfo.CREATOR before
 * calling onGroupListLoaded.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GroupInfo;

import java.util.List;

/**
 * Binder callback: Local group list. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IGetLocalGroupListCallback extends IInterface {
    void onGroupListLoaded(List<GroupInfo> groups) throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IGetLocalGroupListCallback {
        /**
         * Must match between Proxy and onTransact; otherwise a call reaches the wrong method or
         * none.
         */
        static final int TRANSACTION_onGroupListLoaded = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Records this Stub under the descriptor so asInterface returns it directly when
            // caller and receiver share a process.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
        }

        /**
         * Returns null for a null binder, the local Stub if registered, and a new Proxy otherwise.
         */
        public static IGetLocalGroupListCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
            return localInterface != null && localInterface instanceof IGetLocalGroupListCallback
                    ? (IGetLocalGroupListCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onGroupListLoaded:
                    // Throws if the Parcel does not start with this interface's token.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
                    // Rebuilds each element with GroupInfo.CREATOR; a null list written by the
                    // Proxy comes back as null, and an empty one as an empty ArrayList.
                    onGroupListLoaded(data.createTypedArrayList(GroupInfo.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Descriptor query answer; it must equal the attachInterface string.
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetLocalGroupListCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onGroupListLoaded(List<GroupInfo> groups) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
                    // Writes the count and then each GroupInfo; a null list writes -1 as the
                    // count.
                    data.writeTypedList(groups);
                    this.remote.transact(TRANSACTION_onGroupListLoaded, data, reply, 0);
                    // Any exception the receiver wrote into the reply is rethrown here.
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
