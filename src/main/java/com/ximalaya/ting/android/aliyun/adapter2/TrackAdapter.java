/*
 * Binds an album's tracks into item_track_simple rows. Each row shows title, creation time,
 * duration, play count, a playing indicator and a download button, plus, for paid tracks, a flag
 * icon and a price button. Clicks on the download and price views arrive in onItemClick, after a
 * click throttle and a network check. A price click opens SingleTrackPurchaseDialog with the price
 * from setPrice, or, when setPurchaseInfo enabled it, first a BuyConfirmDialog. setStrikeMode,
 * setPrice and setPurchaseInfo only store values; rows change on their next bind.
 */
package com.ximalaya.ting.android.aliyun.adapter2;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.dialog2.BuyConfirmDialog;
import com.ximalaya.ting.android.aliyun.dialog2.SingleTrackPurchaseDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.adapter.ViewHolderAdapter;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.List;

public class TrackAdapter extends ViewHolderAdapter<Track> {


    private BaseFragment fragment;
    /**
     * When true, paid tracks show the price struck through and without a bordered background, and
     * their download button is hidden.
     */
    private boolean strikeMode;
    /**
     * Stays 0 until setPrice is called, and a value of 0 or less hides the price button on locked
     * tracks.
     */
    private double price;
    private long albumId;
    /**
     * Chooses whether a price click goes through the confirmation dialog before the purchase
     * dialog.
     */
    private boolean buyDialogEnabled = false;
    /**
     * Used only in the confirmation dialog's message; fillViewHolder builds its own local price
     * text from price instead.
     */
    private String priceText;

    public TrackAdapter(BaseFragment fragment, List<Track> list, boolean strikeMode, long albumId) {
        super(fragment.getContext(), list);
        this.fragment = fragment;
        this.strikeMode = strikeMode;
        this.albumId = albumId;
    }

    public void setStrikeMode(boolean strikeMode) {
        this.strikeMode = strikeMode;
    }

    @Override
    public void onItemClick(View view, final Track item, int position, ViewHolder holder) {
        // The throttle check comes first, so rapid repeat taps are dropped before any other work.
        if (!ClickThrottle.getInstance().isClickAllowed(view)) {
            return;
        }

        // With no network a toast is shown and the click ends, even for a null item.
        if (NetworkType.getNetWorkType(context) == NetworkType.NetWorkType.NETWORKTYPE_INVALID) {
            Toast.makeText(context, "当前没有网络", Toast.LENGTH_SHORT).show();
            return;
        }

        if (item == null) {
            return;
        }

        // Only the download and price views are handled; clicks from any other view id do nothing.
        switch (view.getId()) {
            case R.id.download:
                // When downloadTrack returns true, the row's icon switches to downloaded and is
                // disabled at once, without rebinding the row.
                if (TrackDownloadHelper.downloadTrack(item)) {
                    CommonUtils.trackEvent(context, "album_soundlist_download");
                    TrackHolder itemHolder = (TrackHolder) holder;
                    itemHolder.downloadView.setImageResource(R.drawable.btn_downloaded);
                    itemHolder.downloadView.setEnabled(false);
                }
                break;
            case R.id.btn_price:
                if (buyDialogEnabled) {
                    showBuyDialog(item);
                } else {
                    showTrackDialog(item);
                }
                break;
        }
    }

    private void showTrackDialog(Track item) {
        // The purchase dialog opens only when the top activity is a MainActivity; otherwise the
        // click has no effect.
        Activity activity = BaseApplication.getTopActivity();
        if (activity instanceof MainActivity) {
            SingleTrackPurchaseDialog.newInstance(item, price).show(((MainActivity) activity).getSupportFragmentManager(), null);
        }
    }

    /**
     * Created on first use and then reused for every later confirmation.
     */
    private BuyConfirmDialog buyDialog;

    private void showBuyDialog(final Track item) {
        if (buyDialog == null) {
            // The album id is fixed when the dialog is first created; later calls reuse that
            // instance.
            buyDialog = new BuyConfirmDialog(albumId);
        }
        buyDialog.setContent(String.format("活动未开始,是否按原价%s购买?", priceText));
        // The listener is replaced on each call, so confirming opens the purchase dialog for the
        // track clicked last.
        buyDialog.setBuyNowListener(new BuyConfirmDialog.BuyNowListener() {

            @Override
            public void onBuyNow() {
                showTrackDialog(item);
            }
        });
        buyDialog.show(fragment.getChildFragmentManager(), "BuyEnsureDialogFragment");
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_track_simple;
    }

    @Override
    public ViewHolder createViewHolder(View view) {
        TrackHolder holder = new TrackHolder();

        holder.playIcon = (ImageView) view.findViewById(R.id.play_icon);


        holder.titleView = (TextView) view.findViewById(R.id.sound_title);
        holder.createTimeView = (TextView) view.findViewById(R.id.create_at);
        holder.durationView = (TextView) view.findViewById(R.id.duration);
        holder.playCountView = (TextView) view.findViewById(R.id.play_count);
        holder.downloadView = (ImageView) view.findViewById(R.id.download);
        holder.downloadLabel = view.findViewById(R.id.download_label);
        holder.borderView = view.findViewById(R.id.border);
        holder.flagView = (ImageView) view.findViewById(R.id.iv_flag);
        holder.priceButton = (Button) view.findViewById(R.id.btn_price);

        return holder;
    }


    @Override
    public void fillViewHolder(ViewHolder viewHolder, final Track item, int position) {
        TrackHolder holder = (TrackHolder) viewHolder;

        holder.titleView.setText(item.getTrackTitle() == null ? "" : item.getTrackTitle());
        holder.createTimeView.setText(FileSizeFormatter.formatTime(item.getCreatedAt()));

        // Only the current track shows the icon. While playing it uses the animated drawable; when
        // paused it uses a static wave drawable.
        if (PlaybackHelper.isCurrentTrack(context, item)) {
            if (XmPlayerManager.getInstance(context).isPlaying()) {
                holder.playIcon.setImageResource(R.drawable.anim_play_flag);
                if (holder.playIcon.getDrawable() instanceof AnimationDrawable) {
                    final AnimationDrawable animation = (AnimationDrawable) holder.playIcon.getDrawable();
                    // Starting the animation is posted to the view's queue, and the isRunning
                    // check avoids restarting one that is already running.
                    holder.playIcon.post(new Runnable() {
                        @Override
                        public void run() {
                            if (animation != null && !animation.isRunning()) {
                                animation.start();
                            }
                        }
                    });
                }
            } else {
                holder.playIcon.setImageResource(R.drawable.play_flag_wave_01);
            }
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
        // A zero play count hides the view while setting its text to "0".
        if (item.getPlayCount() > 0) {
            holder.playCountView.setText(FileSizeFormatter.formatCount(item.getPlayCount()));
            holder.playCountView.setVisibility(View.VISIBLE);
        } else {
            holder.playCountView.setText("0");
            holder.playCountView.setVisibility(View.GONE);
        }

        holder.durationView.setText(FileSizeFormatter.formatTime(item.getDuration()));

        // A downloaded track shows a disabled downloaded icon; otherwise the selector icon is
        // enabled, which resets reused rows.
        if (TrackDownloadHelper.isDownloaded(item)) {
            holder.downloadView.setImageResource(R.drawable.btn_downloaded);
            holder.downloadView.setEnabled(false);
        } else {
            holder.downloadView.setImageResource(R.drawable.btn_download_selector);
            holder.downloadView.setEnabled(true);
        }

        // The divider is hidden only on the last row; with 10 tracks, position 9 gives 9 + 1 = 10.
        if ((position + 1) == getCount()) {
            holder.borderView.setVisibility(View.INVISIBLE);
        } else {
            holder.borderView.setVisibility(View.VISIBLE);
        }

        setHolderTags(holder.downloadView, item, position, holder);

        if (item.isPaid()) {
            // Trailer takes priority over free. A free track shows its flag only when not yet
            // authorized, and any other paid track shows no flag.
            if (item.isTrailer()) {
                // 试听标志
                holder.flagView.setImageResource(R.drawable.ic_track_trailer);
            } else if (item.isFree() && !item.isAuthorized()) {
                // 免费标志
                holder.flagView.setImageResource(R.drawable.ic_track_free);
            } else {
                holder.flagView.setImageDrawable(null);
            }

            // Authorized, trailer and free tracks can be downloaded. Other paid tracks hide
            // download and show the price button only when price is above 0.
            if (item.isAuthorized() || item.isTrailer() || item.isFree()) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.priceButton.setVisibility(View.GONE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
                if (price > 0) {
                    // Built from the double's string form; for example, price 2.5 gives "¥2.5",
                    // and price 2 gives "¥2.0".
                    String priceText = "¥" + price;
                    if (strikeMode) {
                        SpannableString text = new SpannableString(priceText);
                        // The strike covers the whole text; the background is removed, and only
                        // the non-strike branch passes the button to setHolderTags.
                        text.setSpan(new StrikethroughSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.priceButton.setText(text);
                        holder.priceButton.setBackgroundResource(0);
                    } else {
                        holder.priceButton.setBackgroundResource(R.drawable.bg_price_tv_border);
                        holder.priceButton.setText(priceText);
                        setHolderTags(holder.priceButton, item, position, holder);
                    }
                    holder.priceButton.setVisibility(View.VISIBLE);
                } else {
                    holder.priceButton.setVisibility(View.GONE);
                }
            }

            // Runs after the branch above, so in strike mode every paid track's download view is
            // hidden, even an authorized one.
            if (strikeMode) {
                holder.downloadView.setVisibility(View.GONE);
            }
        }
        // Must come after every visibility change above, so the label always matches the final
        // state of the download view.
        holder.downloadLabel.setVisibility(holder.downloadView.getVisibility());
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Sets both values together; priceText is shown in the confirmation message only when
     * buyDialogEnabled is true.
     */
    public void setPurchaseInfo(boolean buyDialogEnabled, String priceText) {
        this.buyDialogEnabled = buyDialogEnabled;
        this.priceText = priceText;
    }

    protected static class TrackHolder extends ViewHolder {
        public ImageView playIcon;
        public TextView titleView;
        public TextView createTimeView;
        public TextView playCountView;
        public TextView durationView;
        public ImageView downloadView;
        public View downloadLabel;
        public View borderView;
        public ImageView flagView;
        public Button priceButton;

    }
}
