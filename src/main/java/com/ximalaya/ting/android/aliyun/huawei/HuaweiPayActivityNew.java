/*
 * Runs one Huawei payment for an order passed in the launching extras through HMSAgent, and
 * reports the outcome to the PayResultListener that PayManager holds under that order number.
 * onCreate reads the order and the total_price extra, then starts right away: the server signs the
 * payment fields, and a PayReq is built from the same map plus that signature. HMSAgent.Pay.pay
 * returns its result directly to a PayHandler. A result of 0 with info is confirmed with the
 * server after a three-second delay. Every ending goes through finishWithCode or finishWithError,
 * which close the dialog, finish the activity and call onPayFinished.
 */
package com.ximalaya.ting.android.aliyun.huawei;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.ximalaya.ting.android.aliyun.PayOrderApi;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.account.ExceptionOrderManager;
import com.ximalaya.ting.android.aliyun.activity.BaseFragmentActivity2;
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
 * All state is set in onCreate. The charged amount comes from totalPrice, not from the order,
 * while the order supplies the order number.
 */
public class HuaweiPayActivityNew extends BaseFragmentActivity2 {

    private static final String TAG = HuaweiPayActivityNew.class.getSimpleName();
    private OrderDetail orderDetail;
    /**
     * Read from the total_price intent extra. When the extra is absent or there is no intent, it
     * stays 0, which buildPayParams formats as "0.00".
     */
    private double totalPrice;
    private PayResultListener payResultListener;

    /**
     * A missing order finishes the activity and returns before startPay, so no signing request is
     * made and payResultListener stays null.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getExtraBundle() != null) {
            orderDetail = (OrderDetail) getExtraBundle().getParcelable("order_detail");
        }
        if (getIntent() != null) {
            totalPrice = getIntent().getDoubleExtra("total_price", 0);
        }
        if (orderDetail == null) {
            finish();
            return;
        } else {
            payResultListener = PayManager.getInstance().getPayResultListener(orderDetail.getOrderNo());
        }

        // This runs on every onCreate, so a recreated activity sends a new signing request.
        startPay();
    }

    private void startPay() {
        // The same map is signed by the server and then copied into the PayReq, so the submitted
        // fields are the ones that were signed.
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

            // A missing signature ends with code 101. A PayException from buildPayReq turns a
            // missing third uid into a login screen plus error 4, and turns any other code into
            // code 100.
            void handleSignInfo(HuaweiSignInfo huaweiSignInfo) {
                if (huaweiSignInfo != null && !TextUtils.isEmpty(huaweiSignInfo.getSign())) {
                    try {
                        PayReq payReq = buildPayReq(params, huaweiSignInfo.getSign());
                        // resultCode 0 counts as success only when payResultInfo is non-null; 0
                        // with null info falls through to onPayFailed. 30000, which the log calls
                        // a user cancel, ends with code 2.
                        HMSAgent.Pay.pay(payReq, new PayHandler() {
                            @Override
                            public void onResult(int resultCode, PayResultInfo payResultInfo) {
                                if (resultCode == 0 && payResultInfo != null) {
                                    verifyPayResult(payResultInfo);
                                } else if (resultCode == 30000) {
                                    Logger.i(TAG, "支付失败：用户取消");
                                    finishWithCode(2);
                                } else {
                                    Logger.i(TAG, "支付失败：" + resultCode);
                                    onPayFailed();
                                }

                            }
                        });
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
                } else {
                    Logger.e(TAG, "Huawei sign info is empty.");
                    finishWithCode(101);
                }
            }
        });

    }


    /**
     * check order status from server.
     */
    private void verifyPayResult(final PayResultInfo payResultInfo) {
        // requestId was set to the order number in buildPayParams, so a mismatch means the result
        // is for another order. That case finishes with error 110 and records Huawei's order ID.
        if (payResultInfo.getRequestId().equals(orderDetail.getOrderNo())) {
            // The dialog stays up while the query waits. The Handler created next binds to the
            // calling thread's Looper, which must exist, and delays the query by 3 * 1000 ms, that
            // is three seconds.
            showLoading(R.string.confirming_order_status);

            // 延迟一段时间后再向服务器查询订单状态
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "check order status from server. Order Number: " + orderDetail.getOrderNo());
                    Map<String, String> requestMap = new HashMap<>();
                    requestMap.put("xima_order_no", orderDetail.getOrderNo());
                    // Only a non-null detail with isPaid() true gives code 1. A null detail, an
                    // unpaid order or a request error each finishes with an error and records the
                    // order with Huawei's order ID in ExceptionOrderManager.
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
     * Every value is a String except sdkChannel, an Integer, matching the casts in buildPayReq.
     * applicationID comes from manifest meta-data, and requestId is the order number that
     * verifyPayResult compares later.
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
        // For example, totalPrice 9.9 becomes "9.90".
        map.put("amount", String.format(Locale.US, "%.2f", totalPrice));
        map.put("currency", "CNY");
        map.put("country", "CN");
        map.put("url", "https://mpay.shenghai.example/openapi-payfacade-app/open_pay/huawei_confirm_order");
        map.put("urlver", "2");
        map.put("sdkChannel", 1);
        return map;
    }

    /**
     * Copies each signed field out of the map, so a value of the wrong type would throw
     * ClassCastException. merchantName, serviceCatalog and extReserved are set only on the
     * request.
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

        String extReserved = buildExtReserved();
        req.extReserved = extReserved;
        return req;
    }

    /**
     * The third uid is checked first, so if both values are empty the login case wins. A
     * XimalayaException is reported as ERROR_APP_KEY_EMPTY. For appKey "k" and thirdUid "u", the
     * result is "appKey:k,thirdUid:u".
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
     * An unchecked exception holding one of the two codes below; startPay's catch compares
     * getErrorCode() with them.
     */
    private static class PayException extends RuntimeException {
        static int ERROR_APP_KEY_EMPTY = 1;
        static int ERROR_THIRD_UID_EMPTY = 2;

        private int errorCode;

        PayException(int errorCode) {
            this.errorCode = errorCode;
        }

        int getErrorCode() {
            return errorCode;
        }
    }


    /**
     * finish() only schedules the close, so the listener call after it still runs. The dialog is
     * dismissed first.
     */
    private void finishWithCode(int msgCode) {
        hideLoading();
        finish();
        if (payResultListener != null)
            payResultListener.onPayFinished(PayFinishModel.fromCode(msgCode));
    }

    /**
     * Same order as finishWithCode, but with an explicit code and message instead of
     * PayFinishModel.fromCode.
     */
    private void finishWithError(int errorCode, String errorMsg) {
        hideLoading();
        finish();
        if (payResultListener != null)
            payResultListener.onPayFinished(new PayFinishModel(errorCode, errorMsg));
    }

    /**
     * Generic failure that ends with error 110 and a fixed message.
     */
    private void onPayFailed() {
        hideLoading();
        finishWithError(110, "支付失败");
    }


    /**
     * Created on the first showLoading call. hideLoading dismisses it, but the field keeps the
     * instance, so a later showLoading shows that same dialog again.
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
            loadingDialog.dismiss();
        }
    }
}
