/*
 * Manages a HuaweiApiClient for subclasses. onCreate builds a client for the Huawei ID sign-in
 * API, asking for an access token, and connects it at once; on success control passes to the
 * subclass through onApiConnected. A suspended connection is retried while the activity is still
 * alive. A failed one either opens the platform's resolution screen, whose answer returns through
 * onActivityResult with request code 1000 and may reconnect, or shows a toast and finishes the
 * activity.
 */
package com.ximalaya.ting.android.aliyun.huawei;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.ximalaya.ting.android.aliyun.activity.BaseFragmentActivity2;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;

public abstract class HuaweiApiBaseActivity extends BaseFragmentActivity2 {

	private static final String logTag = HuaweiApiBaseActivity.class.getSimpleName();
	
	/**
	 * Built in onCreate, so subclasses can use it only after super.onCreate has run.
	 */
	protected HuaweiApiClient client;
	
	private HuaweiApiClient.ConnectionCallbacks connectionCallbacks
		= new HuaweiApiClient.ConnectionCallbacks() {
		@Override
		public void onConnected() {
			Logger.i(logTag, "HuaweiApiClient connect successfully. ");
			onApiConnected();
		}
		
		@Override
		public void onConnectionSuspended(int cause) {
			Logger.i(logTag, "HuaweiApiClient suspended");
			// isDestroyed exists only from API 17, so older devices check isFinishing alone before
			// reconnecting.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if (!isDestroyed() && !isFinishing())
					client.connect(HuaweiApiBaseActivity.this);
			} else {
				if (!isFinishing()) {
					client.connect(HuaweiApiBaseActivity.this);
				}
			}
		}
	};
	
	private HuaweiApiClient.OnConnectionFailedListener connectionFailedListener
		= new HuaweiApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(final ConnectionResult connectionResult) {
			Logger.i(logTag, "Failed to connect HuaweiApiClient. ErrorCode: " + connectionResult.getErrorCode());
			// Both branches post to the main looper, so the resolution screen, or the toast and
			// finish, run on the UI thread.
			if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// 结果在onActivityResult中以请求码1000返回
						HuaweiApiAvailability.getInstance().resolveError(
								HuaweiApiBaseActivity.this, connectionResult.getErrorCode(), 1000);
					}
				});

			} else {
				// 解决方案无法完成，提示失败原因
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						showErrorAndFinish(R.string.huawei_connect_apiclient_failed);
					}
				});
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HuaweiIdSignInOptions options = new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN)
				.requestAccessToken()
				.build();

		// 创建HuaweiApiClient
		client = new HuaweiApiClient.Builder(this)
				.addApi(HuaweiId.SIGN_IN_API, options)
				.addConnectionCallbacks(connectionCallbacks)
				.addOnConnectionFailedListener(connectionFailedListener)
				.build();
		client.connect(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listeners are anonymous inner classes that hold this activity, so they are cleared
		// once the client is disconnected.
		client.disconnect();
		client.setConnectionCallbacks(null);
		client.setConnectionFailedListener(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000, the one given to resolveError above, is handled here. Subclasses
		// that override this method handle their own codes after calling super.
		switch (requestCode) {
			case 1000:
				handleResolutionResult(resultCode, data);
				break;
		}
	}
	
	/**
	 * 尝试继续处理连接失败：针对连接错误提供了解决方案的情况
	 *
	 * @param resultCode 活动结果代码
	 * @param data 结果意图
	 */
	private void handleResolutionResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// The status defaults to 0 when the extra is absent, which falls into the success
			// branch and reconnects.
			int connectStatus = data.getIntExtra("intent.extra.RESULT", 0);
			switch (connectStatus) {
				case 0: {
					Logger.i(logTag, "Try to resolve connection error: Success");
					if (!client.isConnecting() && !client.isConnected())
						client.connect(this);
					break;
				}
				// An internal error is retried the same way as success, guarded so no second
				// connect starts while one is pending or done. Cancellation and unknown codes only
				// log, leaving the client unconnected and the activity open.
				case 8: {
					Logger.i(logTag, "Try to resolve connection error: Internal error");
					if (!client.isConnecting() && !client.isConnected())
						client.connect(this);
					break;
				}
				case 13: {
					Logger.i(logTag, "Try to resolve connection error: Canceled");
					break;
				}
				default: {
					Logger.i(logTag, "Try to resolve connection error: UnKnow error");
					break;
				}
			}
		} else {
			Logger.i(logTag, "Try to resolve connection error: Failed to call resolution");
		}
	}
	
	/**
	 * HuaweiApiClient连接成功
	 */
	protected abstract void onApiConnected();
	
	/**
	 * Used for success messages as well as errors: it shows a short toast, then finishes the
	 * activity.
	 */
	protected void showErrorAndFinish(@StringRes int messageRes) {
		Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
		finish();
	}
}
