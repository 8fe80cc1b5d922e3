/*
 * Builds the settings screen: a list of setting rows whose right-hand text comes from shared
 * preferences and a background cache-size count, plus toggles for Wi-Fi-only networking and the
 * start tab, and a logout link. initView wires every view and listener once per view creation, and
 * each row click is dispatched by position to a dialog, a child fragment or a web page. Dialogs
 * and resume refresh the adapter, because getView re-reads preferences on every bind. A hidden row
 * is appended after seven quick taps on the page, and a static flag keeps it unlocked for the life
 * of the process.
 */
package com.ximalaya.ting.android.aliyun.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ximalaya.ting.android.aliyun.account.AccountManager;
import com.ximalaya.ting.android.aliyun.activity.WebActivityNew;
import com.ximalaya.ting.android.aliyun.adapter3.StorageAdapter;
import com.ximalaya.ting.android.aliyun.dialog.TimerDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.Locale;

public class SettingFragment extends BaseFragment {

    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Set in initView and read by the listeners and by every adapter bind, so it must exist before
     * the list draws.
     */
    private SharedPreferencesUtil prefs;
    /**
     * Row labels in display order, and the adapter's count; addExceptionOrderItem replaces the
     * array with a copy one item longer.
     */
    public String[] settingNames;
    /**
     * Labels for the stored time switch index shown on row 0; the stored value is used directly as
     * an index into this array.
     */
    public String[] timeSwitchNames;

    private ListView settingList;

    private SettingAdapter adapter;

    /**
     * Static, so it outlives this fragment instance until onDestroy clears it; it is set each time
     * the store position dialog opens.
     */
    public static StorageAdapter storageAdapter;
    /**
     * Sum of the two sizes reported by the last finished DirSizeTask, shown on row 1; it stays 0
     * until the first result arrives.
     */
    public long cacheSize;

    private DirSizeTask cacheSizeTask;

    private TextView logoutView;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView nameView;
        TextView infoView;
        View divider;
    }

    private ToggleButton bootTabSwitch;

    /**
     * Static, so once unlocked the extra row comes back on every later view of this screen while
     * the process lives.
     */
    private static boolean exceptionOrdersUnlocked;

    public SettingFragment() {
        super(true, null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // API 19 and later only: the title bar is padded down by the status bar height so its
        // content sits below the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int statusBarHeight = DisplayUtil.getStatusBarHeight(getActivity());
            findViewInContent(R.id.title_bar).setPadding(0, statusBarHeight, 0, 0);
        }
        setTitle("设置");
        // Reloaded from resources on every view creation, which drops any row appended earlier;
        // addExceptionOrderItem at the end of initView appends it again when unlocked.
        settingNames = getResources().getStringArray(R.array.setting);
        timeSwitchNames = getResources().getStringArray(R.array.time_switch_list);
        prefs = SharedPreferencesUtil.getInstance(getActivity());
        // Written as true each time the view is built, whatever its earlier value.
        prefs.saveBoolean("alarm_flag", true);

        ToggleButton turnOnWiFiSwitch = (ToggleButton) findViewInContent(R.id.turn_on_wifi_switch);
        settingList = (ListView) findViewInContent(R.id.setting_list);

        logoutView = (TextView) findViewInContent(R.id.tv_logout);

        if (AccountManager.getInstance().isLoggedIn()) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the link's space in the layout, while a click below uses GONE and
            // collapses it.
            logoutView.setVisibility(View.INVISIBLE);
        }

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                logoutView.setVisibility(View.GONE);
            }
        });

        adapter = new SettingAdapter(getActivity());

        // Wi-Fi-only defaults to on when the key has never been saved.
        turnOnWiFiSwitch.setChecked(prefs.getBoolean("is_enable_network_only_wifi", true));
        turnOnWiFiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.saveBoolean("is_enable_network_only_wifi", isChecked);
            }
        });


        ViewGroup bootView = (ViewGroup) findViewInContent(R.id.boot);
        // Looked up inside the boot row only, because that row reuses the Wi-Fi row's view ids;
        // the lookup scoped to bootView reaches the boot row's own switch.
        bootTabSwitch = (ToggleButton) bootView.findViewById(R.id.turn_on_wifi_switch);
        // The start-tab row shows only when the "showradio" preference is true; otherwise it and
        // its border are hidden and its switch gets no listener.
        if (prefs.getBoolean("showradio")) {
            findViewInContent(R.id.border_1).setVisibility(View.VISIBLE);
            bootView.setVisibility(View.VISIBLE);
            TextView bootTab = (TextView) bootView.findViewById(R.id.turn_on_wifi);
            bootTab.setText("启动进入发现页");

            bootTabSwitch.setChecked(prefs.getBoolean("boot_tab", false));
            bootTabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.saveBoolean("boot_tab", isChecked);
                }
            });
        } else {
            findViewInContent(R.id.border_1).setVisibility(View.GONE);
            bootView.setVisibility(View.GONE);
        }

        settingList.setAdapter(adapter);
        settingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart only by position, since getItem and getItemId carry no data.
                // The appended row is reached only when it lands at index 4.
                switch (position) {
                    case 0: {
                        showCacheDialog();
                        break;
                    }
                    case 1: {
                        StorageSettingsFragment storageSetting = new StorageSettingsFragment();
                        addMainFragment(storageSetting);
                        showMainPanel();
                        break;
                    }
                    case 2: {
                        showStorePositionDialog();
                        break;
                    }
                    case 3: {
                        openPrivacyPolicy();
                        break;
                    }
                    case 4: {
                        ExceptionOrderFragment contentContainerFragment = new ExceptionOrderFragment();
                        addMainFragment(contentContainerFragment);
                        break;
                    }
                }
            }
        });

        // Taps on the page root count towards the unlock, and the Wi-Fi switch, list and boot
        // switch are each reached from this same root.
        View contentView = findViewInContent(R.id.rl_root);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                countUnlockClick();
            }
        });

        // Re-adds the hidden row when a new view is built after an earlier unlock.
        addExceptionOrderItem();
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(getContext(), WebActivityNew.class);
        intent.putExtra("ExtraUrl", "http://passport.example/page/privacy_policy");
        startActivity(intent);
    }

    private long lastClickTime;
    private int clickCount;

    // Seven quick taps on the page reveal the exception orders entry
    private void countUnlockClick() {
        // Once unlocked, further taps do nothing, so the row is appended from here only once.
        if (exceptionOrdersUnlocked) {
            return;
        }
        long now = System.currentTimeMillis();
        // A gap of a second or more starts a new run at 1. The first tap always does this, since
        // lastClickTime starts at 0.
        if ((now - lastClickTime) >= 1000) {
            clickCount = 1;
        } else {
            clickCount++;
        }

        Logger.i(TAG, "click " + clickCount);
        lastClickTime = now;

        // Example: seven taps each under 1000 ms apart. Taps 4, 5 and 6 show 3, 2 and 1 taps left,
        // and tap 7 sets the flag and appends the row. Taps 1 to 3 show nothing.
        if (clickCount >= 7) {
            exceptionOrdersUnlocked = true;
            addExceptionOrderItem();
            // Toasts need a context. The fragment may be detached when a tap arrives, so each
            // toast is skipped while getContext() returns null.
            if (getContext() != null) {
                Toast.makeText(getContext(), "已显示异常订单", Toast.LENGTH_SHORT).show();
            }
        } else if (clickCount >= 4) {
            if (getContext() != null) {
                String msg = String.format(Locale.getDefault(), "再点%d次即可显示异常订单", (7 - clickCount));
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void addExceptionOrderItem() {
        if (!exceptionOrdersUnlocked) {
            return;
        }

        // Copies the labels into an array one longer and puts the translated label last, so the
        // new row appears at the bottom.
        String[] newItems = new String[settingNames.length + 1];
        System.arraycopy(settingNames, 0, newItems, 0, settingNames.length);
        newItems[newItems.length - 1] = getStringSafe(R.string.exception_orders);
        settingNames = newItems;

        // The adapter is null during the call from initView only when the layout has no list, and
        // it is also null after onDestroy; the refresh is skipped in both cases.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class SettingAdapter extends BaseAdapter {
        LayoutInflater inflater;


        SettingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count follows settingNames, so replacing that array and notifying changes the
            // row count.
            return settingNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and keeps the holder in the
            // view's tag for later binds.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_setting, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.item_info);

                holder.divider = convertView.findViewById(R.id.border);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(settingNames[position]);
            int storePosition;
            switch (position) {
                case 0: {
                    // Defaults to index 0 when never saved. Values outside timeSwitchNames' range
                    // would throw here.
                    int timeSwitch = prefs.getInt("time_switch_setting", 0);
                    holder.infoView.setText(timeSwitchNames[timeSwitch]);
                    break;
                }
                case 1: {
                    // StorageUtil.formatSize turns the byte count into text, and shows 0 until
                    // DirSizeTask reports.
                    holder.infoView.setText(StorageUtil.formatSize(cacheSize, true));
                    break;
                }

                case 2: {
                    storePosition = prefs.getInt("store_position_setting", 0);
                    // The stored value is an index into StorageUtil.getStoragePaths(). Only 0 is
                    // labelled as the default card; any other index shows as the extension card.
                    if (storePosition == 0) {
                        holder.infoView.setText("默认存储卡");
                    } else {
                        holder.infoView.setText("扩展存储卡");
                    }
                    break;
                }

                case 4:
                case 3: {
                    holder.infoView.setText("");
                    break;
                }
            }

            // The divider under the last row is hidden. Because unlocking changes which row is
            // last, every bind re-sets the divider, including on recycled views.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    @Override
    public void onVisibilityAndResumeChanged(boolean isVisibleToUser, boolean isResumed) {

    }

    @Override
    public void onResume() {
        // Reports a page event and restarts the cache size count on each resume. The rows are then
        // refreshed so they re-read preferences that may have changed while the screen was away.
        CommonUtils.trackEvent(getActivity(), "setting_page");
        loadCacheSize();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public boolean popChildFragment() {
        return super.popChildFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a count still running, so its result is not delivered to this destroyed
        // fragment's adapter.
        if (cacheSizeTask != null) {
            cacheSizeTask.cancel(true);
            cacheSizeTask = null;
        }
        // adapter becomes null, so callbacks still queued skip their refresh. Listeners and the
        // static storageAdapter are cleared so they no longer hold this fragment's views.
        adapter = null;
        settingList.setAdapter(null);
        settingList.setOnItemClickListener(null);
        logoutView.setOnClickListener(null);
        bootTabSwitch.setOnCheckedChangeListener(null);
        bootTabSwitch = null;
        storageAdapter = null;
    }

    @Override
    protected void loadData() {

    }

    private void loadCacheSize() {
        // Only one count runs at a time; a call during a run returns and leaves cacheSize to that
        // run's result.
        if (cacheSizeTask != null && cacheSizeTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        // An AsyncTask can execute only once, so a finished task is replaced by a new one. A task
        // still PENDING is reused and started below.
        if (cacheSizeTask == null || cacheSizeTask.getStatus() == AsyncTask.Status.FINISHED) {
            cacheSizeTask = new DirSizeTask(new DirSizeTask.SizeCallback() {
                @Override
                public void onSizes(long mainSize, long secondSize) {
                    // Both reported sizes are added into one total for row 1, then the list
                    // redraws.
                    cacheSize = mainSize + secondSize;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        cacheSizeTask.execute();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fra_setting;
    }

    @Override
    protected View createLoadingView() {
        return null;
    }

    @Override
    protected View createErrorView() {
        return null;
    }

    @Override
    protected View createEmptyView() {
        return null;
    }

    private void showStorePositionDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Point point = new Point();
        // The screen width in pixels becomes the dialog's width, so with bottom gravity and zero
        // decor padding the sheet spans the full width.
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int width = point.x;
        Window window = dialog.getWindow();
        // Window setup is skipped if the dialog has no window; the content view below still gets
        // the full width.
        if (window != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();

            p.width = width;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            window.setAttributes(p);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_store_position, null);
        ListView listView = (ListView) view.findViewById(R.id.contain_list);
        TextView textView = (TextView) view.findViewById(R.id.title_bar);
        textView.setText("存储位置");
        // A new adapter is created each time, replacing the static reference to any earlier one.
        storageAdapter = new StorageAdapter(getActivity());
        listView.setAdapter(storageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved index must line up with StorageUtil.getStoragePaths(), because the
                // same position selects the path.
                prefs.saveInt("store_position_setting", position);
                // Selecting a row also switches the active storage path at once, before the dialog
                // closes.
                StorageUtil.setStoragePath(StorageUtil.getStoragePaths().get(position));
                dialog.dismiss();
                // The refresh makes row 2 re-read store_position_setting and switch between the
                // default and extension card labels.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping outside closes the dialog without saving anything, so the previous position
        // stays in force.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showCacheDialog() {
        TimerDialog timerDialog = new TimerDialog(getContext());
        // On dismissal the rows refresh so row 0 re-reads the stored time switch index, whatever
        // the dialog changed.
        timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        timerDialog.show();
    }

    public void logout() {
        // The account manager performs the logout; the click listener then hides the link with
        // GONE.
        AccountManager.getInstance().logout(getContext());
        Toast.makeText(getActivity(), "已退出登录", Toast.LENGTH_SHORT).show();
    }
}
