// Stand-in for the HMS SDK's pay result (the stand-in agent never produces one: it never pays).
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
    private String requestId;
    private String orderID;

    public String getRequestId() {
        return requestId;
    }

    public String getOrderID() {
        return orderID;
    }
}
