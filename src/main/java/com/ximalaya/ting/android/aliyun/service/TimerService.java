package com.ximalaya.ting.android.aliyun.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

/**
 * Sleep timer. Started with the extra "timer" it pauses the player after the minutes of the
 * choice saved as "time_switch_setting" (an index into R.array.time_switch_list, whose minutes are
 * R.array.time_switch_minutes; 0 is off). Started again, the new choice replaces the old one;
 * "timer_stop" cancels it.
 */
public class TimerService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable pauseTask = new Runnable() {
        @Override
        public void run() {
            XmPlayerManager.getInstance(getApplicationContext()).pause();
            // The timer has run out, so the saved choice goes back to off.
            SharedPreferencesUtil.getInstance(getApplicationContext()).saveInt("time_switch_setting", 0);
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(pauseTask);
        if (intent == null || intent.hasExtra("timer_stop") || !intent.hasExtra("timer")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        int position = SharedPreferencesUtil.getInstance(getApplicationContext()).getInt("time_switch_setting", 0);
        int[] minutes = getResources().getIntArray(R.array.time_switch_minutes);
        if (position <= 0 || position >= minutes.length || minutes[position] <= 0) {
            stopSelf();
            return START_NOT_STICKY;
        }
        handler.postDelayed(pauseTask, minutes[position] * 60 * 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pauseTask);
        super.onDestroy();
    }
}
