// Stand-in for the maker's SDK response parser (Gson).
package com.ximalaya.ting.android.opensdk.httputil;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class BaseResponse {

    public static Object getResponseBodyStringToObject(Type type, String content) throws Exception {
        return new Gson().fromJson(content, type);
    }
}
