package com.ximalaya.ting.android.shareservice.base;

/**
 * Result of a share started with IShareDstType.doShareAction.
 */
public interface IShareResultCallBack {

    void onShareSuccess();

    void onShareFail(ShareFailMsg failMsg);
}
