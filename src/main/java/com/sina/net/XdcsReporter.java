/*
 * Reports network events to an event-collection service: each method packs its arguments into a
 * string map, wraps it in one NETWORKINFO event stamped with the current time, and hands a
 * single-event record to the service found through ServiceRouter. Events are logged before the
 * service lookup, so they show in logs even when nothing is saved.
 */
package com.sina.net;

import com.sina.net.dns.resolve.DnsConfig;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.xdcs.XdcsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XdcsReporter {

    public static void reportHttpDnsCheckIp(String domain, String fail_ip, String check_ts, String provider) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap();
        props.put("type", "httpdns_check_ip");
        props.put("domain", domain);
        props.put("fail_ip", fail_ip);
        // check_ts is passed through as given and is separate from the event's own timestamp set
        // below.
        props.put("check_ts", check_ts);
        props.put("provider", provider);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> list = new ArrayList();
        list.add(event);
        Logger.i("XDCSEventUtil", "sendHttpDnsCheckIPEvent " + event);
        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
        // A missing service means the event is dropped silently; the check-IP report has no other
        // condition.
        if(xdcsService != null) {
            XdcsRecord xdcsRecord = XdcsRecord.createXdcsRecord(list);
            xdcsService.saveRecord(xdcsRecord);
        }
    }

    public static void reportNormalRequest(String requestUrl, String userAgent, String timestamp, String errorInfo) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap();
        props.put("type", "normal_request");
        props.put("request_url", requestUrl);
        props.put("ua", userAgent);
        props.put("request_ts", timestamp);
        props.put("error_info", errorInfo);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> list = new ArrayList();
        list.add(event);
        Logger.i("XDCSEventUtil", "sendNormalRequestEvent " + event);
        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
        // Normal-request events are saved only when DNS debugging is enabled and the service
        // reports itself enabled; otherwise this method only logs.
        if(xdcsService != null && DnsConfig.debugEnabled && xdcsService.isEnabled()) {

            XdcsRecord xdcsRecord = XdcsRecord.createXdcsRecord(list);
            xdcsService.saveRecord(xdcsRecord);
        }
    }
}
