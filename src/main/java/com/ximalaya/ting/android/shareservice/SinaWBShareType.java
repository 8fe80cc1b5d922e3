/*
 * Weibo destination. startShare puts a result listener into the static ShareCallbackHolder and
 * then launches SinaWBShareActivity with the content. When the activity calls notifyResult, the
 * listener maps code 0 to success, 1 to failure code 6 and any other code to cancel code 2. The
 * holder then drops its singleton, so each listener fires once.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Intent;

import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;

public class SinaWBShareType extends BaseShareDstType {

    @Override
    protected void startShare(Activity activity) {
        // A share started before an earlier one reports back replaces that earlier listener on the
        // same holder.
        ShareCallbackHolder.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onResult(int resultCode) {
                if (resultCode == 0) {
                    shareSuccess();
                } else if (resultCode == 1) {
                    shareFail(new ShareFailMsg(6, "分享失败！"));
                } else {
                    shareFail(new ShareFailMsg(2, "分享取消！"));
                }
            }
        });
        Intent intent = new Intent(activity, SinaWBShareActivity.class);
        // shareContent must be a WebShareContent. Any other ShareContent makes this cast throw
        // ClassCastException.
        intent.putExtra("wb_model", (ShareContent.WebShareContent) shareContent);
        activity.startActivity(intent);
    }

    static class ShareCallbackHolder {
        private static ShareCallbackHolder instance;
        private ShareCallback callback;

        public void setCallback(ShareCallback callback) {
            this.callback = callback;
        }

        public static ShareCallbackHolder getInstance() {
            if (instance == null) {
                instance = new ShareCallbackHolder();
            }
            return instance;
        }

        public void notifyResult(int resultCode) {
            if (callback != null) {
                callback.onResult(resultCode);
            }
            // After this the next getInstance builds a new holder with no callback, so a repeated
            // result for the same share reaches nobody.
            clearInstance();
        }

        private void clearInstance(){
            if (instance != null) {
                instance = null;
            }
        }
    }

    private interface ShareCallback {
        void onResult(int state);
    }
}
