/*
 * Thrown by ChatConnection when send or receive finds no usable socket.
 */
package com.ximalaya.android.xchat;

import android.os.RemoteException;

public class NotConnectedException extends RemoteException {
    public NotConnectedException(String message) {
        super(message);
    }
}
