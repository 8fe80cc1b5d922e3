/*
 * Wraps a dialog button listener so it forwards at most one click; once the delegate has run,
 * later clicks do nothing.
 */
package com.ximalaya.ting.android.aliyun.activity;

import com.ximalaya.ting.android.aliyun.view.MessageDialog;

/**
 * Single-shot callback wrapper
 */

class CallbackWrapper implements MessageDialog.OnButtonClickListener {
    private MessageDialog.OnButtonClickListener delegate;

    static CallbackWrapper wrap(MessageDialog.OnButtonClickListener delegate) {
        return new CallbackWrapper(delegate);
    }

    private CallbackWrapper(MessageDialog.OnButtonClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onButtonClick() {
        if (delegate == null) {
            return;
        }
        delegate.onButtonClick();
        // Dropping the delegate turns every repeated click into a no-op.
        delegate = null;
    }
}
