// Stand-in for the maker's pay-order SDK listener: the result callback and the descriptions of its result codes.
package com.ximalaya.ting.android.xmpayordersdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Told once how a payment ended. Codes 1 and 200 are success; every other code is a failure
 * (2 cancelled, 4 sign-in needed, ...).
 */
public interface PayResultListener {

    /**
     * Code to description, read by PayFinishModel.fromCode; a code missing here reads as a network
     * error there.
     */
    Map<Integer, String> codeDescriptions = Collections.unmodifiableMap(new HashMap<Integer, String>() {
        {
            put(1, "支付成功");
            put(200, "支付成功");
            put(2, "支付已取消");
            put(4, "请先登录");
            put(100, "应用信息缺失，无法支付");
            put(101, "支付签名失败");
            put(110, "支付失败");
            put(500, "订单异常，请重新下单");
            put(812, "您已购买过此内容了");
            put(1015, "获取价格失败");
        }
    });

    void onPayFinished(PayFinishModel payFinishModel);
}
