/*
 * Bottom sheet for buying one track. newInstance packs the track's album id and album title, the
 * track id, track title and price into the fragment arguments. initViews reads them back and shows
 * the title and price. The click listener then either pays for that single track through
 * PurchaseHelper, opens the batch-purchase page through MainActivity, or just closes the dialog.
 */
package com.ximalaya.ting.android.aliyun.dialog2;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.aliyun.album.BatchPurchaseFragment;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 单个声音购买弹窗
 */
public class SingleTrackPurchaseDialog extends BaseDialogFragment {


    /**
     * Filled from the arguments in initViews; they stay 0 or null when no arguments are set.
     */
    private long albumId;
    private String albumTitle;
    private long trackId;
    private String title;
    private double price;


    /**
     * Expects track.getAlbum() to be non-null. The values go into arguments rather than fields so
     * they survive the framework recreating the fragment.
     */
    public static SingleTrackPurchaseDialog newInstance(Track track, double price) {
        Bundle args = new Bundle();
        args.putLong("album_id", track.getAlbum().getAlbumId());
        args.putString("album_title", track.getAlbum().getAlbumTitle());
        args.putLong("track_id", track.getDataId());
        args.putString("title", track.getTrackTitle());
        args.putDouble("price", price);
        SingleTrackPurchaseDialog fragment = new SingleTrackPurchaseDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Bottom gravity plus the MATCH_PARENT width set in onStart makes the dialog run along the
        // bottom edge.
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return inflater.inflate(R.layout.dialog_fra_purchase_single_track_confirm, container, false);
    }

    @Override
    public void onStart() {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            // A null background drops the default dialog frame, so only the layout's own
            // background shows.
            window.setBackgroundDrawable(null);
        }
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            albumId = arguments.getLong("album_id");
            albumTitle = arguments.getString("album_title");
            trackId = arguments.getLong("track_id");
            title = arguments.getString("title");
            price = arguments.getDouble("price");
        }

        findView(R.id.iv_cancel).setOnClickListener(clickListener);
        findView(R.id.btn_purchase).setOnClickListener(clickListener);
        findView(R.id.btn_batch_purchase).setOnClickListener(clickListener);

        TextView titleView = (TextView) findView(R.id.tv_title);
        TextView priceView = (TextView) findView(R.id.tv_price);
        titleView.setText(title);
        // Formats to two decimals in the default locale: 3.5 shows as ¥3.50, or as ¥3,50 where the
        // locale uses a comma as the decimal separator.
        priceView.setText(String.format(Locale.getDefault(), "¥%.2f", price));

    }


    /**
     * Created as a field initializer along with the instance and attached to the three views in
     * initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.getInstance().isClickAllowed(v)) {
                switch (v.getId()) {
                    case R.id.btn_batch_purchase:
                        // The batch page receives the album id and this track's price. It is shown
                        // through the base showFragment, which only acts inside MainActivity,
                        // before this dialog closes.
                        showFragment(BatchPurchaseFragment.newInstance(albumId, price));
                        dismiss();
                        break;
                    case R.id.btn_purchase:
                        dismiss();
                        // Payment takes a list of track ids; here the list holds just this one
                        // track.
                        List<Long> list = new ArrayList<>();
                        list.add(trackId);
                        PurchaseHelper.payTracks(albumId, albumTitle, list, getContext());
                        break;
                    case R.id.iv_cancel:
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
