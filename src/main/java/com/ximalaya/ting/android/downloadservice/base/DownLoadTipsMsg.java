package com.ximalaya.ting.android.downloadservice.base;

/**
 * A message for IDownloadService.showErrorTips.
 */
public class DownLoadTipsMsg {
}
