/*
 * Carries the two outcomes of saving one group member across a Binder boundary: onSaved with no
 * arguments, and onResult with an int code. The receiving side implements Stub. Its onTransact
 * checks the interface token and dispatches each call by transaction code. The reporting side gets
 * its object from asInterface, which returns the local Stub when both sides share a process and
 * otherwise wraps the IBinder in Proxy. Proxy writes the token and arguments into a Parcel, and
 * onTransact must read them back in that order under the same code.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: One group member saved. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface ISaveSingleMemberCallback extends IInterface {
    void onSaved() throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements ISaveSingleMemberCallback {
        /**
         * Proxy and onTransact share these codes, so renumbering on one side only would route a
         * call to the wrong method. The values 1 and 2 are IBinder.FIRST_CALL_TRANSACTION and the
         * code after it.
         */
        static final int TRANSACTION_onSaved = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface on the same
            // Binder finds it and asInterface can skip Proxy.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
        }

        public static ISaveSingleMemberCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // An in-process caller gets the Stub itself, and its calls run directly on the
            // caller's thread with no parceling. A remote binder gets a new Proxy on each call.
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
            return localInterface != null && localInterface instanceof ISaveSingleMemberCallback
                    ? (ISaveSingleMemberCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSaved:
                    // Throws SecurityException when the token at the head of the Parcel, written
                    // by Proxy's writeInterfaceToken, names a different interface.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
                    onSaved();
                    // Marks the reply as free of exceptions so that Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query, such as IBinder.getInterfaceDescriptor, with the
                // same string that attachInterface registered.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
                    return true;
                default:
                    // Any other code, including the system's ping and dump codes, goes to Binder's
                    // default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ISaveSingleMemberCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSaved() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
                    this.remote.transact(TRANSACTION_onSaved, data, reply, 0);
                    // Rethrows an exception that the Stub side wrote into the reply; otherwise it
                    // only consumes the no-exception marker.
                    reply.readException();
                } finally {
                    // The finally block returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.ISaveSingleMemberCallback");
                    // The code is the only payload, read back by data.readInt in onTransact.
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
