package com.ximalaya.ting.android.xmlog.action;

/**
 * Uploads a single real-time log line.
 */
public interface IUploadSyncLogHandler {

    void uploadSyncLog(String log);
}
