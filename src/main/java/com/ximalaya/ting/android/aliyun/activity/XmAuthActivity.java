/*
 * Starts the SDK web login as soon as the activity is created and reports the outcome to
 * AccountManager. initAuth builds the auth info from the app key and pack id. It installs a static
 * simple-login hook on XmlyBrowserComponent that saves the SSO code, forwards the login request
 * and keeps the code's first '&'-separated part in ssoCode. It then starts web authorization with
 * AuthListener, which stores the token together with ssoCode on success. Every outcome finishes
 * the activity before notifying AccountManager, and onDestroy clears the static hook.
 */
package com.ximalaya.ting.android.aliyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.auth.call.IXmSimpleLoginCallBack;
import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.component.XmlyBrowserComponent;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyAuthException;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.handler.XmlySsoHandler;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuth2AccessToken;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.HashMap;

public class XmAuthActivity extends BaseFragmentActivity2 {
    private static final String TAG = XmAuthActivity.class.getSimpleName();
    /**
     * 授权认证信息
     */
    private XmlyAuthInfo       authInfo;
    /**
     * SSO 授权认证实例
     */
    private XmlySsoHandler     ssoHandler;
    /**
     * Holds the SSO code as trimmed by the login hook and is passed as the last argument when the
     * token is saved. It is still null if onComplete runs before the hook has been called.
     */
    private String             ssoCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAuth();
    }

    /**
     * 准备授权认证
     */
    private void initAuth() {
        // On failure the exception is only logged, and authInfo stays null when it is handed to
        // XmlySsoHandler below.
        try {
            authInfo = new XmlyAuthInfo(this, CommonRequest.getInstanse().getAppKey(), CommonRequest.getInstanse()
                    .getPackId(), "http://open.audio-app.example", "");
        } catch (XimalayaException e) {
            Logger.e(TAG, "", e);
        }

        // This is a static field, so the hook is shared process-wide and keeps a reference to this
        // activity until onDestroy resets it.
        XmlyBrowserComponent.mSimpleLogin = new IXmSimpleLoginCallBack() {
            @Override
            public void request(HashMap<String, String> params, IDataCallBack<String> callBack) {
                AccessTokenManager.getInstanse().saveSSOCode(params.get("sso_code"),
                        params.get("redirect_uri"));

                CommonRequest.simpleLogin(params, callBack);

                // Only the text before the first '&' is kept; for example "abc&x=1" becomes "abc".
                // saveSSOCode above received the unsplit value.
                String[] temp = params.get("sso_code").split("&");
                ssoCode = temp[0];
            }
        };
        ssoHandler = new XmlySsoHandler(XmAuthActivity.this, authInfo);
        ssoHandler.authorizeWeb(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ssoHandler != null) {
            // 关键代码：SSO 授权回调，需要在使用 SSO 授权的 Activity 中重写 onActivityResult()
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        XmlyBrowserComponent.mSimpleLogin = null;
        super.onDestroy();
    }


    /**
     * 授权回调. 授权成功时，返回Token、过期时间、uid等信息；授权失败和取消时，对相应信息做出提示
     *
     */
    private class AuthListener implements IXmlyAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            // Tokens are stored only when the parsed session is valid; otherwise the login is
            // reported as failed.
            XmlyAuth2AccessToken accessToken = XmlyAuth2AccessToken.parseAccessToken(bundle);
            if (accessToken.isSessionValid()) {
                AccessTokenManager.getInstanse().setAccessTokenAndUid(accessToken.getToken(),
                        accessToken.getRefreshToken(), accessToken.getExpiresAt(), ssoCode);
                Toast.makeText(XmAuthActivity.this, R.string.login_successfully, Toast.LENGTH_SHORT).show();
                finish();
                AccountManager.getInstance().notifyLoginSuccess();
            } else {
                Toast.makeText(XmAuthActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                finish();
                AccountManager.getInstance().notifyLoginFailure();
            }
        }

        @Override
        public void onXmlyException(XmlyException e) {
            Logger.e(TAG, "", e);

            // The error code and description are only available on the auth-specific subclass.
            if (e instanceof XmlyAuthException) {
                Logger.e(TAG,
                        "Login error. ErrorCode: " + ((XmlyAuthException) e).getErrorCode() + ", ErrorDesc: " +
                                ((XmlyAuthException) e).getErrorDesc());
            }
            Toast.makeText(XmAuthActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            finish();
            AccountManager.getInstance().notifyLoginFailure();
        }

        @Override
        public void onCancel() {
            // A cancel is reported to listeners as a login failure, with no toast.
            finish();
            AccountManager.getInstance().notifyLoginFailure();
        }
    }
}
