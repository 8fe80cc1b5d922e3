package com.ximalaya.ting.android.downloadservice.base;

/**
 * Where a download task gets its data from (BaseDownloadTask.getDownloadProvider).
 */
public interface IDownloadProvider {
}
