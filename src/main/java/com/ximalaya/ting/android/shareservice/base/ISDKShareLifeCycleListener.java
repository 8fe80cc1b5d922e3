package com.ximalaya.ting.android.shareservice.base;

import com.tencent.tauth.b_2;

/**
 * Lets a share target be given a com.tencent.tauth listener.
 */
public interface ISDKShareLifeCycleListener {
    void setTencentIUIListener(b_2 iUIListener);
}
