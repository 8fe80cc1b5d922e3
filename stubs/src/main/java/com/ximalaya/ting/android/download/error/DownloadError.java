// Stand-in for the download library's error: a file that could not be deleted.
package com.ximalaya.ting.android.download.error;

public class DownloadError extends Exception {
    public DownloadError(String message) {
        super(message);
    }
}
