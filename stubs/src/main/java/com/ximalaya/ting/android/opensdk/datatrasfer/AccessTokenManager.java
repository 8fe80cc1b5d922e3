// Stand-in for the maker's SDK sign-in state: token, uid and third-party login kept in SharedPreferences.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.constants.DTransferConstants;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AccessTokenManager {
    private static final String KEY_TOKEN = "opensdk_access_token";
    private static final String KEY_REFRESH_TOKEN = "opensdk_refresh_token";
    private static final String KEY_EXPIRES_AT = "opensdk_expires_at";
    private static final String KEY_UID = "opensdk_uid";
    private static final String KEY_THIRD_UID = "opensdk_third_uid";
    private static final String KEY_THIRD_TOKEN = "opensdk_third_token";
    private static final String KEY_SSO_CODE = "opensdk_sso_code";
    private static final String KEY_REDIRECT_URI = "opensdk_redirect_uri";
    /** Parameter names of the third-party token exchange. */
    public static final String THIRD_UID = "third_uid";
    public static final String THIRD_TOKEN = "third_token";

    private static AccessTokenManager instance;

    public static synchronized AccessTokenManager getInstanse() {
        if (instance == null) {
            instance = new AccessTokenManager();
        }
        return instance;
    }

    /**
     * Null before CommonRequest.init: nothing is stored then.
     */
    private SharedPreferencesUtil preferences() {
        Context context = CommonRequest.getInstanse().getContext();
        return context == null ? null : SharedPreferencesUtil.getInstance(context);
    }

    private String get(String key) {
        SharedPreferencesUtil preferences = preferences();
        return preferences == null ? null : preferences.getString(key);
    }

    private void put(String key, String value) {
        SharedPreferencesUtil preferences = preferences();
        if (preferences != null) {
            preferences.saveString(key, value);
        }
    }

    /**
     * Exchanges the stored third-party login for a token, waiting for the answer.
     */
    public static boolean getTokenByThirdSync() throws XimalayaException {
        AccessTokenManager manager = getInstanse();
        String thirdUid = manager.get(KEY_THIRD_UID);
        String thirdToken = manager.get(KEY_THIRD_TOKEN);
        if (TextUtils.isEmpty(thirdUid)) {
            throw new XimalayaException(-1, "no third-party login to exchange");
        }
        Map<String, String> params = new HashMap<>();
        params.put(THIRD_UID, thirdUid);
        params.put(THIRD_TOKEN, thirdToken);
        String body;
        int code;
        try (Response response = BaseCall.getInstanse().getOkHttpClient(null)
                .newCall(CommonRequest.buildRequest(DTransferConstants.GET_THIRD_LOGIN, params, false, null)).execute()) {
            code = response.code();
            body = response.body().string();
        } catch (Exception e) {
            throw new XimalayaException(CommonRequest.ERROR_NETWORK, String.valueOf(e.getMessage()));
        }
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new XimalayaException(CommonRequest.ERROR_PARSE, "unreadable answer");
        }
        if (code != 200) {
            throw new XimalayaException(json.has("error_no") ? json.get("error_no").getAsInt() : code,
                    json.has("error_desc") ? json.get("error_desc").getAsString() : "token exchange failed");
        }
        manager.setAccessTokenAndUidByThirdType(json.get(DTransferConstants.ACCESS_TOKEN).getAsString(),
                System.currentTimeMillis() + json.get(DTransferConstants.EXPIRES_IN).getAsLong() * 1000,
                thirdUid, thirdToken);
        return true;
    }

    /**
     * Starts the exchange in the background; false when there is no third-party login to exchange.
     */
    public static boolean getTokenByThirdAsync() {
        if (TextUtils.isEmpty(getInstanse().get(KEY_THIRD_UID))) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getTokenByThirdSync();
                } catch (XimalayaException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return true;
    }

    public void saveSSOCode(String ssoCode, String redirectUri) {
        put(KEY_SSO_CODE, ssoCode);
        put(KEY_REDIRECT_URI, redirectUri);
    }

    public void setAccessTokenAndUid(String token, String refreshToken, long expiresAt, String uid) {
        put(KEY_TOKEN, token);
        put(KEY_REFRESH_TOKEN, refreshToken);
        put(KEY_EXPIRES_AT, String.valueOf(expiresAt));
        put(KEY_UID, uid);
    }

    /**
     * A third-party sign-in: the third-party uid is the user's uid here.
     */
    public void setAccessTokenAndUidByThirdType(String token, long expiresAt, String thirdUid, String thirdToken) {
        put(KEY_TOKEN, token);
        put(KEY_EXPIRES_AT, String.valueOf(expiresAt));
        put(KEY_THIRD_UID, thirdUid);
        put(KEY_THIRD_TOKEN, thirdToken);
        put(KEY_UID, thirdUid);
    }

    String getAccessToken() {
        return get(KEY_TOKEN);
    }

    /**
     * Non-empty while signed in.
     */
    public String getUid() {
        return get(KEY_UID);
    }

    public String getThirdUid() {
        return get(KEY_THIRD_UID);
    }

    public void loginOut(ILoginOutCallBack callBack) {
        SharedPreferencesUtil preferences = preferences();
        if (preferences != null) {
            for (String key : new String[]{KEY_TOKEN, KEY_REFRESH_TOKEN, KEY_EXPIRES_AT, KEY_UID, KEY_THIRD_UID,
                    KEY_THIRD_TOKEN, KEY_SSO_CODE, KEY_REDIRECT_URI}) {
                preferences.removeByKey(key);
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }
}
