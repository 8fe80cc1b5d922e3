/*
 * Runs as the WorkManager periodic job. Each run asks the registered LogUploadHandler to flush and
 * broadcasts the upload intent within the app. It always reports success, even when no handler
 * exists, so the schedule continues.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UploadWorker extends Worker {
    public UploadWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LogUploadHandler.requestFlushAndBroadcast();
        return ListenableWorker.Result.success();
    }
}
