// Stand-in for the Weibo share SDK's share handler: no Weibo app, no network; a message with content counts as sent, an empty one as cancelled; the last message given is kept for tests and the share example to read.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * The result comes back as the SDK's does: a new intent to the sharing activity (single top),
 * which hands it to doResultIntent from onNewIntent.
 */
public class WbShareHandler {

    private static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_OK = 0;
    private static final int RESULT_CANCEL = 1;
    private static final int RESULT_FAIL = 2;

    private static WeiboMultiMessage lastMessage;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.isInstalled();
        return registered;
    }

    /** The last message given to shareMessage, or null before any. */
    public static WeiboMultiMessage lastMessage() {
        return lastMessage;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        lastMessage = message;
        int result;
        if (!registered || message == null) {
            result = RESULT_FAIL;
        } else if (message.textObject == null && message.imageObject == null && message.mediaObject == null) {
            result = RESULT_CANCEL;
        } else {
            result = RESULT_OK;
        }
        Intent intent = new Intent(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_RESULT, result);
        activity.startActivity(intent);
    }

    public boolean doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) {
            return false;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_OK:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
        return true;
    }
}
