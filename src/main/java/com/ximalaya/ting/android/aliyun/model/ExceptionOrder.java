package com.ximalaya.ting.android.aliyun.model;

import java.io.Serializable;

/**
 * An order whose payment could not be confirmed: our order number, the pay channel's order number
 * and the order time (ms). Kept serialized by ExceptionOrderManager.
 */
public class ExceptionOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;
    private String payOrderNo;
    private long orderTime;

    public ExceptionOrder(String orderNo, String payOrderNo, long orderTime) {
        this.orderNo = orderNo;
        this.payOrderNo = payOrderNo;
        this.orderTime = orderTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public long getOrderTime() {
        return orderTime;
    }

    /**
     * The list shows when the order was made.
     */
    public long getCreateTime() {
        return orderTime;
    }
}
