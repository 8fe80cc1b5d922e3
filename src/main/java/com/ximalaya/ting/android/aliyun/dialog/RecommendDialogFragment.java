/*
 * Shows a centered popup that cannot be cancelled by touching outside, displaying the cover image
 * of a StrategyDetail. Tapping the image dismisses the popup, opens the detail's iting link
 * through DeepLinkHandler if it has one, and reports the interaction. Tapping the close icon only
 * dismisses and reports. The detail may be handed in before or after the view exists, and both
 * paths load the cover.
 */
package com.ximalaya.ting.android.aliyun.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ximalaya.ting.android.aliyun.dialog2.BaseDialogFragment;
import com.ximalaya.ting.android.aliyun.helper.DeepLinkHandler;
import com.ximalaya.ting.android.framework.util.StringUtils;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.BaseModel;
import com.ximalaya.ting.android.opensdk.model.album.StrategyDetail;

/**
 * The dialog's content depends entirely on strategyDetail; with none set it shows an empty image
 * and reports nothing.
 */
public class RecommendDialogFragment extends BaseDialogFragment {
    public static String TAG = RecommendDialogFragment.class.getSimpleName();

    private ImageView contentImage;
    private ImageView closeImage;
    private StrategyDetail strategyDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar from the dialog that already exists when onCreateView runs.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);//设置无顶部
        setStyle(STYLE_NO_TITLE, R.style.common_dialog);
        //点击屏幕其他地方，弹窗不会消失
        setCancelable(false);

        // The window can be null, so gravity is applied only when one is present; onStart applies
        // the rest of the window setup.
        Window window = getDialog().getWindow();
        if(window != null){
            //居中显示
            window.setGravity(Gravity.CENTER);
        }

        return inflater.inflate(R.layout.dialog_fra_recommend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentImage = (ImageView) view.findViewById(R.id.main_iv_content);

        // The image spans the screen's short side less 112dp of margin, so its width does not
        // depend on orientation.
        int width = DisplayUtil.getScreenShortSide(getContext()) - DisplayUtil.dp2px(getContext(), 112.0F);
        // Height keeps a 263:344 aspect ratio; for example a 1080px short side at density 3 gives
        // width 1080 - 336 = 744 and height (int)(744 / 263.0 * 344) = 973.
        int height = (int) (((double)width / 263 ) * 344);

        // Covers a detail set before the view existed; the image is requested at the computed size
        // with a fallback drawable.
        if (strategyDetail != null) {
            ImageManager.getInstance(getContext()).displayImage(contentImage, strategyDetail.getCoverUrl(), R.drawable.focus_img_nonet, width, height);
        }
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Navigation happens only for a non-empty iting link; the report below is sent
                // whether or not a link was opened.
                if (strategyDetail != null && !StringUtils.isEmpty(strategyDetail.getIting())) {
                    DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
                    deepLinkHandler.handleUrl(getActivity(), strategyDetail.getIting());
                }

                reportUserRecord();
            }
        });

        closeImage = (ImageView) view.findViewById(R.id.main_iv_close);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                reportUserRecord();
            }
        });
    }

    /**
     * When called after onViewCreated, loads the cover immediately without the computed size; when
     * called earlier, onViewCreated does the loading instead.
     */
    public void setStrategyDetail(StrategyDetail strategyDetail) {
        this.strategyDetail = strategyDetail;

        if (this.strategyDetail != null && contentImage != null) {
            ImageManager.getInstance(getContext()).displayImage(contentImage, this.strategyDetail.getCoverUrl(), R.drawable.focus_img_nonet);
        }
    }

    @Override
    public void onStart() {
        // Full width with wrapped height lets the dialog layout set its own width from the screen,
        // while the window keeps the content height.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background, so only the inflated layout is visible around the
            // image.
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        super.onStart();
    }

    /**
     * Sends the detail's id to updateUserRecord; does nothing without a detail, and both the
     * success and error results are ignored.
     */
    private void reportUserRecord() {
        if (strategyDetail != null) {
            CommonRequest.updateUserRecord(strategyDetail.getStrategyDetailId(), new IDataCallBack<BaseModel>() {
                @Override
                public void onSuccess(@Nullable BaseModel result) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }
}
