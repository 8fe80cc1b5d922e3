package com.ximalaya.ting.android.framework.support;

import android.text.TextUtils;

import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.xdcs.XdcsService;

/**
 * Hands a page's telemetry data (its "xdcs_data_bundle" argument) to the telemetry service.
 */
public class ErrorReporter {

    /**
     * Sent as an event named after the page tag. Nothing is sent without data or when no
     * XdcsService is registered.
     */
    public static void reportError(String xdcsData, String pageTag) {
        if (TextUtils.isEmpty(xdcsData)) {
            return;
        }
        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
        if (xdcsService != null) {
            xdcsService.trackEvent(TextUtils.isEmpty(pageTag) ? "page" : pageTag, xdcsData);
        }
    }
}
