// Stand-in for the maker's SDK player service: the play engine on android.media.MediaPlayer, in the app's process.
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.constants.DTransferConstants;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.history.IPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Created and driven by XmPlayerManager (never started or bound as a service). All calls and all
 * listener callbacks run on the main thread.
 */
public class XmPlayerService extends Service {
    private static final String TAG = "XmPlayerService";
    private static final String KEY_PLAY_POSITION = "play_position_";
    private static final int PROGRESS_INTERVAL = 1000;

    private static XmPlayerService playerService;

    private Context context;
    private List<IXmPlayerStatusListener> statusListeners;
    private IXmDataCallback playListChangeListener;
    private final XmPlayListControl playListControl = new XmPlayListControl();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Track currTrack;
    private String currSource;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private boolean autoPlay;
    private boolean loadingPage;

    public static XmPlayerService getPlayerSrvice() {
        return playerService;
    }

    /**
     * Gives no binder in this stub, unlike the SDK's player service, which hands its player
     * interface to the client that binds it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void setup(Context context, List<IXmPlayerStatusListener> statusListeners) {
        this.context = context.getApplicationContext();
        this.statusListeners = statusListeners;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onMediaCompletion();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onMediaError(what, extra);
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (IXmPlayerStatusListener l : statusListeners) {
                    l.onBufferProgress(percent);
                }
            }
        });
        playerService = this;
    }

    public void release() {
        savePosition();
        handler.removeCallbacksAndMessages(null);
        IPlayerService history = history();
        if (history != null) {
            history.savePlayList();
        }
        mediaPlayer.release();
        playing = false;
        prepared = false;
        preparing = false;
        if (playerService == this) {
            playerService = null;
        }
    }

    public void setPlayListChangeListener(IXmDataCallback listener) {
        playListChangeListener = listener;
    }

    public XmPlayListControl getPlayListControl() {
        return playListControl;
    }

    public PlayableModel getCurrPlayModel() {
        return currTrack;
    }

    private IPlayerService history() {
        return ServiceRouter.getInstance().getService(IPlayerService.class);
    }

    // ---- play list

    /**
     * Takes the list as the new play list (a copy), nothing plays. A saved list brings its order
     * flag back in params (HistoryManager stores it under local_is_asc).
     */
    public void setPlayList(Map<String, String> params, List<Track> tracks) {
        playListControl.playList = tracks == null ? new ArrayList<Track>() : new ArrayList<>(tracks);
        playListControl.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        playListControl.reversed = Boolean.parseBoolean(playListControl.params.remove(DTransferConstants.LOCAL_IS_ASC));
        playListControl.currIndex = -1;
    }

    /**
     * Puts the list in the opposite order; the current track stays current.
     */
    public void permutePlayList() {
        Collections.reverse(playListControl.playList);
        if (playListControl.currIndex >= 0) {
            playListControl.currIndex = playListControl.playList.size() - 1 - playListControl.currIndex;
        }
        playListControl.reversed = !playListControl.reversed;
        IPlayerService history = history();
        if (history != null) {
            history.savePlayList();
        }
    }

    /**
     * Replaces the track with the same id (e.g. once it is bought).
     */
    public void updateTrackInPlayList(Track track) {
        int index = playListControl.playList.indexOf(track);
        if (index >= 0) {
            playListControl.playList.set(index, track);
        }
        if (track.equals(currTrack)) {
            currTrack = track;
        }
    }

    // ---- playing

    /**
     * Makes the track at index current without preparing it (play() starts it later).
     */
    public boolean selectTrack(int index) {
        if (index < 0 || index >= playListControl.playList.size()) {
            return false;
        }
        PlayableModel lastModel = currTrack;
        savePosition();
        stopMedia();
        playListControl.currIndex = index;
        currTrack = playListControl.playList.get(index);
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onSoundSwitch(lastModel, currTrack);
        }
        IPlayerService history = history();
        if (history != null) {
            history.savePlayList();
        }
        return true;
    }

    /**
     * Makes the track at index current and prepares it; it starts once prepared when autoPlay.
     * Returns false when nothing can be played there.
     */
    public boolean play(int index, boolean autoPlay) {
        if (!selectTrack(index)) {
            return false;
        }
        if (!currTrack.canPlayTrack() && currTrack.getSampleDuration() <= 0) {
            notifyError(new XmPlayerException(XmPlayerException.ERROR_NOT_AUTHORIZED, 0));
            return false;
        }
        IPlayerService history = history();
        if (history != null) {
            history.putTrack(currTrack);
        }
        return prepare(autoPlay);
    }

    private boolean prepare(boolean autoPlay) {
        String path = currTrack.getDownloadedSaveFilePath();
        currSource = !TextUtils.isEmpty(path) && new File(path).isFile() ? path : currTrack.getPlayUrl();
        if (TextUtils.isEmpty(currSource)) {
            notifyError(new XmPlayerException(XmPlayerException.ERROR_NO_SOURCE, 0));
            return false;
        }
        this.autoPlay = autoPlay;
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onBufferingStart();
        }
        try {
            mediaPlayer.setDataSource(currSource);
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Logger.e(TAG, "cannot play " + currSource, e);
            preparing = false;
            mediaPlayer.reset();
            notifyError(new XmPlayerException(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            return false;
        }
        return true;
    }

    private void onMediaPrepared() {
        preparing = false;
        prepared = true;
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onSoundPrepared();
        }
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onBufferingStop();
        }
        int position = getHistoryPos(currTrack.getDataId());
        if (position > 0 && position < mediaPlayer.getDuration()) {
            mediaPlayer.seekTo(position);
        }
        if (autoPlay) {
            start();
        }
    }

    private void start() {
        mediaPlayer.start();
        playing = true;
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onPlayStart();
        }
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL);
    }

    /**
     * Resumes the current track, preparing it again after a stop or a failure.
     */
    public void play() {
        if (currTrack == null || playing) {
            return;
        }
        if (prepared) {
            start();
        } else if (preparing) {
            autoPlay = true;
        } else if (currTrack.canPlayTrack() || currTrack.getSampleDuration() > 0) {
            prepare(true);
        } else {
            notifyError(new XmPlayerException(XmPlayerException.ERROR_NOT_AUTHORIZED, 0));
        }
    }

    public void pause() {
        if (preparing) {
            autoPlay = false;
        }
        if (!playing) {
            return;
        }
        mediaPlayer.pause();
        playing = false;
        handler.removeCallbacks(progressTick);
        savePosition();
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onPlayPause();
        }
    }

    public void stop() {
        if (currTrack == null) {
            return;
        }
        savePosition();
        stopMedia();
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onPlayStop();
        }
    }

    private void stopMedia() {
        handler.removeCallbacks(progressTick);
        mediaPlayer.reset();
        playing = false;
        prepared = false;
        preparing = false;
    }

    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayCurrPositon() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public boolean isOnlineSource() {
        return currSource != null && currSource.startsWith("http");
    }

    public boolean hasPreSound() {
        return playListControl.currIndex > 0 || hasMorePages(false);
    }

    public boolean hasNextSound() {
        return playListControl.currIndex + 1 < playListControl.playList.size() || hasMorePages(true);
    }

    public void playPre() {
        if (playListControl.currIndex > 0) {
            play(playListControl.currIndex - 1, true);
        } else {
            loadPage(false, true);
        }
    }

    public void playNext() {
        if (playListControl.currIndex + 1 < playListControl.playList.size()) {
            play(playListControl.currIndex + 1, true);
        } else {
            loadPage(true, true);
        }
    }

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int position = mediaPlayer.getCurrentPosition();
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onPlayProgress(position, mediaPlayer.getDuration());
            }
            // a preview ends at its sample length
            if (!currTrack.canPlayTrack() && position >= currTrack.getSampleDuration() * 1000) {
                stopMedia();
                clearPosition();
                for (IXmPlayerStatusListener l : statusListeners) {
                    l.onPlayStop();
                }
                return;
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private void onMediaCompletion() {
        stopMedia();
        clearPosition();
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onSoundPlayComplete();
        }
        if (hasNextSound()) {
            playNext();
        } else {
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onPlayStop();
            }
        }
    }

    private void onMediaError(int what, int extra) {
        stopMedia();
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onBufferingStop();
        }
        notifyError(new XmPlayerException(what, extra));
    }

    private void notifyError(XmPlayerException exception) {
        Logger.e(TAG, exception.getMessage());
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onError(exception);
        }
    }

    // ---- the played position of each track (ms)

    private void savePosition() {
        if (currTrack != null && prepared) {
            SharedPreferencesUtil.getInstanceForPlayer(context)
                    .saveInt(KEY_PLAY_POSITION + currTrack.getDataId(), mediaPlayer.getCurrentPosition());
        }
    }

    private void clearPosition() {
        SharedPreferencesUtil.getInstanceForPlayer(context).removeByKey(KEY_PLAY_POSITION + currTrack.getDataId());
    }

    public int getHistoryPos(long trackId) {
        return SharedPreferencesUtil.getInstanceForPlayer(context).getInt(KEY_PLAY_POSITION + trackId, 0);
    }

    // ---- paging through CommonRequest

    private int pageParam(String key, int defValue) {
        String value = playListControl.params == null ? null : playListControl.params.get(key);
        try {
            return value == null ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * The server page beyond the list's end (atEnd) or before its start, or 0 when there is none.
     * A reversed list ends with the album's earlier pages.
     */
    private int pageBeyond(boolean atEnd) {
        if (playListControl.params == null || TextUtils.isEmpty(playListControl.params.get(DTransferConstants.TRACK_BASE_URL))) {
            return 0;
        }
        int page = pageParam(DTransferConstants.PAGE, 1);
        if (atEnd != playListControl.reversed) {
            return page < pageParam(DTransferConstants.TOTAL_PAGE, 1) ? page + 1 : 0;
        }
        int prePage = pageParam(DTransferConstants.PRE_PAGE, page);
        return prePage > 1 ? prePage - 1 : 0;
    }

    private boolean hasMorePages(boolean atEnd) {
        return pageBeyond(atEnd) > 0;
    }

    /**
     * Loads the next page after the list's end (atEnd) or the one before its start, adds it there
     * and tells the play-list listener; andPlay then moves on to the neighbouring track.
     */
    public void loadPage(final boolean atEnd, final boolean andPlay) {
        final int target = pageBeyond(atEnd);
        if (target <= 0) {
            notifyPage(new ArrayList<Track>(), false, atEnd);
            return;
        }
        if (loadingPage) {
            return;
        }
        loadingPage = true;
        final Map<String, String> pageParams = new HashMap<>(playListControl.params);
        String url = pageParams.remove(DTransferConstants.TRACK_BASE_URL);
        pageParams.remove(DTransferConstants.TOTAL_PAGE);
        pageParams.remove(DTransferConstants.PRE_PAGE);
        pageParams.put(DTransferConstants.PAGE, String.valueOf(target));
        CommonRequest.baseGetRequest(url, pageParams, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList page) {
                loadingPage = false;
                addPage(page, target, atEnd, andPlay);
            }

            @Override
            public void onError(int code, String message) {
                loadingPage = false;
                if (playListChangeListener != null) {
                    try {
                        playListChangeListener.onError(code, message, atEnd);
                    } catch (RemoteException e) {
                        Logger.e(TAG, "play list listener", e);
                    }
                }
            }
        }, new CommonRequest.IRequestCallBack<TrackList>() {
            @Override
            public TrackList success(String response) {
                return new Gson().fromJson(response, TrackList.class);
            }
        });
    }

    private void addPage(TrackList page, int target, boolean atEnd, boolean andPlay) {
        List<Track> tracks = page.getTracks() == null ? new ArrayList<Track>() : new ArrayList<>(page.getTracks());
        if (playListControl.reversed) {
            Collections.reverse(tracks);
        }
        Map<String, String> params = playListControl.params;
        if (!params.containsKey(DTransferConstants.PRE_PAGE)) {
            params.put(DTransferConstants.PRE_PAGE, String.valueOf(pageParam(DTransferConstants.PAGE, 1)));
        }
        params.put(atEnd != playListControl.reversed ? DTransferConstants.PAGE : DTransferConstants.PRE_PAGE, String.valueOf(target));
        params.put(DTransferConstants.TOTAL_PAGE, String.valueOf(page.getTotalPage()));
        int neighbour;
        if (atEnd) {
            neighbour = playListControl.playList.size();
            playListControl.playList.addAll(tracks);
        } else {
            playListControl.playList.addAll(0, tracks);
            playListControl.currIndex += tracks.size();
            neighbour = playListControl.currIndex - 1;
        }
        IPlayerService history = history();
        if (history != null) {
            history.savePlayList();
        }
        notifyPage(tracks, hasMorePages(atEnd), atEnd);
        if (andPlay && !tracks.isEmpty()) {
            play(neighbour, true);
        }
    }

    private void notifyPage(List<Track> tracks, boolean hasMore, boolean atEnd) {
        if (playListChangeListener != null) {
            try {
                playListChangeListener.onDataReady(tracks, hasMore, atEnd);
            } catch (RemoteException e) {
                Logger.e(TAG, "play list listener", e);
            }
        }
    }
}
