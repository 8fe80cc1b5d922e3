/*
 * RemoteException subtype that adds no state or constructors of its own.
 */
package com.ximalaya.android.xchat;

import android.os.RemoteException;

public class ChatRemoteException extends RemoteException {
}
