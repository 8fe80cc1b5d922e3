package com.ximalaya.ting.android.aliyun.helper;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog;
import com.ximalaya.ting.android.huawei.R;

/**
 * Asks on the top activity whether to go on over mobile data while Wi-Fi-only is on.
 */
public class NetworkWarningHelper {

    /**
     * @param ok     runs when the user goes on
     * @param cancel runs when the user declines (may be null)
     */
    public static void showTrafficWarning(CustomAlertDialog.OnButtonClickListener ok,
                                          CustomAlertDialog.OnButtonClickListener cancel) {
        if (BaseApplication.getTopActivity() == null) {
            return;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(BaseApplication.getTopActivity());
        dialog.setTitle(BaseApplication.getTopActivity().getString(R.string.traffic_warning_title))
                .setMessage(R.string.traffic_warning_message)
                .setPositiveButton(BaseApplication.getTopActivity().getString(R.string.traffic_warning_go_on), ok)
                .setNegativeText(R.string.traffic_warning_cancel)
                .setNegativeListener(cancel)
                .show();
    }
}
