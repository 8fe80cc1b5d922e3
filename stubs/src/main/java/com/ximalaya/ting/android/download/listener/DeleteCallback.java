// Stand-in for the download library's delete callback.
package com.ximalaya.ting.android.download.listener;

import com.ximalaya.ting.android.download.error.DownloadError;

/**
 * Called on the main thread.
 */
public interface DeleteCallback {
    void onDeleteStart();

    void onDeleteComplete();

    void onDeleteError(DownloadError error);
}
