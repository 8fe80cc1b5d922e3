/*
 * Builds and shows a confirmation dialog from a custom layout with up to three buttons. Fluent
 * setters store text and listeners in fields, and show() applies them. The constructor creates the
 * AlertDialog, inflates the layout and looks up its views. show() puts the layout into the dialog
 * window and fills in the title and message. It then wires the OK and cancel buttons, and the
 * neutral button when neutral text is set, each of which dismisses the dialog before calling its
 * listener. dismiss() detaches every listener and nulls the dialog and view references, and no
 * method assigns them again, so show() after dismiss() has no dialog or layout to work with.
 */
package com.ximalaya.ting.android.aliyun.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.DialogState;
import com.ximalaya.ting.android.huawei.R;

public class MessageDialog {
    private Context context;
    private AlertDialog dialog;
    private OnButtonClickListener okListener;
    private OnButtonClickListener neutralListener;
    private OnButtonClickListener cancelListener;
    private OnLinkClickListener linkListener;
    private View contentView;
    private String title = "";
    private CharSequence message = "";
    /**
     * Default labels for the OK and cancel buttons, applied to the buttons when show() runs.
     */
    private String okText = "确定";
    /**
     * Empty neutral text makes show() hide the neutral button and show one separator instead of
     * two.
     */
    private String neutralText = "";
    private String cancelText = "取消";
    private Button okBtn;
    private Button neutralBtn;
    private Button cancelBtn;
    private TextView messageView;
    private TextView titleView;
    /**
     * cancelable and canceledOnTouchOutside go straight to the dialog in showDialog.
     * canceledOnTouchOutside together with cancelOnBack decides whether a cancel by back key or
     * outside touch reaches cancelListener.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelOnBack = true;
    private DialogInterface.OnKeyListener keyListener;

    /**
     * Keeps a dialog from being built without a Context, which the public constructor needs to
     * create the AlertDialog and inflate the layout.
     */
    @SuppressWarnings("unused")
    private MessageDialog() {
    }

    /**
     * 设置内容
     */
    public MessageDialog setMessage(CharSequence message) {
        // The message is only read in showDialog, so it has to be set before show(). When
        // linkListener is set, it is turned into a String and parsed as HTML, which drops any
        // spans it carried.
        this.message = message;
        return this;
    }

    /**
     * 添加确定按钮
     */
    public MessageDialog setOkListener(OnButtonClickListener listener) {
        okListener = listener;
        return this;
    }

    /**
     * Reads the label through the AlertDialog's context, so it must be called before dismiss()
     * nulls the dialog. A non-empty label makes show() display the neutral button and both
     * separators.
     */
    public MessageDialog setNeutralButton(int textResId, OnButtonClickListener listener) {
        neutralText = dialog.getContext().getString(textResId);
        neutralListener = listener;
        return this;
    }

    @SuppressLint("NewApi")
    public MessageDialog(Context context) {
        this.context = context;
        // The dialog is only created here; its window receives contentView in showDialog, after
        // show().
        dialog = new AlertDialog.Builder(context, R.style.menuDialog).create();
        contentView = View.inflate(context, R.layout.alert_dialog, null);

        // If inflation gave no view, the view fields stay null.
        if (contentView != null) {
            messageView = (TextView) contentView.findViewById(R.id.msg_tv);
            titleView = (TextView) contentView.findViewById(R.id.title_tv);
            cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
            okBtn = (Button) contentView.findViewById(R.id.ok_btn);
            neutralBtn = (Button) contentView.findViewById(R.id.neutral_btn);
        }
    }

    public void show() {
        // showDialog runs first. The button setup that follows works on contentView whether or not
        // the dialog was actually shown. With neutralText empty, a separator count of 1 is passed,
        // otherwise 2.
        showDialog();
        setupOkButton(true);
        setupCancelButton(true);
        setupNeutralButton(!TextUtils.isEmpty(neutralText));
        updateSeparators(TextUtils.isEmpty(neutralText) ? 1 : 2);
    }

    public void dismiss() {
        // Clears the click listeners, the key listener and the message movement method before
        // references are dropped, so the views no longer point back to listeners or this object.
        if (contentView != null) {
            Button okbtn = (Button) contentView.findViewById(R.id.ok_btn);
            if (okbtn != null)
                okbtn.setOnClickListener(null);
            Button cancelbtn = (Button) contentView.findViewById(R.id.cancel_btn);
            if (cancelbtn != null)
                cancelbtn.setOnClickListener(null);
            Button closebtn = (Button) contentView.findViewById(R.id.neutral_btn);
            if (closebtn != null)
                closebtn.setOnClickListener(null);
            keyListener = null;
            ((TextView) contentView.findViewById(R.id.msg_tv)).setMovementMethod(null);
        }

        // dialog.dismiss() closes the window. Removing the parent's children then detaches
        // contentView from the dialog's view tree.
        if (dialog != null) {
            dialog.dismiss();
            dialog.setOnKeyListener(null);
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeAllViews();
        }
        // From here on, every field that show() relies on is null.
        okListener = null;
        cancelListener = null;
        neutralListener = null;
        linkListener = null;
        dialog = null;
        contentView = null;
        cancelBtn = null;
        okBtn = null;
        neutralBtn = null;
        messageView = null;
        titleView = null;
        DialogState.reset(Looper.getMainLooper());
    }

    @SuppressLint("NewApi")
    private void showDialog() {
        // Skips showing when the context is not an Activity or the Activity is finishing, since a
        // dialog window needs a live Activity. show() still goes on to set up the buttons on the
        // unshown layout.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;

        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Set after dialog.show(), because AlertDialog installs its own layout when it is first
        // created during show() and would otherwise replace this one.
        dialog.getWindow().setContentView(contentView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        // dim the background behind the dialog
        if (Build.VERSION.SDK_INT >= 14) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 0.5 dims the content behind the dialog to half brightness.
            dialog.getWindow().setDimAmount(0.5f);
        }

        // The key listener is only attached if it was set before show(); dismiss() removes it
        // again.
        if (keyListener != null)
            dialog.setOnKeyListener(keyListener);

        ((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
        // With a link listener, the message is parsed as HTML and its anchors are routed to that
        // listener. Otherwise the CharSequence is set as it is, keeping its spans.
        if (linkListener != null)
            applyLinks((TextView) contentView.findViewById(R.id.msg_tv), message.toString(),
                    linkListener);
        else
            ((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
        ((TextView) contentView.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod
                .getInstance());
    }

    /**
     * Maps the button count to separator visibility: 0 hides both, 1 shows only the first and 2
     * shows both. Any other count leaves them unchanged. show() only ever passes 1 or 2.
     */
    private void updateSeparators(int mButtonCount) {
        if (mButtonCount == 0) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
        } else if (mButtonCount == 1) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
        } else if (mButtonCount == 2) {
            contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The handler dismisses the AlertDialog, not this wrapper, and reads okListener at click time,
     * so a listener set after show() still takes effect. show() always passes true, so the hiding
     * branch is not taken from there.
     */
    private void setupOkButton(boolean isok) {
        if (isok) {
            Button mOKButton = (Button) contentView.findViewById(R.id.ok_btn);
            mOKButton.setText(okText);
            mOKButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    if (okListener != null)
                        okListener.onButtonClick();
                }
            });
            mOKButton.setVisibility(View.VISIBLE);
        } else
            contentView.findViewById(R.id.ok_btn).setVisibility(View.GONE);
    }

    /**
     * Used with true only when show() finds non-empty neutralText. The handler dismisses the
     * AlertDialog and then calls neutralListener as read at click time.
     */
    private void setupNeutralButton(boolean istrue) {
        if (istrue) {
            Button neutral = (Button) contentView.findViewById(R.id.neutral_btn);
            neutral.setText(neutralText);
            neutral.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    if (neutralListener != null)
                        neutralListener.onButtonClick();
                }
            });
        } else {
            contentView.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
        }
    }

    private void setupCancelButton(boolean iscancel) {
        if (iscancel) {
            Button mCloseButton = (Button) contentView.findViewById(R.id.cancel_btn);
            mCloseButton.setText(cancelText);
            mCloseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null)
                        dialog.dismiss();
                    if (cancelListener != null)
                        cancelListener.onButtonClick();
                }
            });

            mCloseButton.setVisibility(View.VISIBLE);
        } else
            contentView.findViewById(R.id.cancel_btn).setVisibility(View.GONE);

        // Only when both flags are true does a cancel by back key or outside touch call
        // cancelListener. The cancel button itself uses dismiss(), which does not fire an
        // OnCancelListener, so one tap calls cancelListener once.
        if (canceledOnTouchOutside && cancelOnBack)
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null)
                        cancelListener.onButtonClick();

                }
            });
    }

    /**
     * Html.fromHtml turns anchors into URLSpans. The text is copied, all spans on the copy are
     * cleared, which also drops bold or other HTML formatting, and a LinkSpan is put over each
     * URLSpan's range. A tap then passes the link's href to the listener instead of opening it.
     */
    private static void applyLinks(TextView tv, String text,
                                   final OnLinkClickListener listener) {
        tv.setText(Html.fromHtml(text));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence currentText = tv.getText();
        // Guards the cast; if the text is not Spannable, the parsed text keeps its plain URLSpans.
        if (currentText instanceof Spannable) {
            int end = currentText.length();
            Spannable spannable = (Spannable) tv.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(currentText);
            style.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                LinkSpan linkSpan = new LinkSpan(urlSpan.getURL(), listener);
                // Start and end come from the original spannable, and they fit the copy because
                // both hold the same characters.
                style.setSpan(linkSpan, spannable.getSpanStart(urlSpan),
                        spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv.setText(style);
        }
    }


    /**
     * Called after the AlertDialog is dismissed by a button tap, or on a back-key or outside-touch
     * cancel when that is enabled.
     */
    public interface OnButtonClickListener {

        void onButtonClick();
    }

    /**
     * Replaces the default URLSpan click, so a tapped link's URL goes to the OnLinkClickListener;
     * with a null listener, taps do nothing.
     */
    private static class LinkSpan extends ClickableSpan {
        private String url;
        private OnLinkClickListener listener;

        LinkSpan(String u, OnLinkClickListener listener) {
            url = u;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null)
                listener.onLinkClick(url);
        }
    }

    public interface OnLinkClickListener {

        void onLinkClick(String link);
    }

}
