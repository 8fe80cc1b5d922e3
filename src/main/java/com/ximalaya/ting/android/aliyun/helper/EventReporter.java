package com.ximalaya.ting.android.aliyun.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.ximalaya.ting.android.aliyun.model.collect.AliTingDataSupport;
import com.ximalaya.ting.android.aliyun.model.collect.EventArgs;
import com.ximalaya.ting.android.aliyun.model.collect.EventData;
import com.ximalaya.ting.android.aliyun.model.collect.Params;
import com.ximalaya.ting.android.aliyun.model.collect.UserData;
import com.ximalaya.ting.android.framework.util2.AppInfoUtil;
import com.ximalaya.ting.android.opensdk.util.IDbDataCallBack;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores the app's page and click events and uploads the stored ones to the event collector. Rows
 * leave the store only once the collector has accepted them.
 */
public class EventReporter {
    private static final String TAG = EventReporter.class.getSimpleName();
    private static final String UPLOAD_URL = "http://collector.example/collector/uxip/v1";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static EventReporter instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private Call uploading;
    private boolean startUpReported;

    public static synchronized EventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new EventReporter(context.getApplicationContext());
        }
        return instance;
    }

    private EventReporter(Context context) {
        this.context = context;
    }

    /**
     * Stores one event.
     *
     * @param eventType one of the EventData ids, e.g. EventData.CLICK_EVENT_ID
     * @param logType   the event's log type
     * @param page      the page it happened on
     * @param item      what on the page (arg1)
     * @param stayTime  seconds stayed on the page
     */
    public void saveEvent(Activity activity, String eventName, String eventType, int argsId, String argsName,
                          String argsFrom, int logType, String page, String item, double stayTime) {
        Params params = new Params();
        params.setAppName(context.getPackageName());
        params.setAppVersion(AppInfoUtil.getVersionName(context));
        params.setBrand(Build.BRAND);
        params.setDevice(Build.MODEL);
        params.setOs("android");
        params.setOsVersion(Build.VERSION.RELEASE);
        DisplayMetrics metrics = (activity != null ? activity : context).getResources().getDisplayMetrics();
        params.setResolution(metrics.widthPixels + "*" + metrics.heightPixels);
        params.setNetWork(NetworkType.getNetWorkType(context).getName());
        params.setLogType(String.valueOf(logType));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        params.setLocalTime(time);
        params.setPage(page);
        params.setArg1(item);
        params.setPageStayTime(stayTime);
        try {
            params.setEventId(Integer.parseInt(eventType));
        } catch (NumberFormatException e) {
            Logger.e(TAG, "event type is not a number: " + eventType);
        }
        EventData event = new EventData(new EventArgs(argsId, argsName, argsFrom), eventName, eventType, params, time);
        if (!event.save()) {
            Logger.e(TAG, "event not stored: " + eventName);
        }
    }

    /**
     * Stores a start-up event (once a process) and uploads what is stored.
     */
    public void reportStartUp() {
        if (!startUpReported) {
            startUpReported = true;
            saveEvent(null, "start_up", EventData.SELF_DEFINE, 0, "", "", 0, "Start", "Null", 0.0);
        }
        uploadCachedEvents();
    }

    /**
     * Posts the stored events as one UserData JSON and deletes them once the collector accepts it.
     * One upload runs at a time.
     */
    public void uploadCachedEvents() {
        if (uploading != null) {
            return;
        }
        AliTingDataSupport.findAll(new IDbDataCallBack<List<EventData>>() {
            @Override
            public void onResult(List<EventData> events) {
                if (events != null && !events.isEmpty() && uploading == null) {
                    upload(events);
                }
            }
        }, EventData.class);
    }

    private void upload(final List<EventData> events) {
        if (client == null) {
            client = new OkHttpClient();
        }
        Request request = new Request.Builder()
                .url(uploadUrl())
                .post(RequestBody.create(JSON, gson.toJson(new UserData(events))))
                .build();
        final Call call = client.newCall(request);
        uploading = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Logger.e(TAG, "event upload failed: " + e);
                finished(call);
            }

            @Override
            public void onResponse(Call c, Response response) {
                boolean accepted = response.isSuccessful();
                response.close();
                // Only the rows sent leave the store: events saved meanwhile wait for the next upload.
                if (accepted) {
                    for (EventData event : events) {
                        event.delete();
                    }
                }
                finished(call);
            }
        });
    }

    private void finished(final Call call) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploading == call) {
                    uploading = null;
                }
            }
        });
    }

    /**
     * The xmlog.base_url setting (e.g. http://127.0.0.1:8080) replaces the scheme and host of the
     * collector URL; the path stays.
     */
    private static String uploadUrl() {
        String baseUrl = System.getProperty("xmlog.base_url");
        if (baseUrl == null || baseUrl.length() == 0) {
            return UPLOAD_URL;
        }
        return baseUrl + UPLOAD_URL.substring(UPLOAD_URL.indexOf('/', "http://".length()));
    }

    public void release() {
        if (uploading != null) {
            uploading.cancel();
            uploading = null;
        }
        synchronized (EventReporter.class) {
            instance = null;
        }
    }
}
