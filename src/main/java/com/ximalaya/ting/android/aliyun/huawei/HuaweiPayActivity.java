/*
 * Drives one Huawei in-app payment for an order passed in the launching extras, and reports the
 * outcome to the PayResultListener that PayManager holds under that order number. Once the HMS
 * client is connected, the app server signs the payment fields, and a PayReq is built from the
 * same field map plus that signature and submitted. The returned Status is resolved with request
 * code 3001, so the payment screen's answer arrives in onActivityResult. A reported success is
 * then checked against the server after a three-second delay. Every ending goes through
 * finishWithCode or finishWithError, and outcomes that cannot be confirmed are also handed to
 * ExceptionOrderManager.
 */
package com.ximalaya.ting.android.aliyun.huawei;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResult;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.ximalaya.ting.android.aliyun.PayOrderApi;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.account.ExceptionOrderManager;
import com.ximalaya.ting.android.aliyun.dialog.LoadingDialog;
import com.ximalaya.ting.android.aliyun.helper.ManifestMetaData;
import com.ximalaya.ting.android.aliyun.model.track.HuaweiSignInfo;
import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayManager;
import com.ximalaya.ting.android.xmpayordersdk.PayResultListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * orderDetail and payResultListener are set once in onCreate and are read by every later step,
 * including the asynchronous callbacks.
 */
public class HuaweiPayActivity extends HuaweiApiBaseActivity {

    private static final String TAG = HuaweiPayActivity.class.getSimpleName();
    private OrderDetail orderDetail;
    private PayResultListener payResultListener;

    /**
     * Without an order_detail parcelable the activity finishes at once and payResultListener stays
     * null, so the finish helpers notify no one. The listener is looked up by order number, so it
     * must be registered under that number before this activity starts.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getExtraBundle() != null) {
            orderDetail = (OrderDetail) getExtraBundle().getParcelable("order_detail");
        }
        if (orderDetail == null) {
            finish();
        } else {
            payResultListener = PayManager.getInstance().getPayResultListener(orderDetail.getOrderNo());
        }
    }

    /**
     * Each call starts a fresh signing request, and the payment is submitted only from that
     * request's success callback.
     */
    @Override
    protected void onApiConnected() {
        requestSignature();
    }

    /**
     * 请求华为支付的签名信息
     */
    private void requestSignature() {
        // The same map is sent to the server for signing and later copied into the PayReq, so the
        // submitted fields are the ones the server signed.
        final Map<String, Object> params = buildPayParams();
        PayOrderApi.getHuaweiSign(params, new IDataCallBack<HuaweiSignInfo>() {
            @Override
            public void onSuccess(HuaweiSignInfo huaweiSignInfo) {
                handleSignInfo(huaweiSignInfo);
            }

            @Override
            public void onError(int i, String s) {
                Logger.e(TAG, "Failed to sign with huawei secret. ErrorCode: " + i + ", ErrorDesc: " + s);
                finishWithCode(101);
            }

            // A null result or an empty signature ends with code 101, the same code used when the
            // signing request itself fails.
            void handleSignInfo(HuaweiSignInfo huaweiSignInfo) {
                if (huaweiSignInfo == null || TextUtils.isEmpty(huaweiSignInfo.getSign())) {
                    Logger.i(TAG, "Huawei sign result is empty!");
                    finishWithCode(101);
                } else {
                    // If the client has disconnected, this branch only starts a reconnect. The
                    // signature is not stored, so no payment is submitted on this path.
                    if (!client.isConnected()) {
                        client.connect(HuaweiPayActivity.this);
                    } else {
                        try {
                            // buildPayReq can throw PayException from buildExtReserved before
                            // anything is submitted. The catch turns a missing third uid into a
                            // login screen plus error 4, and turns every other code into code 100.
                            PayReq payReq = buildPayReq(params, huaweiSignInfo.getSign());
                            PendingResult<PayResult> payResult = HuaweiPay.HuaweiPayApi.pay(client, payReq);
                            // The pay call's result arrives asynchronously in PayResultCallback,
                            // which launches the payment screen.
                            payResult.setResultCallback(new PayResultCallback());
                        } catch (PayException exception) {
                            if (exception.getErrorCode() == PayException.ERROR_THIRD_UID_EMPTY) {
                                Logger.i(TAG, "third uid is empty!");
                                AccountManager.getInstance().launchLoginScreen();
                                finishWithError(4, "请先登录");
                            } else {
                                Logger.i(TAG, "appkey is empty!");
                                finishWithCode(100);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * check order status from server.
     */
    private void verifyPayResult(final PayResultInfo payResultInfo) {
        // requestId was set to the order number in buildPayParams, so a mismatch means this result
        // is for a different order. That case is treated like an unpaid order: error 110, and
        // Huawei's order ID is recorded.
        if (payResultInfo.getRequestId().equals(orderDetail.getOrderNo())) {
            showLoading(R.string.confirming_order_status);
            // new Handler() binds to the Looper of the calling thread, which is the main thread
            // here because this method is reached from onActivityResult. The server query runs
            // after 3 * 1000 ms, that is three seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "check order status from server. Order Number: " + orderDetail.getOrderNo());
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("xima_order_no", orderDetail.getOrderNo());
                    // Only a non-null detail with isPaid() true counts as success (code 1). A null
                    // detail, an unpaid order or a request error each finishes with an error and
                    // records the order with Huawei's order ID.
                    PayOrderApi.getOrderDetail(requestMap, new IDataCallBack<OrderDetail>() {

                        @Override
                        public void onSuccess(OrderDetail order) {
                            handleOrderDetail(order);
                        }

                        @Override
                        public void onError(int i, String s) {
                            Logger.e(TAG, "向服务器确认订单失败。errorCode: " + i + ", errorDesc: " + s);
                            finishWithError(101, "网络异常，您可以稍后确认节目购买状态");
                            ExceptionOrderManager.getInstance().addExceptionOrder(orderDetail, payResultInfo.getOrderID());

                        }

                        void handleOrderDetail(OrderDetail detail) {
                            if (detail != null) {
                                if (detail.isPaid()) {
                                    finishWithCode(1);
                                } else {
                                    Logger.e(TAG, "向服务器确认订单，查询到订单未完成");
                                    finishWithError(110, "订单状态异常，您可以稍后确认节目购买状态");
                                    ExceptionOrderManager.getInstance().addExceptionOrder(orderDetail, payResultInfo.getOrderID());
                                }
                            } else {
                                Logger.e(TAG, "向服务器确认订单，获取到结果为空");
                                finishWithError(110, "订单状态异常，您可以稍后确认节目购买状态");
                                ExceptionOrderManager.getInstance().addExceptionOrder(orderDetail, payResultInfo.getOrderID());
                            }
                        }
                    });
                }
            }, 3 * 1000);
        } else {
            Logger.e(TAG, "华为回调中的订单号，和我们保存的订单号不一致");
            finishWithError(110, "订单状态异常，您可以稍后确认节目购买状态");
            ExceptionOrderManager.getInstance().addExceptionOrder(orderDetail, payResultInfo.getOrderID());
        }
    }

    /**
     * Created on the first showLoading call and reused after that. hideLoading only calls hide(),
     * so the same instance can be shown again with a new message.
     */
    private LoadingDialog loadingDialog;

    private void showLoading(@StringRes int publicResId) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(publicResId);
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Request code 3001 matches the one PayResultCallback passes to startResolutionForResult;
     * other request codes are ignored here. A non-OK result code ends with code 2, the same code
     * used for return code 30000, which the log calls a user cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent userData) {
        super.onActivityResult(requestCode, resultCode, userData);
        if (requestCode == 3001) {
            if (resultCode == RESULT_OK) {
                PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(userData);
                if (payResultInfo != null) {
                    // Return code 0 only means the payment screen reported success;
                    // verifyPayResult still confirms the order with the server before code 1 is
                    // sent.
                    if (payResultInfo.getReturnCode() == 0) {
                        verifyPayResult(payResultInfo);
                    } else if (30000 == payResultInfo.getReturnCode()) {
                        Logger.i(TAG, "支付失败：用户取消" + payResultInfo.getErrMsg());
                        finishWithCode(2);
                    } else {
                        Logger.i(TAG, "支付失败：" + payResultInfo.getErrMsg());
                        onPayFailed();
                    }
                } else {
                    onPayFailed();
                }
            } else {
                Logger.i(TAG, "resultCode为0, 用户未登录");
                finishWithCode(2);
            }
        }
    }

    /**
     * Every value is a String except sdkChannel, an Integer, and buildPayReq casts each one to
     * match. applicationID comes from the manifest meta-data key com.huawei.hms.client.appid.
     * requestId is the order number, which verifyPayResult later compares with the payment result.
     */
    private Map<String, Object> buildPayParams() {
        Map<String, Object> map = new HashMap<>();
        String merchantId = "YOUR_HUAWEI_MERCHANT_ID";
        map.put("merchantId", merchantId);
        String applicationID = ManifestMetaData.getMetaData("com.huawei.hms.client.appid");
        map.put("applicationID", applicationID);
        map.put("productName", "声海音频节目");
        map.put("productDesc", "声海音频节目购买");
        map.put("requestId", orderDetail.getOrderNo());
        // Two decimals from the order price. For example, 9.9 becomes "9.90", always with a
        // decimal point.
        map.put("amount", String.format(Locale.US, "%.2f", orderDetail.getPrice()));
        map.put("currency", "CNY");
        map.put("country", "CN");
        map.put("url", "https://mpay.shenghai.example/openapi-payfacade-app/open_pay/huawei_confirm_order");
        map.put("urlver", "2");
        map.put("sdkChannel", 1);
        return map;
    }

    /**
     * Copies each signed field out of the map, so a value of the wrong type would throw
     * ClassCastException here. merchantName, serviceCatalog and extReserved are set only on the
     * request and are not in the signed map.
     */
    private PayReq buildPayReq(Map<String, Object> map, String serverSignature) throws PayException {
        PayReq req = new PayReq();
        req.productName = (String) map.get("productName");
        req.productDesc = (String) map.get("productDesc");
        req.merchantId = (String) map.get("merchantId");
        req.applicationID = (String) map.get("applicationID");
        req.amount = String.valueOf(map.get("amount"));
        req.requestId = (String) map.get("requestId");
        req.country = (String) map.get("country");
        req.currency = (String) map.get("currency");
        req.sdkChannel = (Integer) map.get("sdkChannel");
        req.url = (String) map.get("url");
        req.urlVer = (String) map.get("urlver");
        req.sign = serverSignature;

        req.merchantName = "声海";
        req.serviceCatalog = "X11";

        // This is called last, so a PayException aborts before any request is returned. The
        // exception is caught in the signing callback in requestSignature.
        String extReserved = buildExtReserved();
        req.extReserved = extReserved;
        return req;
    }

    /**
     * The third uid is checked before the app key, so if both are empty the caller sees
     * ERROR_THIRD_UID_EMPTY and opens the login screen. A XimalayaException from either getter is
     * reported as ERROR_APP_KEY_EMPTY. For appKey "k" and thirdUid "u", the result is
     * "appKey:k,thirdUid:u".
     */
    private String buildExtReserved() throws PayException {
        try {
            String appKey = CommonRequest.getInstanse().getAppKey();
            String thirdUid = AccessTokenManager.getInstanse().getThirdUid();
            if (TextUtils.isEmpty(thirdUid)) {
                throw new PayException(PayException.ERROR_THIRD_UID_EMPTY);
            }
            if (TextUtils.isEmpty(appKey)) {
                throw new PayException(PayException.ERROR_APP_KEY_EMPTY);
            }
            return "appKey:" + appKey + ",thirdUid:" + thirdUid;
        } catch (XimalayaException e) {
            Logger.e(TAG, "", e);
            throw new PayException(PayException.ERROR_APP_KEY_EMPTY);
        }
    }

    /**
     * An unchecked exception carrying one of the two codes below. The catch in requestSignature
     * tells the cases apart by comparing getErrorCode() with these fields.
     */
    private static class PayException extends RuntimeException {
        static int ERROR_APP_KEY_EMPTY = 1;
        static int ERROR_THIRD_UID_EMPTY = 2;

        private int errorCode;

        PayException(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private class PayResultCallback implements ResultCallback {

        @Override
        public void onResult(Object o) {
            handlePayResult((PayResult) o);
        }

        /**
         * Only status code 0 launches the payment screen, through startResolutionForResult with
         * request code 3001, and its answer arrives in onActivityResult. Any other status code
         * ends with onPayFailed.
         */
        void handlePayResult(PayResult result) {
            Status status = result.getStatus();
            if (status.getStatusCode() == 0) {
                try {
                    // If the payment screen's intent cannot be sent, the flow ends with error 110
                    // and nothing is recorded as an exception order.
                    status.startResolutionForResult(HuaweiPayActivity.this, 3001);
                } catch (IntentSender.SendIntentException e) {
                    Logger.e(TAG, "启动支付失败" + e.getMessage());
                    finishWithError(110, "启动支付失败");
                }
            } else {
                Logger.i(TAG, "支付失败，原因 :" + status.getStatusCode());
                onPayFailed();
            }
        }
    }

    /**
     * finish() only schedules the close, so the listener call after it still runs. hideLoading
     * comes first, so the dialog is closed before the activity goes away.
     */
    private void finishWithCode(int msgCode) {
        hideLoading();
        finish();
        if (payResultListener != null)
            payResultListener.onPayResult(PayFinishModel.fromCode(msgCode));
    }

    /**
     * Follows the same order as finishWithCode, but builds the PayFinishModel from an explicit
     * code and message instead of PayFinishModel.fromCode.
     */
    private void finishWithError(int errorCode, String errorMsg) {
        hideLoading();
        finish();
        if (payResultListener != null)
            payResultListener.onPayResult(new PayFinishModel(errorCode, errorMsg));
    }

    /**
     * Generic failure that ends with error 110 and a fixed message; finishWithError also closes
     * the dialog.
     */
    private void onPayFailed() {
        hideLoading();
        finishWithError(110, "支付失败");
    }
}
