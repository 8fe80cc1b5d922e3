/*
 * Consent dialog for the privacy policy that cannot be cancelled. It shows the policy string
 * resource with two keywords turned into underlined, colored links that open web pages. Agreeing
 * calls the optional AgreeListener and dismisses the dialog; disagreeing ends the app process.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrivacyPolicyDialog extends BaseDialogFragment implements View.OnClickListener {

    private AgreeListener agreeListener;

    public void setAgreeListener(AgreeListener listener) {
        agreeListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.common_dialog);
        // With cancel disabled, the two buttons are the only way out.
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        View view = inflater.inflate(R.layout.dialog_fra_privacy_policy, container, false);
        TextView agreeView = (TextView) view.findViewById(R.id.host_btn_agree);
        TextView disAgreeView = (TextView) view.findViewById(R.id.host_tv_disagree);
        TextView contentView = (TextView) view.findViewById(R.id.host_tv_content);
        agreeView.setOnClickListener(this);
        disAgreeView.setOnClickListener(this);
        contentView.setText(buildPolicyText());
        // LinkMovementMethod routes taps to the ClickableSpans built in buildPolicyText; without
        // it the links are drawn but do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.getInstance().isClickAllowed(v)) {
            int id = v.getId();
            // Only the agree and disagree views use this listener, so the else branch is the
            // disagree tap.
            if (id == R.id.host_btn_agree) {
                if (agreeListener != null) {
                    agreeListener.onAgree();
                }
                dismiss();
            } else {
                // Ends this process, and System.exit(0) follows as a second way to stop it.
                android.os.Process.killProcess(android.os.Process.myPid()); // 获取PID
                System.exit(0);
            }
        }
    }

    /**
     * Returns null when there is no context, no resources or the text is empty, which leaves the
     * content view blank. Each keyword is found with a regex built from the literal word, which
     * has no metacharacters. Only the keyword's first occurrence gets the underline, click and
     * color spans.
     */
    private SpannableString buildPolicyText() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        Resources r = context.getResources();
        if (r == null) {
            return null;
        }
        String text = r.getText(R.string.privacy_policy).toString();
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SpannableString ss = new SpannableString(text);
        // 处理《用户服务协议》
        String key1 = "用户服务协议";
        Matcher matcher1 = Pattern.compile(key1).matcher(text);
        if (matcher1.find()) {
            // Widens the match by one character on each side so the span takes in the neighbouring
            // characters, e.g. the 《 and 》 around the word. A match at 5..11 gives a span of
            // 4..12.
            int start = matcher1.start() - 1;
            int end = matcher1.end() + 1;
            ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openUrl("http://passport.example/page/register_rule");
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link color comes from a color resource; all three spans share one range.
            ForegroundColorSpan span = new ForegroundColorSpan(r.getColor(R.color.host_theme_text_link));
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 处理《隐私政策》
        String key2 = "隐私政策";
        Matcher matcher2 = Pattern.compile(key2).matcher(text);
        if (matcher2.find()) {
            // Same widening and span set as for the first keyword, but this link opens the privacy
            // policy page.
            int start = matcher2.start() - 1;
            int end = matcher2.end() + 1;
            ss.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    openUrl("http://passport.example/page/privacy_policy");
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(r.getColor(R.color.host_theme_text_link));
            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Starts an ACTION_VIEW intent, which the system hands to whatever app handles the URL.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Implemented by the caller to learn that the user agreed; it is called before the dialog is
     * dismissed.
     */
    public interface AgreeListener {
        void onAgree();
    }
}
