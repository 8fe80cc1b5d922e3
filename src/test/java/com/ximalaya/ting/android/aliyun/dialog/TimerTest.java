/*
 * Checks the sleep timer against Robolectric's main-looper clock. The test puts the device on
 * Wi-Fi, plays a two-hour track from the album page, and then drives the player's timer dialog.
 * choose taps a row, picks the TimerService intent the app started out of the queue, and delivers
 * it to one service instance built on first use. The service field is that shared state, so both
 * choices reach the same service. First it sets 10 minutes and turns the timer off; 11 minutes
 * later the track still plays. Then it sets 10 minutes again and expects playback to continue
 * after 9 minutes and pause at 10.
 */
package com.ximalaya.ting.android.aliyun.dialog;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.ad.PlayerFragment;
import com.ximalaya.ting.android.aliyun.service.TimerService;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * Sleep timer: a choice in the player's timer dialog pauses playback once its minutes have
 * passed on Robolectric's clock; "off" cancels a running timer.
 */
@RunWith(AppTestRunner.class)
public class TimerTest {
    /**
     * Null until the first choose call. After that it is reused, so later intents go to the same
     * created service.
     */
    private ServiceController<TimerService> service;

    /** The phone is on Wi-Fi, so playing asks no traffic question. */
    private static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network through the shadow ConnectivityManager.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Plays an album's first track (two hours long here) from its page; the player opens. */
    private static XmPlayerManager playLongTrack(MainActivity activity) {
        // Every media source reports 2 × 3600 × 1000 = 7,200,000 ms, so the track cannot end
        // during the 21 simulated minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2 * 3600 * 1000, 0));
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("itingbp://ximalaya/open/album?id=1001"), activity, MainActivity.class));
        assertTrue(waitFor(() -> find("雾港疑案 第1集") != null, 15000));
        tap("雾港疑案 第1集");
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        assertTrue(waitFor(player::isPlaying, 15000));
        return player;
    }

    /** Taps the player's timer button and the dialog's row; the service gets what the app started. */
    private void choose(MainActivity activity, String choice) {
        PlayerFragment screen = (PlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_play);
        AppTestSupport.click(screen.getView().findViewById(R.id.btn_timer));
        // Lets the dialog open before its row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tap(choice);
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains started-service intents and skips any without a component or aimed at another
        // class; the loop ends on the first TimerService intent, or on null once the queue is
        // empty.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !TimerService.class.getName().equals(started.getComponent().getClassName())));
        assertNotNull(started);
        if (service == null) {
            // Robolectric does not run started services itself, so the test creates the service
            // once here.
            service = Robolectric.buildService(TimerService.class, started).create();
        }
        // Delivers the intent with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
    }

    private static void passMinutes(int minutes) {
        // Advancing the looper clock runs every task scheduled within those minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void aTimerChoicePausesPlaybackWhenItsTimeIsUpAndOffCancelsIt() {
        MainActivity activity = AppTestSupport.launchAgreed();
        onWifi();
        XmPlayerManager player = playLongTrack(activity);
        choose(activity, "10分钟后");
        // Turning the timer off right after setting it means the 11 minutes below must not pause
        // playback.
        choose(activity, "不开启");
        passMinutes(11);
        assertTrue(player.isPlaying());

        choose(activity, "10分钟后");
        // The new 10-minute timer counts from here: 9 minutes later it is still playing, and one
        // more minute pauses it.
        passMinutes(9);
        assertTrue(player.isPlaying());
        passMinutes(1);
        assertFalse(player.isPlaying());
    }
}
