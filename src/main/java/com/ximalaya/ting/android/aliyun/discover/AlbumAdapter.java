/*
 * Binds albums into grid cells showing cover, title and a price line. When the first price option
 * is below list price the cell gets a limited-time discount tag; otherwise it gets a paid flag.
 * Cell width is computed once in the constructor from the screen's short side and drives the price
 * text size. An optional activity set through setActivityModel is shared by every cell's buy-now
 * button, and what a tap does depends on the current time against that activity's start and end.
 * Tapping anywhere else on a cell opens the album detail page through the owning fragment.
 */
package com.ximalaya.ting.android.aliyun.discover;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.album.AlbumDetailFragment;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DateUtil;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.album.ActivityModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumPriceTypeDetail;
import com.ximalaya.ting.android.opensdk.util.StringUtil;

import java.util.Date;
import java.util.List;

public class AlbumAdapter extends ViewHolderAdapter<Album> {
    /**
     * Fragment hosting this grid; clicks push the album detail page onto it.
     */
    private BaseFragment fragment;
    /**
     * When false, the buy-now button stays hidden even for paid albums.
     */
    private boolean showBuyNow;
    private Context context2;
    /**
     * Activity whose start and end times decide what a buy-now tap does; while it is null, buy-now
     * taps do nothing.
     */
    private ActivityModel activityModel;
    private int itemWidth;

    public AlbumAdapter(Context context, List<Album> data, BaseFragment fragment, boolean showBuyNow) {
        super(context, data);
        this.fragment = fragment;
        this.showBuyNow = showBuyNow;
        // Three columns share the short side after 50dp of total spacing; a 1080px side at density
        // 3 gives (1080 - 150) / 3 = 310px per cell.
        itemWidth = (DisplayUtil.getScreenShortSide(context) -
                DisplayUtil.dp2px(context, 10 * 5)) / 3;
    }

    public void setActivityModel(ActivityModel activityModel) {
        this.activityModel = activityModel;
    }

    @Override
    public void onItemClick(View v, Album data, int position, ViewHolderAdapter.ViewHolder holder) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_discount_activity;
    }

    @Override
    public ViewHolderAdapter.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void fillViewHolder(ViewHolderAdapter.ViewHolder holder, final Album album, int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder tvh = ((ViewHolder) holder);
            tvh.titleView.setText(album.getAlbumTitle());
            ImageManager.getInstance(context).displayImage(tvh.coverImage, album.getCoverUrlMiddle(), R.drawable.bg_cover);
            // Views are recycled, so tag, flag and price are reset before each bind; free albums
            // keep them empty.
            tvh.discountTag.setVisibility(View.INVISIBLE);
            tvh.paidFlag.setVisibility(View.INVISIBLE);
            tvh.priceView.setText("");
            if (album.isPaid()) {
                List<AlbumPriceTypeDetail> infos = album.getPriceTypeInfos();
                if (infos != null && infos.size() > 0) {
                    // Only the first price option is shown.
                    AlbumPriceTypeDetail aptd = infos.get(0);
                    if (aptd.getPrice() > aptd.getDiscountedPrice()) {
                        // The discount is the discounted-to-list price ratio scaled to tenths,
                        // formatted by StringUtil.subZeroAndDot to one place and used as the tag
                        // text.
                        String discoountText = StringUtil.subZeroAndDot(
                                aptd.getDiscountedPrice() / aptd.getPrice() * 10.0, 1);
                        tvh.discountTag.setVisibility(View.VISIBLE);
                        tvh.discountTag.setText(String.format("限时%s折", discoountText));
                        tvh.paidFlag.setVisibility(View.INVISIBLE);
                    } else {
                        tvh.discountTag.setVisibility(View.INVISIBLE);
                        tvh.paidFlag.setVisibility(View.VISIBLE);
                        tvh.buyNowView.setVisibility(View.GONE);
                    }
                    // The returned pair supplies the main price through getAccessKeyId and the
                    // second price through getAccessKeySecret; the two are joined with a single
                    // space.
                    AliyunCredentials priceText = AlbumPrices.buildPriceText(aptd, false);
                    SpannableString spannableString = new SpannableString(String.format("%s %s",
                            priceText.getAccessKeyId(), priceText.getAccessKeySecret()));
                    // The font shrinks as the text grows so it fits the cell: with a 310px width,
                    // 12 characters and 4dp = 12px, the size is 310 / 12 + 12 = 37px, and the
                    // second price gets 37 - 6 = 31px.
                    int textSize = itemWidth / spannableString.length()
                            + DisplayUtil.dp2px(context, 4);

                    int spSize = textSize - DisplayUtil.dp2px(context, 2);
                    tvh.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                    // The plus one skips the joining space, so the strike, smaller size and grey
                    // color cover only the second price through to the end.
                    int start = priceText.getAccessKeyId().length() + 1;
                    int end = spannableString.length();
                    StrikethroughSpan ssPrice =
                            new StrikethroughSpan();
                    spannableString.setSpan(ssPrice, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(spSize), start, end,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.parseColor("#626060"));
                    spannableString.setSpan(foregroundSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    tvh.priceView.setText(spannableString);
                }
            }
            // Visibility is decided here on every bind, overriding what the price branch set.
            tvh.buyNowView.setVisibility(album.isPaid() && showBuyNow ? View.VISIBLE : View.GONE);
            tvh.buyNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The throttle drops rapid repeat taps.
                    if (ClickThrottle.getInstance().isClickAllowed(v) && null != activityModel) {
                        long now = System.currentTimeMillis();
                        long startTime = activityModel.getStartAt();
                        long diffMills = startTime - now;
                        // The branches in order are: more than 24h ahead shows the full date;
                        // up to 24h ahead on another calendar day shows the hour tomorrow; later
                        // the same calendar day shows the hour today; started and not ended opens
                        // the detail page; past the end shows an ended message.
                        if (diffMills > 24 * 60 * 60 * 1000) {
                            String text = String.format("%s可打折购买，不见不散",
                                    DateUtil.formatDate(new Date(startTime)));
                            ToastUtil.showToast(text);
                        } else if (diffMills > 0 && !DateUtil.isSameDay(new Date(now),
                                new Date(startTime))) {
                            String text = String.format("明天%s点可打折购买，不见不散",
                                    DateUtil.getHour(new Date(startTime)));
                            ToastUtil.showToast(text);
                        } else if (diffMills > 0 && DateUtil.isSameDay(new Date(now),
                                new Date(startTime))) {
                            String text = String.format("今天%s可打折购买，不见不散",
                                    DateUtil.getHour(new Date(startTime)));
                            ToastUtil.showToast(text);
                        } else if (diffMills <= 0 && now <= activityModel.getEndAt()) {
                            fragment.addMainFragment(AlbumDetailFragment.newInstance(album));
                        } else if (now > activityModel.getEndAt()) {
                            ToastUtil.showToast("抱歉，活动已结束~");
                        }

                    }
                }
            });
            // Unlike buy-now, a tap on the cell opens the detail page whatever the activity state.
            tvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.getInstance().isClickAllowed(v)) {
                        fragment.addMainFragment(AlbumDetailFragment.newInstance(album));
                    }
                }
            });

        }
    }

    /**
     * Holds the cell's child views, looked up once per inflated view.
     */
    static class ViewHolder extends ViewHolderAdapter.ViewHolder {

        ImageView coverImage;

        TextView titleView;

        TextView priceView;

        ImageView paidFlag;

        TextView discountTag;

        TextView buyNowView;

        /**
         * Kept so the whole cell can get its own click listener.
         */
        View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            coverImage = (ImageView) itemView.findViewById(R.id.album_cover);
            titleView = (TextView) itemView.findViewById(R.id.album_title);
            priceView = (TextView) itemView.findViewById(R.id.album_price);
            paidFlag = (ImageView) itemView.findViewById(R.id.iv_paid_flag);
            discountTag = (TextView) itemView.findViewById(R.id.tv_discount_tag);
            buyNowView = (TextView) itemView.findViewById(R.id.tv_buy_now);
        }
    }
}
