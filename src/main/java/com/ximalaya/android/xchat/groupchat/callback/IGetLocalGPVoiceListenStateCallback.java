/*
 * Sends a boolean, or an int code, across Binder to a receiver implementing this interface. A
 * receiver subclasses Stub; a sender calls asInterface on the receiver's binder, getting the Stub
 * itself in the same process or a Proxy otherwise. The Proxy encodes the boolean as an int, and
 * onTransact decodes it before calling onListenStateChanged. onResult carries a plain int the same
 * way.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: A yes/no answer from the local store. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IGetLocalGPVoiceListenStateCallback extends IInterface {
    void onListenStateChanged(boolean state) throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IGetLocalGPVoiceListenStateCallback {
        /**
         * Both sides must share these numbers; a mismatch routes a call to the other method or
         * leaves it unhandled.
         */
        static final int TRANSACTION_onListenStateChanged = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Binds the descriptor to this Stub so that in-process lookups in asInterface return
            // it directly.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
        }

        /**
         * Returns null for null input, the local Stub when the binder belongs to this process, and
         * a new Proxy otherwise.
         */
        public static IGetLocalGPVoiceListenStateCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
            return localInterface != null && localInterface instanceof IGetLocalGPVoiceListenStateCallback
                    ? (IGetLocalGPVoiceListenStateCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onListenStateChanged:
                    // Verifies that the Proxy wrote this interface's token first, throwing when it
                    // did not.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
                    // Any nonzero int reads as true; the Proxy writes 1 for true and 0 for false,
                    // so true arrives as 1 and becomes true here.
                    onListenStateChanged(data.readInt() != 0);
                    // Tells the Proxy's readException that the call ended without an exception.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
                    return true;
                default:
                    // Unrecognized codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetLocalGPVoiceListenStateCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onListenStateChanged(boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
                    // Booleans travel as ints, so true is written as 1 and false as 0, matching
                    // the decoding in onTransact.
                    data.writeInt(state ? 1 : 0);
                    this.remote.transact(TRANSACTION_onListenStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Rethrows locally any exception the receiver recorded in the reply.
                    reply.readException();
                } finally {
                    // finally recycles both Parcels even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
