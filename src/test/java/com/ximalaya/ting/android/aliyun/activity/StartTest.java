/*
 * Drives the app through Robolectric and checks its start-up behaviour: the privacy consent screen
 * and what disagreeing does, the main tabs and exit dialog after agreeing, pausing on a switch to
 * mobile data, and event upload to the test collector. Each test starts from AppTestSupport's
 * launch or launchAgreed and then works through helpers that read and tap on-screen text. Network
 * state is faked through the ConnectivityManager shadow before the app reacts to it, and the
 * collector's refusing flag is shared state that a test must reset when it finishes.
 */
package com.ximalaya.ting.android.aliyun.activity;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.back;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.collector;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.ad.PlayBarFragment;
import com.ximalaya.ting.android.aliyun.model.collect.EventData;
import com.ximalaya.ting.android.aliyun.helper.EventReporter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start: privacy consent on a first start, the main tabs after agreeing, the exit dialog,
 * the Wi-Fi-only rule on a network change, and the app's own events reaching the collector.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Being unchecked, it can pass out of the click handler and out of tap to the test's catch
     * block, and no real exception type uses its class.
     */
    private static final class ExitCalled extends SecurityException {
        ExitCalled() {
            super("System.exit");
        }
    }

    /**
     * Replaces the active network the app sees, for example TYPE_MOBILE with NETWORK_TYPE_LTE; it
     * affects only later reads or a later connectivity broadcast.
     */
    private static void network(int type, int subtype) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstStartAsksConsentAndDisagreeEndsTheApp() {
        AppTestSupport.launch();
        assertTrue(texts().toString(), texts().contains("同意") && texts().contains("不同意"));
        assertTrue(texts().stream().anyMatch(t -> t.contains("《隐私政策》")));

        // The previous manager is kept so the finally block can restore it even when the assertion
        // in the catch block fails.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both checkPermission overrides allow everything, so setSecurityManager and normal
            // test work keep running; only checkExit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing stops System.exit from ending the JVM that runs the test.
                throw new ExitCalled();
            }
        });
        try {
            tap("host_tv_disagree");
            // Reached only if tapping disagree never calls System.exit.
            fail("the app goes on after disagreeing");
        } catch (ExitCalled expected) {
            // The exception is caught when exit is called, so the process kill asserted here must
            // have happened before that call.
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.setSecurityManager(previous);
        }
        // Disagreeing must not record that the privacy screen was shown, so the next start asks
        // again.
        assertFalse(SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getBoolean("has_show_privacy"));
    }

    @Test
    public void agreeShowsTheTabsAndBackAsksBeforeExiting() {
        MainActivity activity = AppTestSupport.launchAgreed();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(activity);
        assertTrue(prefs.getBoolean("has_show_privacy"));
        assertTrue(prefs.getBoolean("is_agree_netework_authority", false));
        assertTrue(texts().toString(), texts().contains("发现") && texts().contains("我的"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_playbar) instanceof PlayBarFragment);
        // the SDK is set up against the content server
        List<String> names = new ArrayList<>();
        // onError also adds an entry, so the wait below ends on a failure too, and the contains
        // check then fails with the error code in its message.
        CommonRequest.getCategories(new HashMap<>(), new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList list) {
                for (Category category : list.getCategories()) {
                    names.add(category.getCategoryName());
                }
            }

            @Override
            public void onError(int code, String message) {
                names.add("error " + code);
            }
        });
        assertTrue(waitFor(() -> !names.isEmpty(), 15000));
        assertTrue(names.toString(), names.contains("有声书"));

        // The first back press opens the exit dialog; cancelling must leave the activity running.
        back();
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList(
                activity.getString(R.string.exit_message), "确定", "取消", activity.getString(R.string.go_hide))));
        tap("取消");
        assertFalse(activity.isFinishing());
        // A second back press opens the dialog again so the confirm path can be tested.
        back();
        tap("确定");
        // Either state is accepted because finishing may already have run through to destroy by
        // the time this is checked.
        assertTrue(activity.isFinishing() || activity.isDestroyed());
    }

    @Test
    public void wifiOnlyPausesOnMobileDataUntilTheWarningIsAccepted() {
        // Wi-Fi is set before launch, so the deep-linked track plays without a traffic warning.
        network(ConnectivityManager.TYPE_WIFI, 0);
        MainActivity activity = AppTestSupport.launchAgreed();
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("itingbp://ximalaya/open/track?id=100001"),
                activity, MainActivity.class));
        assertTrue(waitFor(player::isPlaying, 15000));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // The app only notices the new network through this broadcast; setting the shadow alone
        // changes nothing.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> find("继续播放") != null, 15000));
        assertFalse(player.isPlaying());
        // Idling and checking again proves the pause holds until the warning is accepted and does
        // not end by itself.
        idle(500);
        assertFalse(player.isPlaying());

        tap("继续播放");
        assertTrue(waitFor(player::isPlaying, 15000));
    }

    @Test
    public void savedEventsReachTheCollectorAndLeaveTheStore() {
        MainActivity activity = AppTestSupport.launchAgreed();
        EventReporter reporter = EventReporter.getInstance(activity);
        // While refusing, the collector rejects uploads and counts them, which lets the test see
        // that a failed upload keeps the events.
        collector().setRefusing(true);
        try {
            // Opening the 我的 tab records the page event that the last assertion looks for.
            tap("我的");
            reporter.uploadCachedEvents();
            assertTrue(waitFor(() -> collector().refusedUploads() > 0, 15000));
            idle(300);
            // A refused upload must leave the saved events in the local store for a later retry.
            assertFalse(DataSupport.findAll(EventData.class, true).isEmpty());
        } finally {
            // Reset in finally so that a failed assertion does not leave the shared collector
            // refusing for the rest of the test or for other tests.
            collector().setRefusing(false);
        }

        reporter.uploadCachedEvents();
        assertTrue(waitFor(() -> DataSupport.findAll(EventData.class, true).isEmpty(), 15000));
        // Event type 2101 with Page "Personal" is the event from the earlier tap, so it must have
        // reached the collector once uploads were accepted.
        assertTrue(collector().appEvents().stream().anyMatch(event -> "2101".equals(event.get("event_type").getAsString())
                && "Personal".equals(event.getAsJsonObject("params").get("Page").getAsString())));
    }
}
