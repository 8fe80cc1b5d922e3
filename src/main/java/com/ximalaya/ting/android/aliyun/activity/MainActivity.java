/*
 * Main screen of the app. It hosts a tab fragment, a stack fragment for secondary pages, a lazily
 * created player fragment and a bottom play bar, and builds them only after the user has agreed to
 * the privacy dialog once. Intents either ask the app to exit or carry type and id query
 * parameters; these are stored as pending values and opened once the stack fragment is added. The
 * activity listens to the player so the play bar appears when a sound starts or switches. Back
 * closes the player, then pops the stack, then asks whether to exit or hide, and an exit flagged
 * by exitApp releases the SDK and event reporter in onDestroy.
 */
package com.ximalaya.ting.android.aliyun.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.aliyun.HuaweiHmsHelper;
import com.ximalaya.ting.android.aliyun.account.PermissionHelper;
import com.ximalaya.ting.android.aliyun.fragment.ListenerBaseFragment;
import com.ximalaya.ting.android.aliyun.fragment.MainTabFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.dialog2.PrivacyPolicyDialog;
import com.ximalaya.ting.android.aliyun.ad.PlayBarFragment;
import com.ximalaya.ting.android.aliyun.ad.PlayerFragment;
import com.ximalaya.ting.android.aliyun.settings.SettingFragment;
import com.ximalaya.ting.android.aliyun.helper.DeepLinkHandler;
import com.ximalaya.ting.android.aliyun.helper.EventReporter;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.helper.StoragePermissionHelper;
import com.ximalaya.ting.android.aliyun.view.MessageDialog;
import com.ximalaya.ting.android.framework.fragment.FragmentStack;
import com.ximalaya.ting.android.framework.util2.FragmentUtil;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers itself as a player status listener in initMainUi and removes itself in onDestroy.
 */
public class MainActivity extends BaseFragmentActivity2 implements IXmPlayerStatusListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * 主界面Fragment
     */
    private MainTabFragment mainFragment;

    /**
     * 二级界面Fragment
     */
    private ListenerBaseFragment fullFragment;

    /**
     * 播放界面Fragment
     */
    private PlayerFragment playFragment;

    /**
     * 播放条Fragment
     */
    private PlayBarFragment playBarFragment;

    private View playBarView;

    private XmPlayerManager playerManager;
    private SharedPreferencesUtil preferences;

    /**
     * 播放条开关
     */
    private boolean playBarEnabled = true;

    public static boolean sActive = true;

    /**
     * One-shot listener used to open a pending link once the stack fragment reports an update; it
     * removes itself after running.
     */
    private ListenerBaseFragment.Listener fullFragmentCallback;
    /**
     * -1 in either pendingType or pendingId means nothing is pending; handlePendingIntent ignores
     * negative values and resets both to -1 after acting.
     */
    private int pendingType = -1;
    private long pendingId = -1;

    /**
     * Set only by exitApp; onDestroy releases the SDK and event reporter only when this is true,
     * so a plain destroy keeps them alive.
     */
    public boolean exiting = false;
    private MessageDialog exitDialog;
    private StoragePermissionHelper.PermissionCallback storagePermissionCallback;

    /**
     * Because super is not called, neither view nor fragment state is written into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Calling super first lets the base class pass the result to its PermissionHelper listener
        // before the storage callback runs.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 belongs to the storage permission callback, which fires once and is then
        // cleared. An empty grantResults means the request was cancelled and counts as denied.
        if (requestCode == 1 && storagePermissionCallback != null) {
            boolean granted = grantResults.length > 0;
            for (int g : grantResults) {
                if (g == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                storagePermissionCallback.onGranted();
            } else {
                storagePermissionCallback.onDenied();
            }

            storagePermissionCallback = null;
        }
    }

    /**
     * Replaces any earlier callback; the new one fires on the next result with request code 1.
     */
    public void setPermissionCallback(StoragePermissionHelper.PermissionCallback permissionCallback) {
        this.storagePermissionCallback = permissionCallback;
    }


    /**
     * On any mount change, storage paths are queried again and the settings list, if one exists,
     * is redrawn. When only one path remains, the saved storage choice is reset to row 0, so it
     * cannot point at a card that has gone.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 查询外置存储卡
            StorageUtil.queryStoragePaths(context);
            if (SettingFragment.storageAdapter!=null){
                SettingFragment.storageAdapter.notifyDataSetChanged();
            }
            if (StorageUtil.getStoragePaths().size()==1){
                preferences.saveInt("store_position_setting",0);
            }
        }
    };

    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry file: URIs, and a filter without a data scheme would not match
        // intents that have data.
        filter.addDataScheme("file");
        // Registered in onCreate before the privacy check, so the unconditional unregister in
        // onDestroy always has a matching registration.
        registerReceiver(mediaReceiver, filter);
    }

    private void unregisterMediaReceiver() {
        unregisterReceiver(mediaReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Storage paths, preferences and the receiver are set up before super.onCreate, so they
        // are ready before anything the superclass starts.
        StorageUtil.queryStoragePaths(MainActivity.this);
        preferences = SharedPreferencesUtil.getInstance(this);
        registerMediaReceiver();
        super.onCreate(savedInstanceState);

        //如果未同意，则显示同意dialog
        if(!SharedPreferencesUtil.getInstance(this).getBoolean("has_show_privacy")){
            showPrivacyDialog();
        }else{
            initMainUi();
        }
    }

    /**
     * Runs once per activity, either straight from onCreate or from the privacy dialog's agree
     * callback.
     */
    private void initMainUi() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 设置状态栏背景色
        setupStatusBar();

        playerManager = XmPlayerManager.getInstance(MainActivity.this);
        playerManager.addPlayerStatusListener(this);
        // Reached only once the privacy dialog was agreed to: network use is authorized from now on.
        preferences.saveBoolean("is_agree_netework_authority", true);

        playBarView = findViewById(R.id.fragment_playbar);

        initFragments();
        // 清除窗口背景
        getWindow().setBackgroundDrawable(null);
        // The intent's data may be null; it is handed to DeepLinkHandler as is.
        handleDeepLink(getIntent());

    }

    private void showPrivacyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.setAgreeListener(new PrivacyPolicyDialog.AgreeListener() {
            @Override
            public void onAgree() {
                SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(MainActivity.this);
                util.saveBoolean("has_show_privacy", true);
                // Builds the main UI only after the flag is saved, so the next launch skips the
                // dialog.
                initMainUi();
            }
        });
        dialog.show(this.getSupportFragmentManager(), "PrivacyPolicyDialogFragment");
    }

    private void handleDeepLink(Intent intent) {
        if(intent != null){
            Uri data = intent.getData();
            // A new handler is created for each intent.
            DeepLinkHandler handler = new DeepLinkHandler();
            handler.handleUri(this, data);
        }
    }

    /**
     * On Lollipop and later the layout extends under a transparent status bar whose background the
     * window draws. On KitKat the status bar is only made translucent, and older versions are left
     * unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupStatusBar() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    private void requestPermissions(PermissionHelper.Callback2 callback) {
        // LinkedHashMap keeps the two permissions in insertion order. Each permission is paired
        // with a string resource id, and READ_PHONE_STATE is given null.
        PermissionHelper.requestPermissions(this, this, new LinkedHashMap<String, Integer>(){
            {
                put(Manifest.permission.READ_PHONE_STATE, null);
                put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.deny_perm_sdcard);
            }
        }, callback);
    }

    /**
     * 初始化主界面和播放条Fragment
     */
    private void initFragments() {
        // The SDK is initialised here only when the application context really is an
        // ALiYunApplication.
        if(ALiYunApplication.getAppContext() instanceof ALiYunApplication){
            ((ALiYunApplication)ALiYunApplication.getAppContext()).initSdk();
        }

        mainFragment = new MainTabFragment();
        replaceFragment(R.id.fragment_main, mainFragment);

        fullFragment = new ListenerBaseFragment();
        replaceFragment(R.id.fragment_full, fullFragment);

        playBarFragment = new PlayBarFragment();
        replaceFragment(R.id.fragment_playbar, playBarFragment);

        // Shows the bar only if the player already has a current sound.
        showPlayBar();
        // The stack fragment was only just replaced in, so it is usually not yet added and
        // handleIntent takes the listener path.
        handleIntent(getIntent());

        // 授权SDCard
        requestPermissions(new PermissionHelper.Callback2() {
            @Override
            public void onGranted() {
                EventReporter.getInstance(getApplicationContext()).uploadCachedEvents();
            }

            @Override
            public void onDenied(Map<String, Integer> rejectedPermissions) {
                // A denied storage permission alone shows nothing here; only a denied
                // READ_PHONE_STATE counts.
                if (rejectedPermissions.containsKey(Manifest.permission.READ_PHONE_STATE)) {
                    SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(MainActivity.this);
                    int showTimes = util.getInt("show_need_read_phone_state_permission_times", 0);
                    // The counter is stored in preferences, so the message appears on at most two
                    // launches: 0 becomes 1, 1 becomes 2, and at 2 nothing more is shown.
                    if (showTimes < 2) {
                        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance(MainActivity.this);
                        instance.saveInt("show_need_read_phone_state_permission_times", showTimes + 1);
                        PermissionHelper.showPermissionMessage(MainActivity.this, R.string.deny_perm_read_phone_state);
                    }
                }
            }
        });

        HuaweiHmsHelper.connect(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * An "exit_app" extra wins over everything else. Otherwise a data URI needs numeric type and
     * id query parameters; a missing or non-numeric one throws, and the method returns without
     * opening anything.
     */
    public void handleIntent(Intent intent) {
        if (intent != null) {
            boolean exitApp = intent.getBooleanExtra("exit_app", false);
            if (exitApp) {
                //关闭整个app
                exitApp();
                return;
            }

            Uri data = intent.getData();
            if (data != null) {
                try {
                    pendingType = Integer.parseInt(data.getQueryParameter("type"));
                    pendingId = Long.parseLong(data.getQueryParameter("id"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // If the stack fragment is null, as before the privacy agreement, the values stay
                // pending with nothing scheduled to open them.
                if(fullFragment != null && fullFragment.isAdded()) {
                    handlePendingIntent();
                }else if(fullFragment != null) {
                    fullFragmentCallback = new ListenerBaseFragment.Listener() {
                        @Override
                        public void onUpdate() {
                            handlePendingIntent();
                            // Unregisters after the first update, so the link is opened once.
                            fullFragment.removeListener(fullFragmentCallback);
                            fullFragmentCallback = null;
                        }
                    };
                    fullFragment.addListener(fullFragmentCallback);
                }
            }
        }
    }

    @Override
    public void onResumed() {
        super.onResumed();
        //友盟统计
        if(preferences.getBoolean("is_agree_netework_authority", false)){
            MobclickAgent.onResume(this);
            EventReporter.getInstance(getApplicationContext()).reportStartUp();
        }

        FragmentUtil.dispatchVisibility(mainFragment, false);
        if(playBarFragment != null) {
            playBarFragment.onResume();
        }
    }

    /**
     * Type 0 opens album detail and type 1 plays a track; any other type is dropped but still
     * resets the pending values. For example, type=1 and id=42 plays track 42, and both fields go
     * back to -1.
     */
    private synchronized void handlePendingIntent() {
        if(fullFragment == null || !fullFragment.isAdded()) {
            return;
        }

        if (pendingId < 0 || pendingType < 0) {
            return;
        }

        if (pendingType == 0) {
            showFragment(AlbumDetailFragment.newInstance(pendingId));
        } else if (pendingType == 1) {
            PlaybackHelper.playTrackById(this, pendingId);
        }

        pendingType = -1;
        pendingId = -1;
    }

    @Override
    public void onPaused() {
        super.onPaused();
        //统计时长,友盟统计
        if(preferences.getBoolean("is_agree_netework_authority", false)){
            MobclickAgent.onPause(this);
        }

        FragmentUtil.dispatchVisibility(mainFragment, true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.act_main;
    }

    /**
     * Order of handling: a visible player is closed first, then the stack is popped, and only when
     * both fail does the exit dialog appear.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        if (playFragment != null  && playFragment.isVisible()) {
            // 播放界面
            closePlayFragment();
        } else if (fullFragment != null && fullFragment.popChildFragment()) {
            // 二级界面
        } else {
            // 确认退出
            String msg = getResources().getString(R.string.exit_message);

            // Kept in a field so exitApp and onDestroy can dismiss it.
            exitDialog = new MessageDialog(this);
            exitDialog.setMessage(msg)
                    .setOkListener(CallbackWrapper.wrap(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            exitApp();
                        }
                    }))
                    .setNeutralButton(R.string.go_hide, CallbackWrapper.wrap(new MessageDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick() {
                            // Moves the task to the background without finishing, so exiting stays
                            // false and the SDK is not released.
                            moveTaskToBack(true);
                        }
                    }))
                    .show();
        }
    }

    /**
     * Marks the exit as deliberate before finishing, which makes onDestroy release the SDK and
     * reporter.
     */
    public void exitApp() {
        exiting = true;
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity's window goes away.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        unregisterMediaReceiver();
        if (playerManager != null) {
            playerManager.removePlayerStatusListener(this);
        }
        super.onDestroy();

        // Release runs after super.onDestroy, and only for an exit started by exitApp.
        if(exiting) {
            ((ALiYunApplication) getApplication()).releaseSdk();
            EventReporter.getInstance(getApplicationContext()).release();
        }
    }

    @Override
    public void attachFragment(Fragment fragment) {
        if(fullFragment != null) {
            fullFragment.dispatchHiddenChanged(fragment, false);
        }
    }

    // 播放器界面动画
    public void showPlayFragment() {
        // Created once and reused. A finishing or destroyed activity skips adding it; isDestroyed
        // exists only from API 17. An already added player is shown instead, and the top page of
        // the stack is paused while the player covers it.
        if (playFragment == null) {
            playFragment = new PlayerFragment();
        }

        if (!playFragment.isAdded()) {
            if(isFinishing() ||
               (Build.VERSION.SDK_INT >= 17 && isDestroyed())){
                return;
            }
            addFragmentAnimated(R.id.fragment_play, playFragment, R.anim.player_push_up_in,
                    R.anim.player_push_down_out);
        } else {
            showFragment(playFragment, R.anim.player_push_up_in, R.anim.player_push_down_out);
        }
        if (fullFragment.getTopFragment() != null) {
            fullFragment.getTopFragment().onPause();
        }
        Logger.e("BaseFragment", "start play fragment");
    }

    public void closePlayFragment() {
        if (playFragment == null || !playFragment.isAdded()) return;
        // The player's own child pages are popped first; the player itself is hidden only when it
        // has none left.
        if (!playFragment.popChildFragment()) {
            removePlayFragment(false);
        }
    }

    /**
     * When a new page is about to be pushed (isStartingFragment true), the current top page is not
     * resumed, because it is being covered.
     */
    public void removePlayFragment(boolean isStartingFragment) {
        hideFragment(playFragment, R.anim.player_push_up_in, R.anim.player_push_down_out);
        if (!isStartingFragment && fullFragment.getTopFragment() != null) {
            fullFragment.getTopFragment().onResume();
        }
    }

    /**
     * Returns null when the stack fragment is not added. Otherwise the player is hidden and the
     * stack creates the page from the class and arguments.
     */
    public Fragment startFragment(Class<?> classz, Bundle args) {
        if(fullFragment == null || !fullFragment.isAdded()) {
            return null;
        }

        removePlayFragment(true);
        return fullFragment.createFragment(classz, args);
    }

    /**
     * Does nothing until the stack fragment is added; the player is hidden before the page is
     * pushed with the given animations.
     */
    public void showFragment2(Fragment fragment, int enterAnim, int exitAnim) {
        if(fullFragment == null || !fullFragment.isAdded()) {
            return;
        }

        removePlayFragment(true);
        fullFragment.pushFragment(fragment, enterAnim, exitAnim);
    }

    public void showFragment(Fragment fragment) {
        // 0 for both animations means the page is pushed without a custom animation.
        showFragment2(fragment, 0, 0);
    }

    public FragmentStack getFullFragment() {
        return fullFragment;
    }

    // 隐藏/显示底部播放条
    public void hidePlayBar() {
        if (playBarView != null) {
            if (playerManager.getCurrSound() == null || !isPlayBarEnabled()) {
                playBarView.setVisibility(View.GONE);
                ObjectAnimator.ofFloat(playBarView, "y", playBarView.getHeight()).start();
            }
        }
    }

    public void hidePlayBarImmediately() {
        playBarView.setVisibility(View.GONE);
    }

    public void showPlayBar() {
        // Shows the bar only when it is enabled, not already visible and the player has a current
        // sound, and moves it back to y 0.
        if (isPlayBarEnabled() && playBarView != null && playBarView.getVisibility() != View.VISIBLE) {
            if (playerManager.getCurrSound() != null) {
                playBarView.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(playBarView, "y", 0f).start();
            }
        }
    }

    @Override
    public void onPlayStart() {
        showPlayBar();
    }

    @Override
    public void onPlayPause() {
        // Nothing to do
    }

    @Override
    public void onPlayStop() {
        // Nothing to do
    }

    @Override
    public void onSoundPlayComplete() {
        // Nothing to do
    }

    @Override
    public void onSoundPrepared() {
        // Nothing to do
    }

    @Override
    public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
        // Hide acts only when there is no sound or the bar is disabled; show then brings the bar
        // back if a sound exists and the bar is enabled.
        hidePlayBar();
        showPlayBar();
    }

    @Override
    public void onBufferingStart() {
        // Nothing to do
    }

    @Override
    public void onBufferingStop() {
        // Nothing to do
    }

    @Override
    public void onBufferProgress(int i) {
        // Nothing to do
    }

    @Override
    public void onPlayProgress(int i, int i1) {
        // Nothing to do
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Returns false for every player error.
        return false;
    }

    public boolean isPlayBarEnabled() {
        return playBarEnabled;
    }

    public void setPlayBarEnabled(boolean playBarEnabled) {
        this.playBarEnabled = playBarEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = false;
        try{
            // Any exception thrown while dispatching is swallowed, and the event is then reported
            // as not consumed.
            consume = super.dispatchTouchEvent(ev);
        }catch(Exception e)
        {

        }
        return consume;
    }
}
