/*
 * Moves locally stored sessions from one process to another in batches over Binder. onSessions
 * carries a list of SessionInfo and a boolean flag, and onComplete carries nothing. asInterface
 * turns a received IBinder into this interface, and the receiving side subclasses the stub. Across
 * processes, each list is parceled with writeTypedList and rebuilt through SessionInfo.CREATOR,
 * and the flag travels as an int after it. Because each proxy call returns only after its reply, a
 * sender making the calls one after another has them handled in that order.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.model.SessionInfo;

import java.util.List;

/**
 * Binder callback: Local sessions, in batches; the last batch is flagged final. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetLocalSessionInfoCallback extends IInterface {
    void onSessions(List<SessionInfo> sessions, boolean isLast) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class GetLocalSessionInfoCallbackStub extends Binder implements GetLocalSessionInfoCallback {
        /**
         * These codes must match the peer's; 1 is Binder's FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onSessions = 1;
        static final int TRANSACTION_onComplete = 2;

        public GetLocalSessionInfoCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
        }

        public static GetLocalSessionInfoCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
            // Returns the local stub when the binder lives in this process, so no parceling
            // happens; otherwise a Proxy wraps the remote binder.
            return localInterface != null && localInterface instanceof GetLocalSessionInfoCallback
                    ? (GetLocalSessionInfoCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSessions:
                    // Throws SecurityException when the token at the head of the parcel names
                    // another interface, so onSessions is not reached.
                    data.enforceInterface("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
                    // Java evaluates arguments left to right, so the list is read before the flag,
                    // matching the order the proxy writes them. Any nonzero int reads as true: the
                    // proxy writes 1 for true, and that gives true here. A null list from the
                    // proxy comes back as null.
                    onSessions(data.createTypedArrayList(SessionInfo.CREATOR), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
                    onComplete();
                    reply.writeNoException();
                    return true;
                // Answers Binder's standard descriptor query; no token check is done for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
                    return true;
                default:
                    // Other codes get Binder's default handling, which calls neither method of
                    // this interface.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetLocalSessionInfoCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSessions(List<SessionInfo> sessions, boolean isLast) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
                    // The flag must follow the list, because the stub reads them in that order;
                    // true goes out as 1 and false as 0.
                    data.writeTypedList(sessions);
                    data.writeInt(isLast ? 1 : 0);
                    this.remote.transact(TRANSACTION_onSessions, data, reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply header.
                    reply.readException();
                } finally {
                    // Both Parcels return to the pool in finally, also when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.GetLocalSessionInfoCallback");
                    this.remote.transact(TRANSACTION_onComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
