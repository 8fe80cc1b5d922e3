/*
 * Centered confirmation dialog for buying an album. The caller supplies the album id, the message
 * through setContent, and optional buy-now and cancel callbacks, which can be set before or after
 * showing. onCreateView inflates the layout, onStart sizes the window and makes it transparent,
 * and onActivityCreated binds the buttons and message. Each button click runs its callback,
 * dismisses the dialog and sends a trace event carrying the album id.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

public class BuyConfirmDialog extends BaseDialogFragment  implements View.OnClickListener {

    /**
     * Both listeners may stay null; every call site checks for null before invoking.
     */
    private BuyNowListener buyNowListener;
    private CancelListener cancelListener;
    private TextView contentView;
    private String content;
    /**
     * Read only as a trace-event parameter.
     */
    private long albumId;

    public BuyConfirmDialog(long albumId) {
        this.albumId = albumId;
    }

    public void setBuyNowListener(BuyNowListener listener) {
        this.buyNowListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // For a shown DialogFragment the dialog already exists when onCreateView runs, so it is
        // used here without a null check.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        View view = inflater.inflate(R.layout.dialog_fra_buy_ensure, container, false);
        return view;
    }

    @Override
    public void onStart() {
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Back press or an outside touch calls the same onCancel as the cancel button. The
            // field is read when the event fires, so a listener set later still counts.
            getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            });
            Window window = getDialog().getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
                WindowManager.LayoutParams params = window.getAttributes();
                // The width is the screen's short side less 75dp, and it replaces the MATCH_PARENT
                // width set above. For example, a 1080px short side at density 3 gives 1080 - 225
                // = 855px, the same in portrait and landscape.
                params.width = DisplayUtil.getScreenShortSide(getContext()) - DisplayUtil.dp2px(getContext(), 75.0f);
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
            super.onStart();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findView works here because onActivityCreated runs after onCreateView, so getView() is
        // set; the layout must contain these ids for the casts and calls to succeed.
        TextView cancelView =  (TextView) findView(R.id.tv_cancel);
        TextView buyNowView = (TextView) findView(R.id.tv_buy_now);
        cancelView.setOnClickListener(this);
        buyNowView.setOnClickListener(this);

        contentView = (TextView) findView(R.id.tv_content);
        // Applies any text stored by an earlier setContent call; a null value leaves the view
        // empty.
        contentView.setText(content);
    }

    @Override
    public void onClick(View v) {
        // ClickThrottle drops rapid repeat taps, so each callback fires at most once per allowed
        // click.
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                // dismiss() does not fire the dialog's OnCancelListener, so cancelListener runs
                // only once for this button.
                dismiss();
                new XmTraceApi.TraceEventBuilder()
                        .setMetaId(14527)
                        .setServiceId("dialogClick")
                        .putParam("currPage", "albumDetail")
                        .putParam("albumId", String.valueOf(albumId))
                        .putParam("item", "暂不购买")
                        .send();
            } else if (id == R.id.tv_buy_now) {
                if (buyNowListener != null) {
                    buyNowListener.onBuyNow();
                }
                dismiss();
                new XmTraceApi.TraceEventBuilder()
                        .setMetaId(14526)
                        .setServiceId("dialogClick")
                        .putParam("currPage", "albumDetail")
                        .putParam("albumId", String.valueOf(albumId))
                        .putParam("item", "按原价购买")
                        .send();
            }
        }
    }

    /**
     * May be called before the view exists, in which case the text is kept and applied in
     * onActivityCreated; after that point the view is updated at once.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public interface BuyNowListener {
        void onBuyNow();
    }

    public interface CancelListener {
        void onCancel();
    }

}
