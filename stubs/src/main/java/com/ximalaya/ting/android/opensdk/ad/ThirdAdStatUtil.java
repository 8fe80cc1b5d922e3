// Stand-in for the maker's SDK third-party ad statistics helper (no ad is ever served here).
package com.ximalaya.ting.android.opensdk.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;

import okhttp3.Request;
import okhttp3.Response;

public class ThirdAdStatUtil {
    private static ThirdAdStatUtil instance;

    public static synchronized ThirdAdStatUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdAdStatUtil();
        }
        return instance;
    }

    /**
     * Pings a statistics URL; the answer is ignored.
     */
    public void thirdAdStatRequest(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return;
        }
        BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * No ad server defines URL macros here: the URL is used as it is.
     */
    public String execAfterDecorateUrl(String url, Advertis advertis, AdReportModel adReportModel) {
        return url;
    }

    public String replaceRequestStr(String url, boolean a, boolean b) {
        return url;
    }
}
