/*
 * Starts and steers playback through the player manager, putting most play actions behind a
 * mobile-data check. runWithNetworkCheck is the shared gate: it runs the normal action at once
 * unless data use is restricted, in which case both the normal action and an alternative action go
 * to the traffic warning. Each play helper builds these two listeners, and several then switch
 * MainActivity to the play screen without waiting for the warning. playTrackById looks in the
 * current play list first and falls back to network requests.
 */
package com.ximalaya.ting.android.aliyun.helper;

import android.content.Context;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.framework.view.dialog.CustomAlertDialog.OnButtonClickListener;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器的一些操作，如果检查网络状态之类。
 */
public class PlaybackHelper {
    /**
     * 播放某个声音。
     *
     * @see #playTrackById(Context, long)
     */
    public static void playTrack(final Context context, final Track track, boolean switchFragment) {
        // A null track does nothing, and the screen does not switch either.
        if (track != null) {
            runWithNetworkCheck(new OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    XmPlayerManager.getInstance(context.getApplicationContext()).playList(Arrays.asList(track), 0);
                }
            }, new OnButtonClickListener() {
                @Override
                public void onButtonClick() {
                    // The alternative action only loads the one-track list at index 0, without
                    // starting playback.
                    XmPlayerManager.getInstance(context.getApplicationContext()).setPlayList(Arrays.asList(track), 0);
                }
            });

            // The switch happens right after the check call, even while a warning may still be
            // open.
            if (switchFragment && context instanceof MainActivity) {
                ((MainActivity) context).showPlayFragment();
            }
        }
    }

    /**
     * 播放一个声音列表，同时打开播放页面。
     */
    public static void playTracks(Context context, List<Track> trackList, int position) {
        playOrQueueTracks(context, trackList, position, true);
    }

    public static void playTracksAndShow(Context context, final List<Track> trackList, final int position,
                                         final boolean switchPlayFragment, final boolean force) {
        // Unlike the other list helpers, this one plays directly with no data-usage check; a null
        // or empty list does nothing.
        if (trackList == null || trackList.isEmpty()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        XmPlayerManager.getInstance(appContext).playList(trackList, position);
        if (switchPlayFragment && context instanceof MainActivity) {
            ((MainActivity) context).showPlayFragment();
        }
    }

    /**
     * 播放列表中指定位置的声音；需要流量提醒时，交由提醒处理，提醒中的另一操作只设置播放列表。
     */
    public static void playOrQueueTracks(Context context, final List<Track> tracks, final int position, boolean switchPlayFragment) {
        if (tracks == null || tracks.isEmpty()) {
            return;
        }

        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context.getApplicationContext()).playList(tracks, position);
            }
        }, new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context.getApplicationContext()).setPlayList(tracks, position);
            }
        });

        if (switchPlayFragment && context instanceof MainActivity) {
            ((MainActivity) context).showPlayFragment();
        }
    }

    /**
     * 如果当前正在播放的是Track，则返回此。
     */
    public static Track getCurrentTrack(Context context) {
        PlayableModel model = XmPlayerManager.getInstance(context).getCurrSound();
        if (model == null) {
            return null;
        }

        // Returns null both when nothing is current and when the current item is some other kind
        // of playable rather than a Track.
        return (model instanceof Track) ? (Track) model : null;
    }

    /**
     * 是否是当前的播放的Track。
     */
    public static boolean isCurrentTrack(Context context, Track track) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        // track must not be null; the result depends on Track.equals against the current sound.
        return track.equals(playerManager.getCurrSound());
    }

    public static boolean isCurrentTrackPlaying(Context context, Track track) {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        // True only when the track is current and the player reports playing, so a paused current
        // track gives false.
        return track.equals(playerManager.getCurrSound()) && playerManager.isPlaying();
    }

    /**
     * 播放某一首声音，注意此声音可能尚未加载到内存中。
     */
    public static void playTrackById(final Context context, long trackId) {
        Track t = new Track();
        // A bare Track carrying only the id, used to search the play list; it is found only if
        // Track.equals matches on that id.
        t.setDataId(trackId);

        XmPlayerManager playerManager = XmPlayerManager.getInstance(context);
        // 如果尚在播放列表，则直接按照列表播放。
        if (playerManager.getPlayList() != null && playerManager.getPlayList().contains(t)) {
            int index = playerManager.getPlayList().indexOf(t);
            if (index >= 0) {
                // Plays from the existing list and returns, which skips both the network lookup
                // and the data check.
                playerManager.play(index);
                if (context instanceof MainActivity) {
                    ((MainActivity) context).showPlayFragment();
                }
                return;
            }
        }

        // 如果不在播放列表中，则根据网络接口获取Track信息。此接口有两个。
        Map<String, String> params = new HashMap<String, String>();
        // Both requests receive the same "ids" map, which holds the single id as text.
        params.put("ids", "" + trackId);
        IDataCallBack<BatchTrackList> listener = new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(BatchTrackList batchTrackList) {
                handleBatchTracks(batchTrackList);
            }

            public void handleBatchTracks(BatchTrackList batchTrackList) {
                // The first track of a non-empty response is played through playTrack, with the
                // data check and a screen switch. Each request that succeeds this way triggers it.
                if (batchTrackList != null && batchTrackList.getTracks() != null && !batchTrackList.getTracks().isEmpty()) {
                    playTrack(context, batchTrackList.getTracks().get(0), true);
                }
            }

            @Override
            public void onError(int i, String s) {
            }
        };
        CommonRequest.batchPaidTracks(params, listener);
        CommonRequest.getBatchTracks(params, listener);
    }

    /**
     * 先进行网络流量校验，通过后，再处理业务操作。如果没有流量警告，则直接执行正常的操作回调。
     */
    public static void runWithNetworkCheck(final OnButtonClickListener normalOperation, final OnButtonClickListener warningOperation) {
        boolean wifiOnly = CommonUtils.isMobileDataRestricted();
        if (wifiOnly) {
            // When data use is restricted, the normal action runs only through the warning.
            // warningOperation may be null for callers that have no alternative.
            NetworkWarningHelper.showTrafficWarning(normalOperation, warningOperation);
        } else {
            normalOperation.onButtonClick();
        }
    }

    public static void playCommonTrackList(final Context context, final CommonTrackList trackList, final int index, boolean switchFragment) {
        // Returns only when index exceeds the list size: with 5 tracks, index 6 stops here and
        // index 4 goes on. trackList must not be null.
        if (index > trackList.getTracks().size()) {
            return;
        }
        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context).playList(trackList, index);
            }
        }, new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // Here the alternative action pauses the player.
                XmPlayerManager.getInstance(context).pause();
            }
        });

        if (switchFragment && context instanceof MainActivity) {
            ((MainActivity) context).showPlayFragment();
        }
    }

    public static void playCurrent(final Context context) {
        // The alternative action is null here, as it is in playPrevious and playNextTrack.
        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context).play();
            }
        }, null);
    }

    public static void playTrackAt(final Context context, final int position) {
        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context).play(position);
            }
        }, new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                // The alternative action stops the player instead of loading a list.
                XmPlayerManager.getInstance(context).stop();
            }
        });
    }

    public static void playPrevious(final Context context) {
        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context).playPre();
            }
        }, null);
    }

    public static void playNextTrack(final Context context) {
        runWithNetworkCheck(new OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                XmPlayerManager.getInstance(context).playNext();
            }
        }, null);
    }
}
