package com.ximalaya.ting.android.routeservice.base;

/**
 * Told when a service's data (listening history) has changed.
 */
public interface IXmDataChangedCallback {

    void onDataChanged();
}
