/*
 * Exercises the settings screen in two tests, each starting from openSettings, which launches the
 * app, grants storage permissions and opens settings. The first test checks three things. The
 * Wi-Fi-only switch is saved in SharedPreferences and is still off after leaving and reopening
 * settings. The timer entry opens its dialog. The storage page clears a non-empty cache down to
 * 0B. The second test chooses a storage position, opens the privacy policy page, and reveals a
 * hidden exception-orders entry with seven taps on the root view.
 */
package com.ximalaya.ting.android.aliyun.settings;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.texts;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ximalaya.ting.android.aliyun.AppTestRunner;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    private static MainActivity openSettings() {
        MainActivity activity = AppTestSupport.launchAgreed();
        // The permissions are granted before settings open, and the storage test later asserts
        // that the SD-card warning toast never showed.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap("setting");
        // The 定时关闭 entry appearing marks the settings list as loaded.
        assertTrue(waitFor(() -> find("定时关闭") != null, 15000));
        return activity;
    }

    /** The size that the storage page's 缓存 row shows. */
    private static String cacheSize() {
        // The cache row is the third child of contain_list. getChildAt counts laid-out rows, so
        // this relies on that row being on screen.
        View row = ((ListView) find("contain_list")).getChildAt(2);
        return ((TextView) row.findViewById(R.id.txt_spaceSize)).getText().toString();
    }

    @Test
    public void wifiOnlySwitchIsKeptAndTimerAndStorageEntriesOpen() {
        MainActivity activity = openSettings();
        ToggleButton wifiOnly = (ToggleButton) find("turn_on_wifi_switch");
        // The switch starts checked, and one tap turns it off. The stored value is read with true
        // as its default, so a value that was never written would fail the check.
        assertTrue(wifiOnly.isChecked());
        tap("turn_on_wifi_switch");
        assertFalse(SharedPreferencesUtil.getInstance(activity).getBoolean("is_enable_network_only_wifi", true));

        tap("定时关闭");
        assertTrue(texts().contains("在线音频定时开关"));
        // The timer dialog is dismissed straight through the shadow rather than with one of its
        // buttons.
        ShadowDialog.getLatestDialog().dismiss();
        idle(300);

        tap("下载及缓存管理");
        assertTrue(waitFor(() -> find("总占用空间") != null && find("已下载文件") != null, 15000));
        // The cache must first show a nonzero size, otherwise the later 0B check could pass
        // without anything being cleared.
        assertTrue(waitFor(() -> !cacheSize().equals("0B"), 15000));
        tap("缓存");
        assertTrue(texts().contains("确定要清除缓存？"));
        // Here 清空 is the confirm button of the clear-cache dialog. The test then waits for the
        // dialog to close and the size row to read 0B.
        tap("清空");
        assertTrue(waitFor(() -> find("确定要清除缓存？") == null, 15000));
        assertTrue(waitFor(() -> cacheSize().equals("0B"), 15000));
        assertFalse(ShadowToast.showedToast("请检查SD卡是否正常"));
        activity.onBackPressed();
        idle(300);

        // The first back leaves the storage page and this second one leaves settings. Reopening
        // settings must show the switch still off, taken from the saved value.
        activity.onBackPressed();
        idle(300);
        tap("setting");
        assertFalse(((ToggleButton) find("turn_on_wifi_switch")).isChecked());
    }

    @Test
    public void storePositionPrivacyPageAndExceptionOrdersAfterSevenTaps() {
        MainActivity activity = openSettings();
        tap("存储位置");
        assertTrue(texts().contains("存储位置"));
        // Picks the first storage option, stored as 0 under store_position_setting. The default of
        // -1 shows that the key was actually written.
        AppTestSupport.click(((ListView) find("contain_list")).getChildAt(0));
        idle(300);
        assertEquals(0, SharedPreferencesUtil.getInstance(activity).getInt("store_position_setting", -1));

        tap("隐私政策");
        assertTrue(AppTestSupport.top() instanceof WebActivityNew);
        Intent started = AppTestSupport.top().getIntent();
        // The privacy page opens as a WebActivityNew whose address arrives in the ExtraUrl extra.
        assertTrue(started.getStringExtra("ExtraUrl").contains("privacy_policy"));
        AppTestSupport.top().finish();
        idle(300);

        assertNull(find("异常订单"));
        // The exception-orders entry stays hidden until rl_root has been clicked seven times. Its
        // page then lists lines starting with "uid: ".
        for (int i = 0; i < 7; i++) {
            find("rl_root").performClick();
        }
        idle(300);
        tap("异常订单");
        assertTrue(waitFor(() -> texts().stream().anyMatch(t -> t.startsWith("uid: ")), 15000));
    }
}
