/*
 * Shows a mini play bar with the player's current track cover, title and album title, plus
 * play/pause and next buttons. Player-status and ad-status callbacks are registered in onResume
 * and removed in onPause. They drive the buffering spinner (showLoading/hideLoading) and the play
 * button icon. refreshCurrentTrack redraws the track info only when the current sound's data id
 * differs from the cached currentTrack. If the player service is not yet connected, loadData
 * defers that refresh to connectListener. Clicks are throttled, then pause, play or skip through
 * the player and PlaybackHelper, and send trace events carrying the current sound's id.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.CommonUtils;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;

import java.util.List;

public class PlayBarFragment extends BaseFragment implements View.OnClickListener,IXmPlayerStatusListener {
	
	private ImageView coverView;
	private ImageButton nextButton;
	private ImageButton playPauseButton;
	private ImageView playLoadingView;
	private ImageView playBtnBgView;
	/**
	 * Spinner animation created by showLoading and kept so hideLoading can cancel it; null while
	 * no spinner runs.
	 */
	private Animation loadingAnimation;
	private TextView trackTitleView;
	private TextView descView;

	/**
	 * Created in initView and registered and unregistered with the player alongside this fragment
	 * in onResume/onPause; ad events only toggle the spinner and the play icon.
	 */
	private IXmAdsStatusListener adsListener;

	/**
	 * Last track drawn; refreshCurrentTrack compares its data id with the player's current sound
	 * to skip redundant redraws. Null when nothing, or a model that is not a Track, is current.
	 */
	private Track currentTrack = null;

	/**
	 * Used only when loadData finds the player unconnected; isSafeToUpdate guards the refresh
	 * because the connection may arrive after the view is gone. Removed again in onPause and
	 * onDestroyView.
	 */
	private XmPlayerManager.IConnectListener connectListener = new XmPlayerManager.IConnectListener(){
		@Override
		public void onConnected() {
			if (!isSafeToUpdate()) {
				return;
			}
			refreshCurrentTrack();
		}
	};

	@Override
	protected View createLoadingView() {
		return null;
	}

	@Override
	protected View createErrorView() {
		return null;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_play_bar;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		coverView = (ImageView) findViewInContent(R.id.cover);
		nextButton = (ImageButton) findViewInContent(R.id.btn_next);
		playPauseButton = (ImageButton) findViewInContent(R.id.play_pause_b);
		playLoadingView = (ImageView) findViewInContent(R.id.loading_b);
		playBtnBgView = (ImageView) findViewInContent(R.id.play_btn_bg_b);
		trackTitleView = (TextView) findViewInContent(R.id.title_tv);
		descView = (TextView) findViewInContent(R.id.desc_tv);

		// A tap on the root reaches the default branch of onClick, so it is consumed without any
		// action.
		findViewInContent(R.id.play_bar_root).setOnClickListener(this);
		nextButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		findViewInContent(R.id.player_layout).setOnClickListener(this);

		adsListener = new IXmAdsStatusListener() {

			@Override
			public void onStartPlayAds(Advertis ad, int position) {
				// Ad audio is now playing, so any buffering spinner ends and the button shows the
				// pause icon.
				PlayBarFragment.this.onBufferingStop();
				updatePlayButton(true);
			}

			@Override
			public void onStartGetAdsInfo() {
				// Fetching ad info is shown with the same spinner as track buffering.
				PlayBarFragment.this.onBufferingStart();
			}

			@Override
			public void onGetAdsInfo(AdvertisList adsList) {
			}

			@Override
			public void onError(int what, int extra) {
			}

			@Override
			public void onCompletePlayAds() {
				PlayBarFragment.this.onBufferingStop();
				// The button mirrors the player's actual state after the ad, because the main
				// sound may or may not carry on playing.
				boolean playing = XmPlayerManager.getInstance(context.getApplicationContext()).isPlaying();
				updatePlayButton(playing);
			}

			@Override
			public void onAdsStopBuffering() {
				PlayBarFragment.this.onBufferingStop();
			}

			@Override
			public void onAdsStartBuffering() {
			}
		};
	}

	@Override
	protected void loadData() {
		// A connected player is read at once; otherwise connectListener performs the first
		// refresh.
		XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context.getApplicationContext());
		if (xmPlayerManager.isConnected()) {
			refreshCurrentTrack();
		}else xmPlayerManager.addOnConnectedListerner(connectListener);
	}

	private void showLoading() {
		// Hides the button background and starts a fresh spinner; each call builds a new animation
		// and overwrites loadingAnimation.
		if (playLoadingView != null && playBtnBgView != null) {
			playBtnBgView.setVisibility(View.GONE);
			playLoadingView.setVisibility(View.VISIBLE);
			playLoadingView.setImageResource(R.drawable.player_loading);
			// Rotates 0 to 360 degrees about the view's centre (0.5 of its own width and height),
			// one turn per 1000 ms, repeating without end at constant speed.
			loadingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			loadingAnimation.setDuration(1000);
			loadingAnimation.setRepeatCount(RotateAnimation.INFINITE);
			loadingAnimation.setRepeatMode(RotateAnimation.RESTART);
			loadingAnimation.setInterpolator(new LinearInterpolator());
			loadingAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Whenever the spinner ends, the loading view is hidden as well.
					playLoadingView.setVisibility(View.GONE);
				}
			});
			playLoadingView.startAnimation(loadingAnimation);
		}
	}

	/**
	 * Can be called with no spinner running, since every step checks for null; it cancels and
	 * clears the animation, then restores the button background.
	 */
	private void hideLoading() {
		if (loadingAnimation != null) {
			loadingAnimation.cancel();
			loadingAnimation = null;
		}
		if (playLoadingView != null) {
			playLoadingView.clearAnimation();
			playLoadingView.setVisibility(View.GONE);
		}

		if (playBtnBgView != null) {
			playBtnBgView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPlayStart() {
		// A start may mean a new sound, so the track info is refreshed before the pause icon is
		// forced.
		refreshCurrentTrack();
		updatePlayButton(true);
	}

	@Override
	public void onPlayPause() {
		updatePlayButton(false);
	}

	@Override
	public void onPlayStop() {
		updatePlayButton(false);
	}

	@Override
	public void onSoundPlayComplete() {
		updatePlayButton(false);
	}

	@Override
	public void onSoundPrepared() {
	}

	@Override
	public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
		refreshCurrentTrack();
	}

	@Override
	public void onBufferingStart() {
		showLoading();
	}

	@Override
	public void onBufferingStop() {
		hideLoading();
	}

	@Override
	public void onBufferProgress(int percent) {

	}

	@Override
	public void onPlayProgress(int currPos, int duration) {

	}

	@Override
	public boolean onError(XmPlayerException e) {
		// The track view is redrawn and the spinner stopped before the network-error toast, so the
		// bar does not stay stuck in loading.
		refreshCurrentTrack();
		hideLoading();
		showToastResId(R.string.net_error);

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events sent while paused were missed, so the button and track are resynced from the
		// player right after registering; a page trace event is sent on every resume.
		XmPlayerManager.getInstance(getActivity()).addAdsStatusListener(adsListener);
		XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
		updatePlayButton(XmPlayerManager.getInstance(getActivity()).isPlaying());
		refreshCurrentTrack();
		reportSlipPage();
	}

	@Override
	public void onPause() {
		// All three listeners are removed before super.onPause so no callback reaches a paused
		// fragment.
		XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
		XmPlayerManager.getInstance(getActivity()).removeAdsStatusListener(adsListener);
		XmPlayerManager.getInstance(getActivity()).removeOnConnectedListerner(connectListener);
		super.onPause();
	}

	private void reportSlipPage() {
		XmTraceApi.TraceEventBuilder builder = new XmTraceApi.TraceEventBuilder()
				.setMetaId(30800)
				.setServiceId("slipPage");
		builder.send();
	}

	/**
	 * True shows the pause icon (a tap will pause), false shows the play icon; it does nothing
	 * before initView has found the button.
	 */
	private void updatePlayButton(boolean isPlay) {
		if(null != playPauseButton) {
			if (isPlay) {
				playPauseButton.setImageResource(R.drawable.player_toolbar_pause_bg);
			} else {
				playPauseButton.setImageResource(R.drawable.player_toolbar_play_bg);
			}
		}
	}

	private void refreshCurrentTrack() {
		if (!isSafeToUpdate()) return;
		XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context.getApplicationContext());
		// The play icon is updated on every call, even when the track redraw below is skipped.
		updatePlayButton(xmPlayerManager.isPlaying());
		PlayableModel curModel = xmPlayerManager.getCurrSound();
			//当前声音可能为空
		Logger.e("fHistory:cur:", curModel == null ? "empty" : curModel.toString());

		// Any current model that is not a Track is treated as no track.
		Track track = curModel instanceof Track ? (Track) curModel : null;
		//如果两次track一样，不需要刷新UI
		if (currentTrack != null && track != null
				&& track.getDataId() == currentTrack.getDataId()) {
			return;
		}else currentTrack = track;
		if (currentTrack != null) {
			// The middle-size cover is preferred; TextUtils.isEmpty also catches null, falling
			// back to the small cover.
			String cover = !TextUtils.isEmpty(currentTrack.getCoverUrlMiddle()) ? currentTrack.getCoverUrlMiddle() : currentTrack.getCoverUrlSmall();
			ImageManager.getInstance(getActivity().getApplicationContext()).displayImage(this,coverView,cover,R.drawable.bg_track);
			trackTitleView.setText(currentTrack.getTrackTitle());
			descView.setText(currentTrack.getAlbum() == null ? "" : currentTrack.getAlbum().getAlbumTitle());
		} else {
			trackTitleView.setText(R.string.no_play_track_tip);
			descView.setText("");
			// With no track a null URL is passed, with bg_track as the default image.
			ImageManager.getInstance(getActivity().getApplicationContext()).displayImage(this,coverView,null,R.drawable.bg_track);
		}
		// The next button is recomputed only when the track changes, since the early return skips
		// it.
		updateNextButtonState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		XmPlayerManager.getInstance(getActivity().getApplicationContext()).removeOnConnectedListerner(connectListener);
	}

	@Override
	public void onClick(View view) {
		// Throttled clicks return before any tracking or player call.
		if (!ClickThrottle.getInstance().isClickAllowed(view)) return;
		XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(getActivity());
		// id stays 0 when there is no current sound, so trace events then carry "0".
		long id = 0;
		if (null != xmPlayerManager && null != xmPlayerManager.getCurrSound()) {
			id = xmPlayerManager.getCurrSound().getDataId();
		}

		switch (view.getId()) {
			case R.id.play_pause_b:
				// The analytics event is logged even when there is no sound to toggle.
				CommonUtils.trackEvent(getActivity(), "miniplay_play");
				if (xmPlayerManager.getCurrSound() == null) {
					break;
				}
				// A playing sound is paused directly; otherwise PlaybackHelper resumes it. The
				// trace records the new state: true means play.
				if (xmPlayerManager.isPlaying()) {
					xmPlayerManager.pause();
					reportPlayToggle(false,id);
				} else {
					PlaybackHelper.playCurrent(getActivity());
					reportPlayToggle(true,id);
				}
				break;
			case R.id.btn_next:
				CommonUtils.trackEvent(getActivity(), "miniplay_next");
				if (xmPlayerManager.getCurrSound() == null) {
					break;
				}
				PlaybackHelper.playNextTrack(getActivity());
				reportNextClick(id);
				break;
			case R.id.player_layout:
				CommonUtils.trackEvent(getActivity(), "miniplay_click");
				// A tap on player_layout only applies status-bar padding and reports the click
				// here.
				applyStatusBarPadding();
				reportPlayerClick(id);
				break;
			default:
				break;
		}
	}

	private void reportNextClick(long id) {
		XmTraceApi.TraceEventBuilder builder = new XmTraceApi.TraceEventBuilder()
				.click(30802)
				.putParam("trackId", String.valueOf(id));
		builder.send();
	}

	private void reportPlayerClick(long id) {
		XmTraceApi.TraceEventBuilder builder = new XmTraceApi.TraceEventBuilder()
				.click(30803)
				.putParam("trackId", String.valueOf(id));
		builder.send();
	}

	private void reportPlayToggle(boolean isPlay, long id) {
		XmTraceApi.TraceEventBuilder builder = new XmTraceApi.TraceEventBuilder()
				.click(30801)
				.putParam("trackId", String.valueOf(id))
				.putParam("item", isPlay ? "play" : "pause");
		builder.send();
	}

	/**
	 * 处理“下一首”按钮是否可用的情况
	 */
	private void updateNextButtonState() {
		int index = XmPlayerManager.getInstance(getActivity()).getCurrentIndex();
		List<Track> trackList = XmPlayerManager.getInstance(getActivity()).getPlayList();

		//当播放列表为空
		if (trackList == null || trackList.isEmpty()) {
			nextButton.setEnabled(false);
		} else {
			int size = trackList.size();
			// Example with 3 tracks: index 0 or 1 enables next, index 2 disables it; a
			// single-track list at index 0 disables it.
			if (index == 0) {//当当前播放位置下标为0
				if (size == 1) //只存在一条
					nextButton.setEnabled(false);
				else
					nextButton.setEnabled(true);
			} else if (index == (size - 1)) {//当当前播放位置为最后一条
				nextButton.setEnabled(false);
			} else {
				nextButton.setEnabled(true);
			}
		}
	}
}
