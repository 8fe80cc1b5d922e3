// Stand-in for the maker's SDK play-list paging callback (pages loaded by XmPlayerManager.getNext/PrePlayList).
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public interface IXmDataCallback extends IInterface {

    void onDataReady(List<Track> tracks, boolean hasMoreData, boolean isNextPage) throws RemoteException;

    void onError(int code, String message, boolean isNextPage) throws RemoteException;
}
