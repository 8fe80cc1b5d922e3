// Stand-in for the maker's SDK hook through which the app sends the simple-login request.
package com.ximalaya.ting.android.opensdk.auth.call;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;

public interface IXmSimpleLoginCallBack {
    void request(HashMap<String, String> params, IDataCallBack<String> callBack);
}
