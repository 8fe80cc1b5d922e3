/*
 * Lets a share component receive the Tencent SDK IUiListener it should use.
 */
package com.ximalaya.ting.android.shareservice.base;

import com.tencent.tauth.IUiListener;

public interface ISDKShareLifeCycleListener {
    void setTencentIUIListener(IUiListener iUIListener);
}
