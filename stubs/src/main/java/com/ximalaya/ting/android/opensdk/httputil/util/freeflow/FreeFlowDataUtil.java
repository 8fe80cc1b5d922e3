// Stand-in for the maker's SDK free-flow order store: no carrier order service exists here, so no order.
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import android.content.Context;

public class FreeFlowDataUtil {
    /** No free-flow order (1 and 2 are the ordered states). */
    private static final int ORDER_STATUS_NONE = 0;
    private static FreeFlowDataUtil instance;

    public static synchronized FreeFlowDataUtil getInstance(Context context) {
        if (instance == null) {
            instance = new FreeFlowDataUtil();
        }
        return instance;
    }

    public int getOrderStatus() {
        return ORDER_STATUS_NONE;
    }
}
