// Stand-in for the maker's SDK logout callback.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface ILoginOutCallBack {
    void onSuccess();

    void onFail(int errorCode, String errorInfo);
}
