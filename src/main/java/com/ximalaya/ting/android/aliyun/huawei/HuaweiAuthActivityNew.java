/*
 * Signs in with a Huawei ID through the HMSAgent helper, with no HuaweiApiClient of its own, then
 * exchanges the result for an Xmly access token. onCreate starts the sign-in at once. A success
 * goes to handleSignInSuccess, which hashes the open ID with MD5 and calls
 * XmlySsoHandler.authorizeByThird, and HuaweiAuthNewListener then stores the token and profile.
 * Success and failure both end with a toast, finishing the activity and an AccountManager notice,
 * while cancel only finishes.
 */
package com.ximalaya.ting.android.aliyun.huawei;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.ximalaya.ting.android.aliyun.activity.BaseFragmentActivity2;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyAuthException;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.handler.XmlySsoHandler;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuth2AccessToken;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;
import com.ximalaya.ting.android.opensdk.util.Logger;

public class HuaweiAuthActivityNew extends BaseFragmentActivity2 {
	private static final String logTag = HuaweiAuthActivityNew.class.getSimpleName();
	/**
	 * Stored by handleSignInSuccess for the auth listener. Without it the listener still reports
	 * success but skips storing the token and profile.
	 */
	private SignInHuaweiId signInHuaweiId;
	/**
	 * MD5 hex of the open ID. It is sent to authorizeByThird and stored as the uid beside the
	 * token, so the two match.
	 */
	private String openIdHash;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		HMSAgent.Hwid.signIn(true, new com.huawei.android.hms.agent.hwid.handler.SignInHandler() {
			@Override
			public void onResult(int retCode, SignInHuaweiId signInHuaweiId) {
				// Success needs both a zero code and a non-null account, so a zero code with no
				// account is a generic login failure. Code 2005 gets the network message and any
				// other code the generic one.
				if (retCode == 0 && signInHuaweiId != null) {
					handleSignInSuccess(signInHuaweiId);
				} else {
					switch (retCode) {
						case 2005: {
							// 网络异常
							onLoginFailed(R.string.network_error_please_retry);
							break;
						}
						default: {
							onLoginFailed(R.string.login_failed);
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * 登录失败，返回原来的界面
	 */
	private void onLoginFailed(@StringRes int messageRes) {
		showToastAndFinish(messageRes);
		// 业务系统登录失败通知
		AccountManager.getInstance().notifyLoginFailure();
	}
	
	private void handleSignInSuccess(SignInHuaweiId signInHuaweiId) {
		Logger.i(logTag, "华为账号登录成功");
		this.signInHuaweiId = signInHuaweiId;

		XmlySsoHandler ssoHandler = new XmlySsoHandler(this, null);
		String originOpenId = signInHuaweiId.getOpenId();
		openIdHash = DigestUtils.md5Hex(originOpenId);
		ssoHandler.authorizeByThird(openIdHash, signInHuaweiId.getAccessToken(),
				new HuaweiAuthNewListener());
	}
	
	/**
	 * Shows a short toast and finishes the activity. It is used for the success message as well as
	 * for failures.
	 */
	protected void showToastAndFinish(@StringRes int messageRes) {
		Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * 登录成功，返回原来的界面
	 */
	private void onLoginSuccess() {
		showToastAndFinish(R.string.login_successfully);
		// 业务系统登录成功通知
		AccountManager.getInstance().notifyLoginSuccess();
	}
	
	private class HuaweiAuthNewListener implements IXmlyAuthListener {
		@Override
		public void onComplete(Bundle bundle) {
			XmlyAuth2AccessToken accessToken = XmlyAuth2AccessToken.parseAccessToken(bundle);
			if (accessToken.isSessionValid()) {
				if (signInHuaweiId != null) {
					AccessTokenManager.getInstanse().setAccessTokenAndUidByThirdType(
							accessToken.getToken(), accessToken.getExpiresAt(),
							openIdHash, signInHuaweiId.getAccessToken());
					// 若accessToken有效则更新用户信息
					AccountManager.getInstance().saveUserInfo(HuaweiAuthActivityNew.this,
							signInHuaweiId.getDisplayName(), signInHuaweiId.getPhotoUrl());
				}
				onLoginSuccess();
			} else {
				Logger.i(logTag, "Access token is invalid.");
				onLoginFailed(R.string.login_failed);
			}
		}
		
		@Override
		public void onXmlyException(XmlyException exception) {
			Logger.e(logTag, "", exception);
			if (exception instanceof XmlyAuthException) {
				Logger.e(logTag, "Login error. ErrorCode: "
						+ ((XmlyAuthException) exception).getErrorCode() + ", ErrorDesc: "
						+ ((XmlyAuthException) exception).getErrorDesc());
			}
			
			onLoginFailed(R.string.login_failed);
		}
		
		@Override
		public void onCancel() {
			// 用户取消登录
			finish();
		}
	}
}
