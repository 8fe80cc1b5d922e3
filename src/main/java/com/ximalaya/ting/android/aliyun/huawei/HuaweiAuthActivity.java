/*
 * Signs the user in with a Huawei ID and exchanges that sign-in for an Xmly access token. Once the
 * base class reports a connected client, signIn sends the request. SignInCallback either passes a
 * successful result to handleSignInResult or starts the platform screen for account login,
 * authorization or password check, whose answer comes back in onActivityResult. handleSignInResult
 * hashes the open ID with MD5 and calls XmlySsoHandler.authorizeByThird, and HuaweiAuthListener
 * stores the returned token and the user's profile. Success and failure both show a toast, finish
 * the activity, notify AccountManager and detach the callback.
 */
package com.ximalaya.ting.android.aliyun.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;

import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.SignInHuaweiId;
import com.huawei.hms.support.api.hwid.SignInResult;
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

public class HuaweiAuthActivity extends HuaweiApiBaseActivity {

	private static final String logTag = HuaweiAuthActivity.class.getSimpleName();
	
	/**
	 * Set by handleSignInResult and read later by the auth listener to store the Huawei token and
	 * profile.
	 */
	private SignInHuaweiId signInHuaweiId;
	/**
	 * MD5 hex of the Huawei open ID. It is sent to authorizeByThird and also stored as the uid
	 * beside the token, so the two values match.
	 */
	private String openIdHash;
	/**
	 * Kept so releaseSignInCallback can detach it. The callback is static and reaches the activity
	 * only through a field that detach clears.
	 */
	private SignInCallback signInCallback;
	
	@Override
	protected void onApiConnected() {
		signIn();
	}
	
	private void signIn() {
		// signIn also runs after the account and password screens return, and the client may have
		// dropped by then. Reconnecting leads back to onApiConnected, which calls signIn again.
		if (!client.isConnected()) {
			Logger.i(logTag, "HuaweiApiClient not connected");
			client.connect(this);
		} else {
			PendingResult<SignInResult> result = HuaweiId.HuaweiIdApi.signIn(this, client);
			signInCallback = new SignInCallback(this);
			result.setResultCallback(signInCallback);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// These request codes are the ones SignInCallback chose when it started a platform screen.
		// Note that 2003 stands for the password-check status 2004.
		switch (requestCode) {
			case 2001: {
				// 帐号未登录
				if (resultCode == RESULT_OK) {
					signIn();
				} else {
					onLoginFailed(R.string.login_failed);
				}
				return;
			}
			case 2002: {
				// 需要用户授权
				if (resultCode == RESULT_OK) {
					// For authorization, the returned intent itself carries the sign-in result, so
					// it is read here instead of calling signIn again.
					SignInResult result = HuaweiId.HuaweiIdApi.getSignInResultFromIntent(data);
					if (result.isSuccess()) {
						handleSignInResult(result);
					} else {
						Logger.i(logTag, "授权失败 失败原因:" + result.getStatus().toString());
						onLoginFailed(R.string.huawei_auth_failed);
					}
					return;
				}
				break;
			}
			case 2003:
				// 需要检验密码
				break;
			default:
				return;
		}
		// Reached by 2003, and by 2002 when the result is not RESULT_OK. A result other than
		// RESULT_OK ends in failure.
		if (resultCode == RESULT_OK) {
			signIn();
		} else {
			onLoginFailed(R.string.login_failed);
		}
	}
	
	/**
	 * 处理登录结果
	 */
	private void handleSignInResult(SignInResult result) {
		Logger.i(logTag, "华为账号登录成功");
		signInHuaweiId = result.getSignInHuaweiId();
		XmlySsoHandler ssoHandler = new XmlySsoHandler(this, null);
		// The open ID is passed on only as its MD5 hex string, together with the Huawei access
		// token.
		openIdHash = DigestUtils.md5Hex(signInHuaweiId.getOpenId());
		ssoHandler.authorizeByThird(openIdHash, signInHuaweiId.getAccessToken(),
				new HuaweiAuthListener());
	}
	
	/**
	 * 登录成功，返回原来的界面
	 */
	private void onLoginSuccess() {
		showErrorAndFinish(R.string.login_successfully);
		// 业务系统登录成功通知
		AccountManager.getInstance().notifyLoginSuccess();
		// 释放掉SignInCallback，避免泄露
		releaseSignInCallback();
	}
	
	/**
	 * 登录失败，返回原来的界面
	 */
	private void onLoginFailed(@StringRes int messageRes) {
		showErrorAndFinish(messageRes);
		// 业务系统登录失败通知
		AccountManager.getInstance().notifyLoginFailure();
		// 释放掉SignInCallback，避免泄露
		releaseSignInCallback();
	}
	
	private void releaseSignInCallback() {
		// After detach, a late SignInCallback result does nothing, because onResult checks
		// activity for null.
		if (signInCallback != null) {
			signInCallback.detach();
		}
	}
	
	private class HuaweiAuthListener implements IXmlyAuthListener {
		@Override
		public void onComplete(Bundle bundle) {
			XmlyAuth2AccessToken accessToken = XmlyAuth2AccessToken.parseAccessToken(bundle);
			if (accessToken.isSessionValid()) {
				// If the session is valid but no Huawei account is stored, saving the token and
				// profile is skipped, yet success is still reported.
				if (signInHuaweiId != null) {
					AccessTokenManager.getInstanse().setAccessTokenAndUidByThirdType(
							accessToken.getToken(), accessToken.getExpiresAt(),
							openIdHash, signInHuaweiId.getAccessToken());
					// 若accessToken有效则更新用户信息
					AccountManager.getInstance().saveUserInfo(HuaweiAuthActivity.this,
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
	
	private static class SignInCallback implements ResultCallback<SignInResult> {
		HuaweiAuthActivity activity;
		
		private SignInCallback(HuaweiAuthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(SignInResult signInResult) {
			if (activity != null) {
				if (signInResult.isSuccess()) {
					activity.handleSignInResult(signInResult);
				} else {
					// requestCode stays 0 for the network and other errors, which are already
					// reported as failures, so no screen is started for them. Example: status 2004
					// maps to request 2003 and opens the password screen if the result has an
					// intent.
					int requestCode = 0;
					switch (signInResult.getStatus().getStatusCode()) {
						case 2001: {
							Logger.i(logTag, "帐号未登录");
							requestCode = 2001;
							break;
						}
						case 2002: {
							Logger.i(logTag, "帐号已登录，需要用户授权");
							requestCode = 2002;
							break;
						}
						case 2004: {
							Logger.i(logTag, "华为账号需要检验密码");
							requestCode = 2003;
							break;
						}
						case 2005: {
							Logger.i(logTag, "网络异常");
							activity.onLoginFailed(R.string.network_error_please_retry);
							break;
						}
						default: {
							activity.onLoginFailed(R.string.login_failed);
							break;
						}
					}
					
					Intent intent = signInResult.getData();
					// Both checks are needed: failures set no request code, and a result without
					// an intent has no screen to start.
					if (intent != null && requestCode > 0) {
						activity.startActivityForResult(intent, requestCode);
					}
				}
			}
		}
		
		/**
		 * 避免SignInCallback造成内存泄露
		 */
		private void detach() {
			this.activity = null;
		}
	}
}
