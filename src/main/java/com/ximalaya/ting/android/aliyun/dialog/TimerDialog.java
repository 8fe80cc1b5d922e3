/*
 * Opens a bottom-sheet style list of timer options for online audio playback. Choosing an item
 * saves its position to shared preferences and starts TimerService with either a start-timer extra
 * or a stop extra, then closes the dialog. The list content comes from TimeSwitchAdapter in its
 * "track" mode.
 */
package com.ximalaya.ting.android.aliyun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.adapter3.TimeSwitchAdapter;
import com.ximalaya.ting.android.aliyun.service.TimerService;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

public class TimerDialog extends Dialog {
    public TimerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_store_position);

        initList();

    }

    @Override
    protected void onStart() {
        super.onStart();
        setupWindow();
    }

    /**
     * Runs from onStart so it takes effect every time the dialog is shown: pinned to the bottom at
     * full width with the slide animation style.
     */
    private void setupWindow() {
        Window window = getWindow();

        if (window != null) {
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams lp = window.getAttributes();

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.dialogWindowAnim);
            window.setAttributes(lp);
            //设置窗口Padding
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(null);
        }
        //设置点击外面关闭窗口
        setCanceledOnTouchOutside(true);

    }
    private void initList(){
        ListView listView = (ListView) findViewById(R.id.contain_list);
        TextView titleBar = (TextView) findViewById(R.id.title_bar);
        titleBar.setText("在线音频定时开关");
        // The "track" mode matches the "timer" extra sent to TimerService below.
        TimeSwitchAdapter timeSwitchAdapter = new TimeSwitchAdapter(getContext(), "track");
        listView.setAdapter(timeSwitchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved position lets the selection be restored the next time the list is
                // shown.
                SharedPreferencesUtil.getInstance(getContext()).saveInt("time_switch_setting",position);
                Intent intent = new Intent(getContext(), TimerService.class);
                // Position 0 means turn the timer off; for example tapping row 3 saves 3 and sends
                // timer=track, while tapping row 0 saves 0 and sends timer_stop=stop.
                if (position != 0){
                    intent.putExtra("timer","track");
                }else{
                    intent.putExtra("timer_stop","stop");
                }

                getContext().startService(intent);


                dismiss();

            }
        });
    }
}
