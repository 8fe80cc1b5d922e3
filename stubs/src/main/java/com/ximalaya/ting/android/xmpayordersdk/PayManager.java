// Stand-in for the maker's pay-order SDK registry: the result listener of each order in progress, by order number.
package com.ximalaya.ting.android.xmpayordersdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide; the screens of one payment find the listener of their order here.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    private final Map<String, PayResultListener> listeners = new HashMap<>();

    private PayManager() {
    }

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerListener(String orderNo, PayResultListener listener) {
        listeners.put(orderNo, listener);
    }

    /**
     * The listener registered for this order, or null.
     */
    public synchronized PayResultListener getPayResultListener(String orderNo) {
        return listeners.get(orderNo);
    }

    public synchronized void clearListener() {
        listeners.clear();
    }
}
