/*
 * Builds and shows a centred confirm-style dialog from a fixed layout, with a title, a message and
 * up to three buttons. The constructor creates the AlertDialog and inflates the layout once. The
 * setters only store text, listeners and sizes in fields, and nothing reaches the views until
 * show() or showWithNeutral(). Those push the content into the dialog window, then bind each
 * button and set its separators. Every button tap dismisses the dialog before calling its
 * listener. The static DialogState.dialogShowing flag is set when the dialog is shown and cleared
 * by the dismiss listener, so it tracks whether this dialog is on screen.
 */
package com.ximalaya.ting.android.framework.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.framework.util2.DialogState;

public class CustomAlertDialog {

    /**
     * Title text; it is written into the title view only while showTitle is true.
     */
    private String title = "";
    /**
     * Message text; when a link listener is set, its toString() is parsed as HTML, so any spans
     * this CharSequence carries are dropped on that path.
     */
    private CharSequence message = "";

    /**
     * Default button labels; the neutral label starts empty and is only used by showWithNeutral().
     */
    private String positiveText = "确定";
    private String neutralText = "";
    private String negativeText = "取消";

    /**
     * cancelable and canceledOnTouchOutside go straight to the AlertDialog;
     * canceledOnTouchOutside, cancelableOnBack and cancelOnBackEnabled must all be true for a
     * cancel to call the negative listener.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelableOnBack = true;

    private boolean showTitle = true;

    private OnButtonClickListener positiveListener;
    private OnButtonClickListener neutralListener;
    private OnButtonClickListener negativeListener;

    /**
     * Holds a color resource id, not a color value; 0 keeps the positive button's color from the
     * layout.
     */
    private int buttonTextColor;

    private boolean cancelOnBackEnabled = true;


    private CustomAlertDialog() {
    }

    /**
     * All view fields stay null when the constructor found no context, and every method checks
     * them, so such an instance does nothing when shown.
     */
    @Nullable
    private Context context;
    @Nullable
    private AlertDialog dialog;
    @Nullable
    private View contentView;
    @Nullable
    private TextView messageView;
    @Nullable
    private TextView titleView;
    @Nullable
    private Button negativeButton;
    @Nullable
    private Button positiveButton;
    @Nullable
    private Button neutralButton;
    private OnLinkClickListener linkListener;

    /**
     * When no context is passed, the current top activity is used instead; if that is null too,
     * the constructor returns with every field left null. The layout is inflated through the
     * application context with a null parent. The views are looked up once here, so the text-size
     * setters can act on them before show().
     */
    @SuppressLint("NewApi")
    public CustomAlertDialog(@Nullable Context context) {
        if (context == null) {
            context =  BaseApplication.getTopActivity();
            if (context == null) {
                return;
            }
        }
        this.context = context;
        this.dialog = new AlertDialog.Builder(context).create();
        this.contentView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.framework_alert_dialog, null);

        if (contentView != null) {
            this.messageView = (TextView) contentView.findViewById(R.id.msg_tv);
            this.titleView = (TextView) contentView.findViewById(R.id.title_tv);
            this.negativeButton = (Button) contentView.findViewById(R.id.cancel_btn);
            this.positiveButton = (Button) contentView.findViewById(R.id.ok_btn);
            this.neutralButton = (Button) contentView.findViewById(R.id.neutral_btn);
        }
    }

    /**
     * Optional key listener; applyContent installs it on the dialog only when it is non-null.
     */
    private DialogInterface.OnKeyListener keyListener;

    public CustomAlertDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomAlertDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Resolves the string resource at call time; without a context the previous message is kept.
     */
    public CustomAlertDialog setMessage(int message) {
        if (context != null) {
            this.message = context.getString(message);
        }
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, OnButtonClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    /**
     * Changes only the callback and keeps the current positive label.
     */
    public CustomAlertDialog setPositiveListener(OnButtonClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public CustomAlertDialog setNeutralButton(String text, OnButtonClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
        return this;
    }

    public CustomAlertDialog setNegativeListener(OnButtonClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * Takes a string resource id; without a context the default label stays.
     */
    public CustomAlertDialog setNegativeText(int negativeText) {
        if (context != null) {
            this.negativeText = context.getString(negativeText);
        }
        return this;
    }

    /**
     * sizeResId is a dimension resource, converted to pixels and set with COMPLEX_UNIT_PX so
     * TextView applies no second scaling; an id of zero or less is ignored.
     */
    public CustomAlertDialog setTitleTextSize(int sizeResId) {
        if (sizeResId > 0 && titleView != null && context != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(sizeResId));
        }
        return this;
    }

    public CustomAlertDialog setMessageTextSize(int sizeResId) {
        if (sizeResId > 0 && messageView != null && context != null) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(sizeResId));
        }
        return this;
    }

    /**
     * One pixel size is resolved once and applied to all three buttons; any button the layout
     * lacks is skipped.
     */
    public CustomAlertDialog setButtonTextSize(int sizeResId) {
        if (sizeResId > 0 && context != null) {
            int textPixel = context.getResources().getDimensionPixelSize(sizeResId);
            if (negativeButton != null) {
                negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixel);
            }
            if (positiveButton != null) {
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixel);
            }
            if (neutralButton != null) {
                neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textPixel);
            }
        }
        return this;
    }

    /**
     * Two-button layout: the positive and negative buttons are shown, the neutral one is hidden,
     * and one separator sits between them. The bind steps still run when applyContent returned
     * early, but then they only touch views that never appear.
     */
    public void show() {
        applyContent();
        bindPositiveButton(true);
        bindNegativeButton(true);
        bindNeutralButton(false);
        updateSeparators(1);
    }

    /**
     * Three-button layout with both separators visible.
     */
    public void showWithNeutral() {
        applyContent();
        bindPositiveButton(true);
        bindNegativeButton(true);
        bindNeutralButton(true);
        updateSeparators(2);
    }

    @SuppressLint("NewApi")
    private void applyContent() {
        // Only a live Activity is used to show the window; any other context, including null,
        // skips all content setup.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null && contentView != null) {
            // show() runs first and the window content is then replaced by contentView;
            // dismissListener is already non-null here because field initialisers run before the
            // constructor body.
            dialog.show();
            DialogState.dialogShowing = true;
            dialog.setOnDismissListener(dismissListener);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.getWindow().setContentView(contentView);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Dims the activity behind the dialog to half strength.
                dialog.getWindow().setDimAmount(0.5f);
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            if (keyListener != null) {
                dialog.setOnKeyListener(keyListener);
            }

            // This only turns the title and its border on; with showTitle false they keep whatever
            // visibility the layout gives them.
            if (showTitle) {
                ((TextView) contentView.findViewById(R.id.title_tv)).setText(title);
                contentView.findViewById(R.id.title_tv).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.title_border).setVisibility(View.VISIBLE);
            }

            // With a link listener, the message is treated as HTML and its links go to the
            // listener; otherwise the CharSequence is set as it is, keeping its spans.
            if (linkListener != null) {
                setClickableHtml((TextView) contentView.findViewById(R.id.msg_tv), message.toString(), linkListener);
            } else {
                ((TextView) contentView.findViewById(R.id.msg_tv)).setText(message);
            }
            ((TextView) contentView.findViewById(R.id.msg_tv)).setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * buttonCount is the number of separators to show: 0 hides both, 1 shows only the first, 2
     * shows both; any other value leaves them unchanged.
     */
    private void updateSeparators(int buttonCount) {
        if (contentView != null) {
            if (buttonCount == 0) {
                contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.GONE);
                contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
            } else if (buttonCount == 1) {
                contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.GONE);
            } else if (buttonCount == 2) {
                contentView.findViewById(R.id.btn_separator_border_1).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.btn_separator_border_2).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The context is needed here to resolve buttonTextColor.
     */
    private void bindPositiveButton(boolean showPosButton) {
        if (contentView != null && context != null) {
            if (showPosButton) {
                Button okBtn = (Button) contentView.findViewById(R.id.ok_btn);
                okBtn.setText(positiveText);
                if (buttonTextColor != 0) {
                    okBtn.setTextColor(ContextCompat.getColor(context, buttonTextColor));
                }
                // Dismisses first, then calls the listener, so the callback runs while the dialog
                // is already closing.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (positiveListener != null) {
                            positiveListener.onButtonClick();
                        }
                    }
                });
                okBtn.setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.ok_btn).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other two bind methods, the shown branch sets no visibility, so the button keeps
     * whatever visibility it already has.
     */
    private void bindNeutralButton(boolean showNeutralButton) {
        if (contentView != null) {
            if (showNeutralButton) {
                Button neutralBtn = (Button) contentView.findViewById(R.id.neutral_btn);
                neutralBtn.setText(neutralText);
                neutralBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (neutralListener != null) {
                            neutralListener.onButtonClick();
                        }
                    }
                });
            } else {
                contentView.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
            }
        }
    }


    /**
     * The dialog is required as well, because a cancel listener may be attached to it.
     */
    private void bindNegativeButton(boolean showNegButton) {
        if (contentView != null && dialog != null) {
            if (showNegButton) {
                Button cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
                cancelBtn.setText(negativeText);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (negativeListener != null) {
                            negativeListener.onButtonClick();
                        }
                    }
                });
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                contentView.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            }
            // A cancel by back key or outside touch also runs the negative listener. A button tap
            // goes through dismiss(), which does not fire OnCancelListener, so the negative
            // listener is not called twice.
            if (canceledOnTouchOutside && cancelableOnBack && cancelOnBackEnabled) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (negativeListener != null) {
                            negativeListener.onButtonClick();
                        }
                    }
                });
            }
        }
    }

    /**
     * Clears the shared showing flag whenever the dialog goes away, whether by button tap, cancel
     * or any other dismiss.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogState.dialogShowing = false;
        }
    };

    /**
     * No-argument callback for any of the three buttons; it runs after dismiss() has been called.
     */
    public interface OnButtonClickListener {
        void onButtonClick();
    }

    /**
     * Receives the href of a link tapped in an HTML message.
     */
    public interface OnLinkClickListener {
        void onLinkClick(String url);
    }

    /**
     * Parses the HTML, then swaps each URLSpan for a LinkSpan over the same range, so a tap
     * reaches the listener and does not open the URL. clearSpans() removes every span from the
     * copy, so other formatting from the HTML, such as bold, is lost and only links survive.
     * LinkMovementMethod is what makes ClickableSpans respond to taps.
     */
    private static void setClickableHtml(TextView textView, String html, OnLinkClickListener listener) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence sequence = textView.getText();
        // When the text is not Spannable, the parsed HTML stays as set, with its original URL
        // spans.
        if (sequence instanceof Spannable) {
            int end = sequence.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(sequence);
            style.clearSpans();
            int i = 0;
            for (int len = urls.length; i < len; i++) {
                URLSpan urlSpan = urls[i];
                LinkSpan linkSpan = new LinkSpan(urlSpan.getURL(), listener);
                // Span ranges are read from the original spannable because the builder's spans
                // were cleared; with EXCLUSIVE_INCLUSIVE, text inserted at a link's end joins that
                // link.
                style.setSpan(linkSpan, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    /**
     * Clickable span that hands its stored URL to the listener; a null listener makes a tap do
     * nothing.
     */
    private static class LinkSpan extends ClickableSpan {
        private String url;
        private OnLinkClickListener listener;

        LinkSpan(String url, OnLinkClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(url);
            }
        }
    }
}
