/*
 * Measures downloaded-file size and total cache size off the main thread. It returns them as a
 * two-element array, download first, and onPostExecute unpacks that array on the main thread into
 * SizeCallback.
 */
package com.ximalaya.ting.android.aliyun.settings;

import android.os.AsyncTask;

import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.framework.util2.CacheUtil;

class DirSizeTask extends AsyncTask<Void, Void, Long[]> {
    private SizeCallback callback;

    interface SizeCallback {
        void onSizes(long downloadSize, long cacheSize);
    }

    DirSizeTask(SizeCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Long[] doInBackground(Void... voids) {

        //下载的大小
        long downloadSize = DownloadManager.getInstance().getDownloadedFileSize();
        long cacheSize = CacheUtil.getTotalCacheSize();

        // The order matters: notifyResult reads index 0 as the download size and index 1 as the
        // cache size.
        return new Long[]{downloadSize, cacheSize};
    }

    @Override
    protected void onPostExecute(Long[] s) {
        notifyResult(s);
    }

    protected void notifyResult(Long[] s) {
        if (callback != null) {
            callback.onSizes(s[0], s[1]);
        }
    }

}
