/*
 * Response model whose order number and status Gson fills from the xima_order_no and
 * xima_order_status keys; there are no setters, and a missing status reads as 0.
 */
package com.ximalaya.ting.android.aliyun.model;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

public class OrderResponse extends XimalayaResponse {
    @SerializedName("xima_order_no")
    private String orderNo;
    @SerializedName("xima_order_status")
    private int orderStatus;

    public String getOrderNo() {
        return orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }
}
