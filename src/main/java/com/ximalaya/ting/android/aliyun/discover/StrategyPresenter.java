/*
 * Fetches a strategy detail from the server and shows it in a RecommendDialogFragment on a given
 * fragment, at most once per presenter. showStrategy makes the request, and the reply is shown
 * either right away or after its delay, posted on the fragment's view. popupShown is checked both
 * before the request and again in displayStrategy. The dialog appears only if the fragment is
 * visible at that moment; otherwise nothing is marked as shown. Request errors are ignored.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.support.annotation.Nullable;

import com.ximalaya.ting.android.aliyun.dialog.RecommendDialogFragment;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.StrategyDetail;

public class StrategyPresenter {

    private boolean enabled = true;
    /**
     * Set only after a dialog is actually shown, so a strategy skipped because the fragment was
     * hidden can be shown on a later call.
     */
    private boolean popupShown;

    public void showStrategy(final BaseFragment fragment) {
        if (!enabled || popupShown) {
            return;
        }
        CommonRequest.getStrategyDetail(new IDataCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                onStrategyLoaded((StrategyDetail)object);
            }

            public void onStrategyLoaded(@Nullable final StrategyDetail strategyDetail) {
                if (null != strategyDetail) {
                    // The delay is in seconds and is converted to milliseconds (5 becomes 5000).
                    // If the fragment has no view, the dialog is shown immediately even when a
                    // delay was set.
                    if (strategyDetail.getDelayTime() > 0 && null != fragment && null != fragment.getView()) {
                        fragment.getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayStrategy(strategyDetail, fragment);
                            }
                        }, strategyDetail.getDelayTime() * 1000);
                    } else {
                        displayStrategy(strategyDetail, fragment);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {

            }

        });
    }

    private void displayStrategy(StrategyDetail strategyDetail, BaseFragment fragment) {
        // Checked again because several requests may be outstanding, and only the first to arrive
        // may show a dialog.
        if (popupShown) {
            return;
        }

        if (null != strategyDetail && null != fragment && fragment.isVisibleToUser()) {
            RecommendDialogFragment recommendDialogFragment = new RecommendDialogFragment();
            recommendDialogFragment.show(fragment.getChildFragmentManager(), RecommendDialogFragment.TAG);
            recommendDialogFragment.setStrategyDetail(strategyDetail);
            popupShown = true;
        }
    }

}
