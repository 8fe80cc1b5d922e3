/*
 * Tracks login state through the SDK's token manager and sends users to a login screen. The SDK
 * reports token refresh requests and token loss through the callback object held here, once
 * initTokenListener has installed it, and token loss opens the login screen. Callers that need a
 * login result register a listener, which also opens the login screen. The login flow later
 * reports back through notifyLoginSuccess or notifyLoginFailure, which fire every waiting listener
 * once. The cached user name and picture live in shared preferences and are blanked when logout
 * succeeds.
 */
package com.ximalaya.ting.android.aliyun.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.ILoginOutCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    private static final String TAG = AccountManager.class.getSimpleName();
    /**
     * Listeners waiting for the next login result; the list is emptied each time a result is
     * delivered, so a listener hears at most one result per registration.
     */
    private List<AccountManager.Listener> listeners = new ArrayList<>();
    /**
     * Handed to the SDK by initTokenListener; until then none of these callbacks can reach this
     * class.
     */
    private CommonRequest.ITokenStateChange tokenStateChange = new CommonRequest.ITokenStateChange() {
        @Override
        public boolean getTokenByRefreshSync() {
            // Returns false when getTokenByThirdSync throws its checked exception, so the caller
            // learns that the blocking refresh failed; the error itself is only logged.
            try {
                AccessTokenManager.getTokenByThirdSync();
                return true;
            } catch (XimalayaException e) {
                Logger.e(TAG, "", e);
                return false;
            }
        }

        @Override
        public boolean getTokenByRefreshAsync() {
            // The async fetch is started without waiting for it, so true only means the request
            // was issued.
            AccessTokenManager.getTokenByThirdAsync();
            return true;
        }

        @Override
        public void tokenLosted() {
            Logger.i(TAG, "Token is lost.");
            launchLoginScreen();
        }
    };

    private AccountManager() {
    }

    /**
     * Get AccountManager instance.
     *
     * @return AccountManager
     */
    public static AccountManager getInstance() {
        return AccountManager.InstanceHolder.INSTANCE;
    }

    /**
     * Init The token listener.
     */
    public void initTokenListener() {
        // Must run before any request needs the token callbacks, for example at application
        // start-up.
        CommonRequest.getInstanse().setITokenStateChange(tokenStateChange);
    }

    /**
     * Whether the user has logged in.
     */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats both null and "" as empty, so either uid value counts as logged
        // out.
        return !TextUtils.isEmpty(AccessTokenManager.getInstanse().getUid());
    }

    /**
     * Getting the user ID.
     */
    public String getUserId() {
        return AccessTokenManager.getInstanse().getUid();
    }

    /**
     * Jump to the login screen.
     */
    public void launchLoginScreen() {
        Intent intent = new Intent("com.ximalaya.ting.android.HUAWEI_LOGIN");
        // The activity is started from the application context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ALiYunApplication.getAppContext().startActivity(intent);
    }

    /**
     * Add a listener that is notified of the login result, then jump to the login screen.
     */
    public void addListener(AccountManager.Listener listener) {
        // A repeated registration is kept once, yet the login screen is still launched on every
        // call.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        launchLoginScreen();
    }

    /**
     * Logout.
     */
    public void logout(final Context context) {
        AccessTokenManager.getInstanse().loginOut(new ILoginOutCallBack() {
            @Override
            public void onSuccess() {
                // On success the cached profile is overwritten with empty strings, so the saved
                // name and picture are blank after logout.
                saveUserInfo(context, "", "");
            }

            @Override
            public void onFail(int errorCode, String errorInfo) {

            }
        });
    }

    /**
     * Notify the registered listeners that login succeeded.
     */
    public void notifyLoginSuccess() {
        notifyListeners(true);
    }

    /**
     * Notify the registered listeners that login failed.
     */
    public void notifyLoginFailure() {
        notifyListeners(false);
    }

    private void notifyListeners(boolean isSuccess) {
        // The copy is iterated after the field is cleared, so a listener that registers again from
        // its callback waits for the next result instead of being called in this loop.
        List<AccountManager.Listener> notifiedListeners = new ArrayList<>(listeners);
        listeners.clear();
        for (AccountManager.Listener listener : notifiedListeners) {
            if (isSuccess) {
                listener.onLoginSuccess();
            } else {
                listener.onLoginFailure();
            }
        }
    }

    public void saveUserInfo(Context context, String userName, String userPic) {
        SharedPreferencesUtil.getInstance(context).saveString("mine_name", userName);
        SharedPreferencesUtil.getInstance(context).saveString("mine_pic", userPic);
    }

    public String getSavedName(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("mine_name");
    }

    public String getSavedPic(Context context) {
        return SharedPreferencesUtil.getInstance(context).getString("mine_pic");
    }

    /**
     * Interface through which listeners are notified after login.
     */
    public interface Listener {
        void onLoginSuccess();

        void onLoginFailure();
    }

    private static class InstanceHolder {
        static AccountManager INSTANCE = new AccountManager();
    }
}
