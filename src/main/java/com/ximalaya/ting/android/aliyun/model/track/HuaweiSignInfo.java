package com.ximalaya.ting.android.aliyun.model.track;

import com.google.gson.annotations.SerializedName;

/**
 * The server's signature over a pay request's parameters.
 */
public class HuaweiSignInfo {
    @SerializedName("sign")
    private String sign;

    public String getSign() {
        return sign;
    }
}
