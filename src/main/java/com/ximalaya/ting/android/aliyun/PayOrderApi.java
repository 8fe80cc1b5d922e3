/*
 * Exposes the payment and signing HTTP endpoints as static methods that take request parameters
 * and an IDataCallBack. Each method passes its URL and parameters to CommonRequest along with an
 * anonymous IRequestCallBack. That callback's success method converts the raw response string into
 * the typed model through a Gson TypeToken and BaseResponse. Placing and confirming an order are
 * POST requests, while order detail and signing are GET requests. Before signing, the parameter
 * map is flattened into one sorted key=value string.
 */
package com.ximalaya.ting.android.aliyun;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.aliyun.model.OrderResponse;
import com.ximalaya.ting.android.aliyun.model.track.HuaweiSignInfo;
import com.ximalaya.ting.android.aliyun.model.track.OrderDetail;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOrderApi {


    /**
     * Posts the caller's parameter map unchanged and returns the parsed OrderResponse from success
     * to CommonRequest.
     */
    public static void placeOrder(Map<String, String> params, IDataCallBack<OrderResponse> callback) {
        CommonRequest.basePostRequest("https://pay.example/openapi-payfacade-app/open_pay/place_order", params, callback, new CommonRequest.IRequestCallBack() {
            @Override
            public Object success(String response) throws Exception {
                return this.parseResponse(response);
            }

            OrderResponse parseResponse(String response) throws Exception {
                // The anonymous TypeToken subclass keeps the generic type at runtime, so the body
                // can be converted to OrderResponse.
                Type type = new TypeToken<OrderResponse>() {
                }.getType();
                OrderResponse data = (OrderResponse) BaseResponse.getResponseBodyStringToObject(type, response);
                return data;
            }
        });
    }

    /**
     * Builds the confirmation parameters itself: the order number goes under xima_order_no, and
     * confirm_type is always the fixed value "2".
     */
    public static void confirmOrder(String orderNo, IDataCallBack<OrderResponse> callback) {
        Map<String, String> params = new HashMap();
        params.put("xima_order_no", orderNo);
        params.put("confirm_type", "2");
        requestConfirmOrder(params, callback);
    }


    /**
     * This method is private, so outside code reaches it only through confirmOrder and its fixed
     * parameters.
     */
    private static void requestConfirmOrder(Map<String, String> params, IDataCallBack<OrderResponse> callback) {
        CommonRequest.basePostRequest("https://pay.example/openapi-payfacade-app/open_pay/confirm_order", params, callback, new CommonRequest.IRequestCallBack() {
            @Override
            public Object success(String response) throws Exception {
                return this.parseResponse(response);
            }

            OrderResponse parseResponse(String response) throws Exception {
                Type type = new TypeToken<OrderResponse>() {
                }.getType();
                OrderResponse data = (OrderResponse) BaseResponse.getResponseBodyStringToObject(type, response);
                return data;
            }
        });
    }

    /**
     * Uses the same parsing pattern as the order calls, but sends a GET and converts the body to
     * OrderDetail.
     */
    public static void getOrderDetail(Map<String, String> params, IDataCallBack<OrderDetail> callback) {
        CommonRequest.baseGetRequest("https://pay.example/openapi-payfacade-app/open_pay/get_order_detail", params, callback, new CommonRequest.IRequestCallBack() {
            @Override
            public Object success(String response) throws Exception {
                return this.parseResponse(response);
            }

            OrderDetail parseResponse(String response) throws Exception {
                Type type = new TypeToken<OrderDetail>() {
                }.getType();
                OrderDetail data = (OrderDetail) BaseResponse.getResponseBodyStringToObject(type, response);
                return data;
            }
        });
    }


    /**
     * The signing service receives a single parameter, sign_params, which holds the whole map
     * flattened by buildSignParams; the response is converted to HuaweiSignInfo.
     */
    public static void getHuaweiSign(Map<String, Object> params, IDataCallBack<HuaweiSignInfo> callback) {
        Map<String, String> signParams = new HashMap();
        signParams.put("sign_params", buildSignParams(params));
        CommonRequest.baseGetRequest("https://api.example/openapi-collector-app/huawei_sign", signParams, callback, new CommonRequest.IRequestCallBack() {
            @Override
            public Object success(String response) throws Exception {
                return this.parseResponse(response);
            }

            HuaweiSignInfo parseResponse(String response) throws Exception {
                Type type = new TypeToken<HuaweiSignInfo>() {
                }.getType();
                HuaweiSignInfo data = (HuaweiSignInfo) BaseResponse.getResponseBodyStringToObject(type, response);
                return data;
            }
        });
    }


    // Joins the parameters as key=value pairs sorted by key, separated by '&'
    private static String buildSignParams(Map<String, Object> params) {
        StringBuilder resultSb = new StringBuilder();
        // The raw list sort uses the keys' natural order, so every key must be a String, or the
        // sort or the cast below throws ClassCastException. Example: {b=2, a=x} gives "a=x&b=2".
        List signKeys = new ArrayList(params.keySet());
        Collections.sort(signKeys);

        for (int i = 0; i < signKeys.size(); ++i) {
            String key = (String) signKeys.get(i);
            Object valueObj = params.get(key);
            String value;
            if (valueObj instanceof String) {
                value = (String) valueObj;
            } else {
                // Non-string values go through String.valueOf, so a null value becomes the text
                // "null" and a number becomes its decimal form.
                value = String.valueOf(valueObj);
            }

            if (value != null) {
                // The separator is chosen by index, so the first pair has no leading '&'.
                resultSb.append(i == 0 ? "" : "&").append(key).append("=").append(value);
            }
        }
        return resultSb.toString();
    }


}
