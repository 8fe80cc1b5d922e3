/*
 * Binds a search-result track row on TrackAdapter's holder. Play count and duration are hidden
 * when not positive, the action button follows payment and download state, and paid tracks can
 * show a trailer or free flag. Its two click hooks only record an event under a search-specific
 * name.
 */
package com.ximalaya.ting.android.aliyun.search;

import android.content.Context;
import android.view.View;

import com.ximalaya.ting.android.aliyun.adapter.TrackAdapter;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.TrackDownloadHelper;
import com.ximalaya.ting.android.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.FileSizeFormatter;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.List;

public class SearchTrackAdapter extends TrackAdapter {

	public SearchTrackAdapter(Context context, List<Track> tracks,
			BaseFragment fragment) {
		super(context, tracks, fragment);
	}

	@Override
	protected void bindViewHolder(TrackViewHolder holder, Track track,
			int position) {
		// A zero count still writes "0" before hiding the view. A zero or negative duration just
		// hides allTime, which keeps its previous text.
		if (track.getPlayCount() > 0) {
			holder.playTimes .setText(FileSizeFormatter.formatCount(track.getPlayCount()));
			holder.playTimes.setVisibility(View.VISIBLE);
		} else {
			holder.playTimes.setText("0");
			holder.playTimes.setVisibility(View.GONE);
		}
		if (track.getDuration() > 0) {
			holder.allTime .setText(FileSizeFormatter.formatTime(track.getDuration()));
			holder.allTime.setVisibility(View.VISIBLE);
		} else {
			holder.allTime.setVisibility(View.GONE);
		}
		
		holder.cover.setTag(R.id.default_in_src, true);
		ImageManager.getInstance(context).displayImage(host, holder.cover, track.getValidCover(), R.drawable.bg_cover);
		
		holder.soundName.setText(track.getTrackTitle() == null ? "" : track.getTrackTitle());

		// A track counts as locked only if it is paid, not yet authorized, and neither free nor a
		// trailer. A paid trailer, for example, falls through to the download checks.
		boolean isPaymentTrack = track.isPaid() && !track.isAuthorized()
				&& !track.isFree() && !track.isTrailer();

		// The lock check comes first, so a locked track shows the lock even if it was downloaded.
		if (isPaymentTrack){
			holder.actionButton.setImageResource(R.drawable.ic_lock_orange);
			holder.actionButton.setEnabled(false);
		} else if(TrackDownloadHelper.isDownloaded(track)) {
			holder.actionButton.setImageResource(R.drawable.btn_downloaded);
			holder.actionButton.setEnabled(false);
		} else {
			holder.actionButton.setImageResource(R.drawable.btn_download_selector);
			holder.actionButton.setEnabled(true);
			
			// Tags are set only when the button is enabled, so locked and downloaded rows keep
			// whatever tags a recycled view carried.
			setHolderTags(holder.actionButton, track, position, holder);
		}


		// Only paid tracks can show a flag. Trailer wins over free, and a free track that is
		// already authorized shows no flag.
		if (track.isPaid()) {
			if (track.isTrailer()) {
				holder.flagIcon.setImageResource(R.drawable.ic_track_trailer);
			} else if (track.isFree() && !track.isAuthorized()) {
				holder.flagIcon.setImageResource(R.drawable.ic_track_free);
			} else {
				holder.flagIcon.setImageDrawable(null);
			}
		} else {
			holder.flagIcon.setImageDrawable(null);
		}

		holder.updateAt.setText(FileSizeFormatter.formatTime(track.getUpdatedAt()));
	}

	@Override
	protected void onDownloadClick() {
		CommonUtils.trackEvent(context, "search_sound_download");
	}

	@Override
	protected void onCoverClick() {
		CommonUtils.trackEvent(context, "search_sound_play");
	}
}
