/*
 * Now-playing page showing the current track's cover, a purchase prompt for paid tracks the user
 * cannot play, and sound ads run by a SoundAdPresenter. loadData reads the current track through
 * PlaybackHelper and hides the prompt when the track is playable. The prompt is shown only when
 * the album passed to setAlbum matches the track's album. Player status events are received
 * between onResume and onPause; only onSoundSwitch acts on them. The ad controller learns whether
 * the page is active through the resumed flag, which ResumedChecker reads.
 */
package com.ximalaya.ting.android.aliyun.ad;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.dialog2.SingleTrackPurchaseDialog;
import com.ximalaya.ting.android.aliyun.fragment.BaseFragment;
import com.ximalaya.ting.android.aliyun.helper.PlaybackHelper;
import com.ximalaya.ting.android.aliyun.pay.PurchaseHelper;
import com.ximalaya.ting.android.aliyun.pay.AlbumPrices;
import com.ximalaya.ting.android.aliyun.view.DanmuAdView;
import com.ximalaya.ting.android.framework.callback.BackPressListener;
import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.ClickThrottle;
import com.ximalaya.ting.android.framework.util2.DisplayUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

/**
 * 播放器正在播放页
 */
public class PlayerDetailFragment extends BaseFragment implements IXmPlayerStatusListener {

	private ImageView coverView;
	private LinearLayout purchasePromptLayout;
	private TextView tipView;
	private TextView priceView;

	/**
	 * Set by loadData and cleared in onDestroyView; showing the prompt and buying both require its
	 * album id to equal currentAlbum's id.
	 */
	private Track currentTrack;
	private Album currentAlbum;

	/**
	 * Built in initView (releasing any earlier one), resumed in onResume and released in onDestroy. While paused it
	 * learns the state only through ResumedChecker.
	 */
	private DanmuAdCallbacks.DanmuAdViewCallback adController;

	/**
	 * True only between onResume and onPause; this is the value ResumedChecker reports.
	 */
	private boolean resumed;

	@Override
	protected View createLoadingView() {
		return null;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected View createErrorView() {
		return null;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Runs before the other lookups and finds the ad views itself.
		initAdController();

		coverView = (ImageView) findViewInContent(R.id.cover);
		purchasePromptLayout = (LinearLayout) findViewInContent(R.id.ll_purchase_prompt);
		tipView = (TextView) findViewInContent(R.id.tv_tip);
		priceView = (TextView) findViewInContent(R.id.tv_price);
		findViewInContent(R.id.btn_purchase).setOnClickListener(purchaseClickListener);

		final int shortSide = DisplayUtil.getScreenShortSide(getActivity());
		final int longSide = DisplayUtil.getScreenLongSide(getActivity());
		coverView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener removes itself so the sizing runs once. Returning false cancels
				// this draw pass, so the new layout params apply before anything is drawn.
				coverView.getViewTreeObserver().removeOnPreDrawListener(this);
				// Example: 1080x1920 at density 3 gives 0.6*1080=648 against a limit of about
				// 1920-429=1491, so 648 is used; a 1000x1000 screen at that density is capped at
				// about 571.
				int coverSize = (int) (0.6 * shortSide);
				int coverSizeLimit = longSide - DisplayUtil.dp2px(getActivity(), 143.0F);
				if(coverSize>coverSizeLimit){
					coverSize = coverSizeLimit;
				}
				ViewGroup.LayoutParams params =coverView.getLayoutParams();
				params.width=coverSize;
				params.height=coverSize;
				coverView.setLayoutParams(params);

				// The prompt is at least as tall as the cover.
				purchasePromptLayout.setMinimumHeight(coverSize);

				params =coverView.getLayoutParams();
				params.width=coverSize;
				purchasePromptLayout.setLayoutParams(params);

				return false;
			}
		});
	}

	private void initAdController() {
		// Any earlier presenter is released before being replaced, so two never run at once.
		if (adController != null) {
			adController.release();
		}
		// The presenter gets a ResumedChecker so it can ask whether this page is resumed.
		adController = new SoundAdPresenter(getContext(), new ResumedChecker());
		adController.setSoundAdImageView((ImageView) findViewInContent(R.id.iv_ad_big_image));
		adController.setCloseView(findViewInContent(R.id.iv_ad_close));
		adController.setDanmuAdView((DanmuAdView) findViewInContent(R.id.v_danmu_ad));
		adController.setCountdownViews(findViewInContent(R.id.ll_sound_ad_remain_time), (TextView) findViewInContent(R.id.tv_sound_ad_remain_time));
	}

	@Override
	protected void loadData() {
		currentTrack = PlaybackHelper.getCurrentTrack(getActivity());
		if(currentTrack!=null){
			// The prompt is hidden when the track is unpaid, authorized, free or a trailer, or
			// when the sample length in seconds still exceeds the position in ms/1000. Example:
			// sample 30 s at 12000 ms gives 12 < 30, so it hides. loadData never shows the prompt
			// itself.
			if(!currentTrack.isPaid()
					|| currentTrack.isAuthorized()
					|| currentTrack.isFree()
					|| currentTrack.isTrailer()
					||(currentTrack.getSampleDuration()>0
					&&currentTrack.getSampleDuration()> XmPlayerManager.getInstance(getContext()).getPlayCurrPositon()/1000)){
				hidePurchasePrompt();
			}
			// Reloads the large cover and hands it to the parent, which must be a PlayerFragment;
			// setSlideListener runs the callback straight away.
			setSlideListener(new BackPressListener(){
				@Override
				public void onBackPress() {
					ImageManager.getInstance(getActivity()).displayImage(PlayerDetailFragment.this, coverView, currentTrack.getCoverUrlLarge(), R.drawable.bg_player_cover, new ImageManager.LoadListener() {
						@Override
						public void onBitmapLoaded(String imageUri, Bitmap loadedBitmap) {
							if(getParentFragment()!=null) {
								((PlayerFragment)getParentFragment()).setBlurBackground(imageUri,coverView.getDrawable());
							}
						}
					});

				}
			});

		}
	}

	public void setAlbum(Album album){
		// Once the album is known, the prompt appears if the current track belongs to it and
		// cannot be played.
		currentAlbum=album;
		if(currentTrack!=null
				&&currentTrack.getAlbum().getAlbumId()==currentAlbum.getId()
				&&!currentTrack.canPlayTrack()){
			showPurchasePrompt(currentTrack);
		}
	}

	/**
	 * 显示购买提示
	 */
	private void showPurchasePrompt(Track track){
		if(currentAlbum==null||track.getAlbum().getAlbumId()!=currentAlbum.getId()){
			return;
		}
		purchasePromptLayout.setVisibility(View.VISIBLE);
		// A track with a sample gets the trial-over text, otherwise the charge text; the price
		// line depends on whether the album is sold whole.
		tipView.setText(track.getSampleDuration()>0?R.string.free_trial_over:R.string.charge_program);
		priceView.setText(getString(AlbumPrices.isWholeAlbum(currentAlbum)?
				R.string.album_purchase_whole_prompt:
				R.string.album_purchase_single_prompt));
	}

	/**
	 * 隐藏购买提示
	 */
	private void hidePurchasePrompt(){
		// INVISIBLE keeps the prompt's space in the layout.
		purchasePromptLayout.setVisibility(View.INVISIBLE);
	}

	private void handlePurchase(){
		if (currentAlbum != null && currentTrack != null&&currentTrack.getAlbum().getAlbumId()==currentAlbum.getId()) {
			// Whole-album pricing pays for the album directly; otherwise a single-track dialog is
			// shown with the album's discounted price.
			if(AlbumPrices.isWholeAlbum(currentAlbum)){
				PurchaseHelper.payAlbum(currentAlbum.getId(),
						currentAlbum.getAlbumTitle(),
						getContext());
			}else{
				SingleTrackPurchaseDialog
						.newInstance(currentTrack,
								AlbumPrices.getDiscountedPrice(currentAlbum))
						.show(getChildFragmentManager(), null);
			}
		}
	}

	private View.OnClickListener purchaseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!ClickThrottle.getInstance().isClickAllowed(v)){
				return;
			}
			switch (v.getId()) {
				case R.id.btn_purchase:
					handlePurchase();
					break;
				default:
					break;
			}

		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Data reloads on both hide and show.
		loadData();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fra_player_detail;
	}

	@Override
	public void onPlayStart() {

	}

	@Override
	public void onPlayPause() {

	}

	@Override
	public void onPlayStop() {

	}

	@Override
	public void onSoundPlayComplete() {

	}

	@Override
	public void onSoundPrepared() {

	}

	@Override
	public void onSoundSwitch(PlayableModel oldModel, PlayableModel newSound) {
		// Only the UI reload depends on isSafeToUpdate; the prompt decision below always runs.
		if (isSafeToUpdate()) {
			loadData();
		}

		boolean prePaid=false;
		// When playback switches to nothing, the old track's paid status decides whether its
		// prompt is shown; otherwise canPlayTrack on the new Track decides. Example: a new track
		// that cannot be played sets prePaid, shows the prompt and skips the hide below.
		if(newSound==null && oldModel instanceof Track){
			Track oldTrack=(Track)oldModel;
			prePaid=oldTrack.isPaid()&&!oldTrack.isAuthorized()&&!oldTrack.isFree()&&!oldTrack.isTrailer();
			if(prePaid){
				showPurchasePrompt(oldTrack);
			}
		}else{
			Track newTrack=null;
			if(newSound instanceof Track){
				newTrack=(Track)newSound;
				prePaid=!newTrack.canPlayTrack();
				if(prePaid){
					showPurchasePrompt(newTrack);
				}
			}
		}
		if(!prePaid){
			hidePurchasePrompt();
		}
	}

	@Override
	public void onBufferingStart() {

	}

	@Override
	public void onBufferingStop() {

	}

	@Override
	public void onBufferProgress(int progress) {

	}

	@Override
	public void onPlayProgress(int i, int i1) {

	}

	@Override
	public boolean onError(XmPlayerException e) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
		loadData();

		resumed = true;
		if (adController != null) {
			// A new ad is requested on every resume.
			adController.requestAd();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);

		resumed = false;
	}

  
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentTrack=null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The ad controller lives until onDestroy, outlasting the view.
		if (adController != null) {
			adController.release();
		}
	}

	/**
	 * Non-static, so isActive reads the fragment's live resumed flag.
	 */
	class ResumedChecker implements DanmuAdCallbacks.DanmuAdChecker {

		@Override
		public boolean isActive() {
			return resumed;
		}
	}
}
