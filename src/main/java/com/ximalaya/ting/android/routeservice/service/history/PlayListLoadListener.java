package com.ximalaya.ting.android.routeservice.service.history;

/**
 * Told when the saved play list has been restored: the restored index, or -1 when none could be.
 */
public interface PlayListLoadListener {

    void onLoadFinish(int index);
}
