package com.ximalaya.android.xchat;

/**
 * Callback when sign in completes
 */
public interface LoginCallback2 {
    /**
     * 操作成功
     *
     * @param peerId 对端userId
     */
    void onSuccess(long peerId);

    /**
     * 操作失败
     *
     * @param peerId 对端userId
     * @param error  错误码
     */
    void onFailure(long peerId, int error);

    /**
     * 请求超时
     *
     * @param peerId 对端userId
     */
    void onTimeout(long peerId);
}
