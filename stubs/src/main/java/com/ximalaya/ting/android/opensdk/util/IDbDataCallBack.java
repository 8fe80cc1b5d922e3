// Stand-in for the maker's SDK database result callback.
package com.ximalaya.ting.android.opensdk.util;

public interface IDbDataCallBack<T> {
    void onResult(T result);
}
