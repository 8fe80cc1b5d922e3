/*
 * Declares a routable service for checking whether recording is enabled, saving or uploading
 * XdcsRecord entries, and tracking named events.
 */
package com.ximalaya.ting.android.routeservice.xdcs;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.base.IService;

public interface XdcsService extends IService {

    boolean isEnabled();

    void saveRecord(XdcsRecord record);

    void uploadRecord(XdcsRecord record);

    void trackEvent(String name,String value);

}
