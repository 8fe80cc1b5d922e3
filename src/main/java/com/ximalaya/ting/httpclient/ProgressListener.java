/*
 * Receives progress reports as bytes written so far against the content length.
 */
package com.ximalaya.ting.httpclient;

public interface ProgressListener {

    void onProgress(long bytesWritten, long contentLength);
}
