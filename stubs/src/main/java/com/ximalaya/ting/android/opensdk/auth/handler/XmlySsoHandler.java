// Stand-in for the maker's SDK sign-in handler: the device's local account (no login page) or a third-party exchange.
package com.ximalaya.ting.android.opensdk.auth.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.component.XmlyBrowserComponent;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyAuthException;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;
import com.ximalaya.ting.android.opensdk.constants.DTransferConstants;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;

import java.util.HashMap;

public class XmlySsoHandler {
    private final XmlyAuthInfo authInfo;

    /**
     * This stub ignores the activity argument because it opens no sign-in page; the SDK's handler
     * uses its activity to show one.
     */
    public XmlySsoHandler(Activity activity, XmlyAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * There is no login page here: the device's own account (uid = MD5 of the device id) signs in, and
     * its sso code "uid&time" goes through the app's simple-login hook.
     */
    public void authorizeWeb(IXmlyAuthListener listener) {
        if (XmlyBrowserComponent.mSimpleLogin == null) {
            listener.onXmlyException(new XmlyException("no simple-login hook set"));
            return;
        }
        String uid;
        try {
            uid = DigestUtils.md5Hex(CommonRequest.getInstanse().getDeviceId());
        } catch (XimalayaException e) {
            listener.onXmlyException(new XmlyException(e.getMessage()));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sso_code", uid + "&" + System.currentTimeMillis());
        params.put("redirect_uri", authInfo == null ? "" : authInfo.getRedirectUrl());
        XmlyBrowserComponent.mSimpleLogin.request(params, answerTo(listener));
    }

    /**
     * Exchanges a third-party sign-in for a token.
     */
    public void authorizeByThird(String thirdUid, String thirdToken, IXmlyAuthListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put(AccessTokenManager.THIRD_UID, thirdUid);
        params.put(AccessTokenManager.THIRD_TOKEN, thirdToken);
        CommonRequest.baseGetRequest(DTransferConstants.GET_THIRD_LOGIN, params, answerTo(listener),
                new CommonRequest.IRequestCallBack<String>() {
                    @Override
                    public String success(String response) {
                        return response;
                    }
                });
    }

    /**
     * Nothing is started for a result here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The answer's access_token, refresh_token, expires_in and uid as Bundle strings.
     */
    private static IDataCallBack<String> answerTo(final IXmlyAuthListener listener) {
        return new IDataCallBack<String>() {
            @Override
            public void onSuccess(String answer) {
                Bundle bundle = new Bundle();
                try {
                    JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
                    for (String key : new String[]{DTransferConstants.ACCESS_TOKEN, DTransferConstants.REFRESH_TOKEN,
                            DTransferConstants.EXPIRES_IN, DTransferConstants.UID}) {
                        JsonElement value = json.get(key);
                        if (value != null && !value.isJsonNull()) {
                            bundle.putString(key, value.getAsString());
                        }
                    }
                } catch (RuntimeException e) {
                    listener.onXmlyException(new XmlyException("unreadable sign-in answer"));
                    return;
                }
                listener.onComplete(bundle);
            }

            @Override
            public void onError(int code, String message) {
                listener.onXmlyException(new XmlyAuthException(String.valueOf(code), message));
            }
        };
    }
}
