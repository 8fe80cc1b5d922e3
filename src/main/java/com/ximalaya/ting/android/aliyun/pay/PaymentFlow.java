/*
 * Drives a purchase from price lookup to the pay-confirm screen. startPurchase fetches the album's
 * price info and, when stock is zero, asks the user to accept the original price. createOrder then
 * places an order, waits 500 ms, fetches the order detail, registers a CancelOrderCallback with
 * PayManager and launches PayConfirmActivity. A static loading flag and one shared LoadingDialog
 * span the whole chain: showLoading(true) blocks new purchases until a terminal branch calls
 * showLoading(false). Errors from the price, order and detail requests reach the caller's
 * PayResultListener as a PayFinishModel.
 */
package com.ximalaya.ting.android.aliyun.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ximalaya.ting.android.aliyun.PayOrderApi;
import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.PayConfirmActivity;
import com.ximalaya.ting.android.aliyun.dialog2.BuyConfirmDialog;
import com.ximalaya.ting.android.aliyun.dialog2.LoadingDialog;
import com.ximalaya.ting.android.aliyun.model.OrderResponse;
import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.common.util.ListUtil;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.fragment.FragmentStack;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.pay.PayInfo;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;
import com.ximalaya.ting.android.xmpayordersdk.PayManager;
import com.ximalaya.ting.android.xmpayordersdk.PayResultListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付款流程
 */
 class PaymentFlow {
    private static final String TAG = PaymentFlow.class.getSimpleName();
    /**
     * showLoading sets this flag. While it is true, startPurchase returns at once, so every
     * terminal path has to call showLoading(false) or later purchases are refused.
     */
    private static boolean loading = false;
    /**
     * Created lazily on first use and reused for every purchase.
     */
    private static LoadingDialog dialog;

    /**
     * Place the order
     *
     * @param albumId   Album ID
     * @param albumName Album name
     */
    static void placeOrder(final long albumId, final String albumName, @NonNull Context context, PayResultListener callback) {
        // For a whole album the pay content is just the album id; for example, album 42 gives
        // "42".
        startPurchase(albumId, albumName, "" + albumId, context, callback);
    }

    /**
     * Place the order
     *
     * @param albumId   Album ID
     * @param albumName Album name
     * @param trackIds  Track IDs
     */
    static void placeOrderForTracks(final long albumId, final String albumName, final List<Long> trackIds, @NonNull Context context, PayResultListener callback) {
        // The track ids are joined into one pay-content string; ListUtil.join decides the
        // separator.
        String orderId = ListUtil.join(trackIds);
        startPurchase(albumId, albumName, orderId, context, callback);
    }

    /**
     * 开始购买流程
     *
     * @param albumId              专辑 id
     * @param albumName            专辑名字
     * @param encodedPayContentTag 付款的 content tag
     * @param context              上下文
     * @param callback             付款成功回调
     */
    private static void startPurchase(final long albumId, final String albumName, final String encodedPayContentTag,
                                      @NonNull final Context context, final PayResultListener callback) {
        // A null callback aborts quietly, because the result paths below call it without a null
        // check.
        if (loading || callback == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("album_id", "" + albumId);

        showLoading(true);

        CommonRequest.getPriceInfo(params, new IDataCallBack<PayInfo>() {
            @Override
            public void onSuccess(@Nullable PayInfo payInfo) {
                handlePriceInfo(payInfo);
            }

            // Reports code 1015 when the info or its first price entry is missing, or when the
            // discounted price is not positive. Otherwise only the first entry is used from here
            // on.
            public void handlePriceInfo(final PayInfo priceInfo) {
                // XXX Are we sure the pay price is the first one?
                if (priceInfo == null || priceInfo.getPriceTypeDetail() == null ||
                        priceInfo.getPriceTypeDetail().size() <= 0 || priceInfo.getPriceTypeDetail().get(0) == null ||
                        priceInfo.getPriceTypeDetail().get(0).getDiscountedPrice() <= 0) {
                    callback.onPayFinished(PayFinishModel.fromCode(1015));
                    showLoading(false);
                } else {
                    final PayInfo.PriceTypeDetailBean priceTypeDetailBean = priceInfo.getPriceTypeDetail().get(0);
                    // Zero stock shows a confirm dialog quoting the original price. Confirming
                    // continues into createOrder with the same entry; cancelling only hides the
                    // loading dialog.
                    if (priceTypeDetailBean.getStock() == 0) {

                        BuyConfirmDialog dialog = new BuyConfirmDialog(albumId);
                        dialog.setContent(String.format("库存数量不足,是否按原价¥%s购买?", priceTypeDetailBean.getPrice()));
                        dialog.setBuyNowListener(new BuyConfirmDialog.BuyNowListener() {
                            @Override
                            public void onBuyNow() {
                                createOrder(priceInfo, priceTypeDetailBean, encodedPayContentTag, callback, context, albumId, albumName);
                            }
                        });
                        dialog.setCancelListener(new BuyConfirmDialog.CancelListener() {
                            @Override
                            public void onCancel() {
                                showLoading(false);
                            }
                        });
                        // The dialog appears only when the top activity is MainActivity with a
                        // full-fragment stack. It attaches to the top fragment's child manager
                        // when there is one, otherwise to the stack's own.
                        if (BaseApplication.getTopActivity() instanceof MainActivity) {
                            FragmentStack fragmentStack = ((MainActivity) BaseApplication.getTopActivity()).getFullFragment();
                            if (fragmentStack != null) {
                                if (fragmentStack.getTopFragment() != null) {
                                    dialog.show(fragmentStack.getTopFragment().getChildFragmentManager(), "BuyEnsureDialogFragment");
                                } else {
                                    dialog.show(fragmentStack.getChildFragmentManager(), "BuyEnsureDialogFragment");
                                }
                            }
                        }
                    } else {
                        createOrder(priceInfo, priceTypeDetailBean, encodedPayContentTag, callback, context, albumId, albumName);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                callback.onPayFinished(PayFinishModel.fromCode(code));
                showLoading(false);
            }
        });
    }

    /**
     * The flag is updated before the dialog is touched. Exceptions from dismiss are caught and
     * printed, so hiding never throws.
     */
    private static void showLoading(boolean show) {
        loading = show;
        if (dialog == null) {
            dialog = new LoadingDialog();
        }
        if (show) {
            // Showing uses the same MainActivity lookup as the stock dialog. Without that activity
            // nothing appears, although loading is already true.
            if (BaseApplication.getTopActivity() instanceof MainActivity) {
                FragmentStack fragmentStack = ((MainActivity) BaseApplication.getTopActivity()).getFullFragment();
                if (fragmentStack != null) {
                    if (fragmentStack.getTopFragment() != null) {
                        dialog.show(fragmentStack.getTopFragment().getChildFragmentManager(), "BuyEnsureDialogFragment");
                    } else {
                        dialog.show(fragmentStack.getChildFragmentManager(), "BuyEnsureDialogFragment");
                    }
                }
            }
        } else {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * price_type comes from the composed type of the whole PayInfo, while price is the discounted
     * price of the first entry.
     */
    private static void createOrder(final PayInfo priceInfo, final PayInfo.PriceTypeDetailBean priceTypeDetailBean, String encodedPayContentTag, final PayResultListener callback, @NonNull final Context context, final long albumId, final String albumName) {
        Map<String, String> params = new HashMap<>();
        params.put("price_type", "" + priceInfo.getComposedPriceType());
        params.put("pay_content", encodedPayContentTag);
        params.put("price", "" + priceTypeDetailBean.getDiscountedPrice());

        // Ask the server to place the order
        PayOrderApi.placeOrder(params, new IDataCallBack<OrderResponse>() {
            @Override
            public void onSuccess(@Nullable OrderResponse orderResponse) {
                handleOrderResponse(orderResponse);
            }

            public void handleOrderResponse(final OrderResponse orderResponse) {
                Logger.i(TAG, "Succeed to place order");
                // Query the order detail with the response from placeOrder()
                final Map<String, String> orderParams = new HashMap<>();
                // The order number keys both the detail query and the PayManager listener lookup.
                orderParams.put("xima_order_no", orderResponse.getOrderNo());

                // Status 1 goes on to the detail query, unless a pay listener is already
                // registered for this order number. In that case the flow stops and only the
                // loading dialog is hidden.
                if (orderResponse.getOrderStatus() == 1) { //下单成功
                    if (PayManager.getInstance().getPayResultListener(orderResponse.getOrderNo()) != null) {
                        showLoading(false);
                        return;
                    }
                } else {
                    // Any status other than 1 ends the flow without calling callback; statuses 2
                    // and 3 also show a toast.
                    if (orderResponse.getOrderStatus() == 2) { //已经支付
                        ToastUtil.showToast("您已完成购买");
                    } else if (orderResponse.getOrderStatus() == 3) { //下单失败
                        ToastUtil.showToast("请重新下单并支付");
                    }
                    showLoading(false);
                    return;
                }

                // The detail query runs 500 ms later, on a Handler bound to the looper of the
                // thread that received the order response.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayOrderApi.getOrderDetail(orderParams, new IDataCallBack<OrderDetail>() {
                            @Override
                            public void onSuccess(@Nullable OrderDetail orderDetail) {
                                handleOrderDetail(orderDetail);
                            }

                            public void handleOrderDetail(OrderDetail orderDetail) {
                                // Only an order detail with status 1 proceeds; anything else is
                                // reported as code 500.
                                if (orderDetail == null || orderDetail.getOrderStatus() != 1) {
                                    showLoading(false);
                                    callback.onPayFinished(PayFinishModel.fromCode(500));
                                    return;
                                }

                                // Cancel the order via the callback after payment
                                PayManager.getInstance().registerListener(orderDetail.getOrderNo(),
                                        new CancelOrderCallback(callback, orderDetail.getOrderNo()));

                                // Prices are narrowed from double to float for the intent extras.
                                // The discounted price goes in as unit_price and the original
                                // price as price.
                                openPayConfirm(context, albumId, albumName, orderDetail, (float) priceTypeDetailBean.getDiscountedPrice(), (float) priceTypeDetailBean.getPrice(), priceTypeDetailBean.getPriceType());
                                showLoading(false);
                            }

                            @Override
                            public void onError(int code, String message) {
                                showLoading(false);
                                callback.onPayFinished(PayFinishModel.fromCode(code));
                            }
                        });
                    }
                }, 500);

            }

            @Override
            public void onError(int code, String message) {
                showLoading(false);
                // Code 629 opens the login screen and reports code 4. Code 812 is passed through
                // with its own message, and other codes map through PayFinishModel.fromCode.
                if (code == 629) {//登录过期
                    AccountManager.getInstance().launchLoginScreen();
                    callback.onPayFinished(new PayFinishModel(4, "请先登录"));
                } else if (code == 812) {//已经购买
                    callback.onPayFinished(new PayFinishModel(812, "您已购买过此内容了"));
                } else {
                    callback.onPayFinished(PayFinishModel.fromCode(code));
                }

            }
        });
    }

    private static void openPayConfirm(Context context, long albumId, String albumName, OrderDetail orderDetail, float unitPrice, float price, int priceType) {
        Intent intent = new Intent(context, PayConfirmActivity.class);
        intent.putExtra("album_name", albumName);
        intent.putExtra("album_id", albumId);
        intent.putExtra("order_detail", orderDetail);
        intent.putExtra("unit_price", unitPrice);
        intent.putExtra("price", price);
        intent.putExtra("price_type", priceType);
        context.startActivity(intent);
    }

    /**
     * Wraps the caller's listener for one order; PayManager holds it under the order number until
     * a result arrives.
     */
    private static class CancelOrderCallback implements PayResultListener {
        private PayResultListener delegate;
        private String orderNo;

        CancelOrderCallback(PayResultListener delegate, String orderNo) {
            this.delegate = delegate;
            this.orderNo = orderNo;
        }

        @Override
        public void onPayFinished(PayFinishModel payFinishModel) {
            // PayManager's registered listener is cleared before the result is forwarded to the
            // caller.
            PayManager.getInstance().clearListener();

            if (delegate != null) {
                delegate.onPayFinished(payFinishModel);
            }

            // Only finish code 2 triggers confirmOrder for this order number. The outcome is only
            // logged, and the log text calls it a cancel.
            if (payFinishModel.getCode() == 2) {
                PayOrderApi.confirmOrder(orderNo, new IDataCallBack<OrderResponse>() {
                    @Override
                    public void onSuccess(@Nullable OrderResponse orderResponse) {
                        handleCancelResponse(orderResponse);
                    }

                    public void handleCancelResponse(final OrderResponse orderResponse) {
                        Logger.i(TAG, "Succeed to cancel order " + orderResponse.getOrderNo());
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.i(TAG, "Failed to cancel order " + orderNo + ", due to " + i + "(" + s + ")");
                    }
                });
            }
        }
    }
}
