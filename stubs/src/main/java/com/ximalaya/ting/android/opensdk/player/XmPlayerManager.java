// Stand-in for the maker's SDK player client: drives the in-process XmPlayerService and forwards history calls.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.framework.history.HistoryManager;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;
import com.ximalaya.ting.android.routeservice.service.history.IPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Before init() it answers defaults and ignores play calls. init() creates the player in this
 * process and, when the router has no IPlayerService yet, registers HistoryManager as it (the role
 * the player process had), then restores the saved play list without playing.
 */
public class XmPlayerManager {
    private static final String TAG = "XmPlayerManager";
    private static XmPlayerManager instance;

    private final Context context;
    private final List<IXmPlayerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<IXmAdsStatusListener> adsListeners = new CopyOnWriteArrayList<>();
    private final List<IConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private IXmDataCallback playListChangeListener;
    private XmPlayerService service;

    public interface IConnectListener {
        void onConnected();
    }

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmPlayerManager(context);
        }
        return instance;
    }

    /**
     * Stops the player, saves its state and forgets this manager.
     */
    public static synchronized void release() {
        if (instance != null && instance.service != null) {
            instance.service.release();
        }
        instance = null;
    }

    public void init() {
        if (service != null) {
            return;
        }
        ServiceRouter router = ServiceRouter.getInstance();
        if (router.getService(IPlayerService.class) == null) {
            router.init(context);
            router.registerService(IPlayerService.class, HistoryManager.class);
        }
        service = new XmPlayerService();
        service.setup(context, statusListeners);
        service.setPlayListChangeListener(playListChangeListener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (IConnectListener l : connectListeners) {
                    l.onConnected();
                }
            }
        });
        IPlayerService history = router.getService(IPlayerService.class);
        if (history != null) {
            history.restorePlayList(false);
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void addOnConnectedListerner(IConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeOnConnectedListerner(IConnectListener listener) {
        connectListeners.remove(listener);
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        statusListeners.remove(listener);
    }

    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        if (listener != null && !adsListeners.contains(listener)) {
            adsListeners.add(listener);
        }
    }

    public void removeAdsStatusListener(IXmAdsStatusListener listener) {
        adsListeners.remove(listener);
    }

    /**
     * One listener at a time; null removes it.
     */
    public void setPlayListChangeListener(IXmDataCallback listener) {
        playListChangeListener = listener;
        if (service != null) {
            service.setPlayListChangeListener(listener);
        }
    }

    // ---- playing

    public PlayableModel getCurrSound() {
        return service != null ? service.getCurrPlayModel() : null;
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    public void play() {
        if (service != null) {
            service.play();
        }
    }

    public void play(int index) {
        if (service != null) {
            service.play(index, true);
        }
    }

    public void pause() {
        if (service != null) {
            service.pause();
        }
    }

    public void stop() {
        if (service != null) {
            service.stop();
        }
    }

    public void playPre() {
        if (service != null) {
            service.playPre();
        }
    }

    public void playNext() {
        if (service != null) {
            service.playNext();
        }
    }

    public void playList(List<Track> list, int index) {
        if (service != null) {
            service.setPlayList(null, list);
            service.play(index, true);
        }
    }

    /**
     * Keeps the list's params, so its further pages can be loaded.
     */
    public void playList(CommonTrackList list, int index) {
        if (service != null) {
            service.setPlayList(list.getParams(), list.getTracks());
            service.play(index, true);
        }
    }

    public void setPlayList(List<Track> list, int index) {
        if (service != null) {
            service.setPlayList(null, list);
            service.selectTrack(index);
        }
    }

    public List<Track> getPlayList() {
        return service != null ? new ArrayList<>(service.getPlayListControl().getPlayList()) : new ArrayList<Track>();
    }

    public int getPlayListSize() {
        return service != null ? service.getPlayListControl().getPlayList().size() : 0;
    }

    public int getCurrentIndex() {
        return service != null ? service.getPlayListControl().getCurrIndex() : -1;
    }

    public boolean hasPreSound() {
        return service != null && service.hasPreSound();
    }

    public boolean hasNextSound() {
        return service != null && service.hasNextSound();
    }

    /**
     * Loads the page after the list's end; it arrives through the play-list listener. Returns the
     * list as it stands.
     */
    public List<Track> getNextPlayList() {
        if (service != null) {
            service.loadPage(true, false);
        }
        return getPlayList();
    }

    /**
     * Loads the page before the list's start; it arrives through the play-list listener.
     */
    public List<Track> getPrePlayList() {
        if (service != null) {
            service.loadPage(false, false);
        }
        return getPlayList();
    }

    /**
     * true when the list has been turned around by permutePlayList.
     */
    public boolean getPlayListOrder() {
        return service != null && service.getPlayListControl().getPlayListOrder();
    }

    public void permutePlayList() {
        if (service != null) {
            service.permutePlayList();
        }
    }

    public void updateTrackInPlayList(Track track) {
        if (service != null && track != null) {
            service.updateTrackInPlayList(track);
        }
    }

    /** ms */
    public int getPlayCurrPositon() {
        return service != null ? service.getPlayCurrPositon() : 0;
    }

    /** ms */
    public int getDuration() {
        return service != null ? service.getDuration() : 0;
    }

    public void seekTo(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    public boolean isOnlineSource() {
        return service != null && service.isOnlineSource();
    }

    /** The last played position of the track (ms), 0 when none. */
    public int getHistoryPos(long trackId) {
        return service != null ? service.getHistoryPos(trackId) : 0;
    }

    public void clearPlayCache() {
        deleteRecursively(new File(context.getCacheDir(), "player"));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Logger.e(TAG, "cannot delete " + file);
        }
    }

    // ---- sound ads: none are served

    public boolean isAdsActive() {
        return false;
    }

    public boolean isAdPlaying() {
        return false;
    }

    public void requestSoundAd() {
        // No ads are served: the answer is an empty list at once, with no fetch under way.
        for (IXmAdsStatusListener l : adsListeners) {
            l.onGetAdsInfo(new AdvertisList());
        }
    }

    // ---- listening history, kept by the IPlayerService

    private IPlayerService history() {
        return ServiceRouter.getInstance().getService(IPlayerService.class);
    }

    public void clearPlayList() {
        IPlayerService history = history();
        if (history != null) {
            history.clearPlayList();
        }
    }

    public void markAllHistoryDeleted(boolean isRadio) {
        IPlayerService history = history();
        if (history != null) {
            history.markAllDeleted(isRadio);
        }
    }

    public void deleteRadioHistory(Radio radio) {
        IPlayerService history = history();
        if (history != null) {
            history.deleteRadioHistory(radio);
        }
    }

    public Track getTrackByHistory(long albumId) {
        IPlayerService history = history();
        return history != null ? history.getTrackByAlbumId(albumId) : null;
    }

    public Radio getHistoryInfoByRadioID(long radioId) {
        IPlayerService history = history();
        return history != null ? history.getRadioById(radioId) : null;
    }

    public List<HistoryModel> getTrackList() {
        IPlayerService history = history();
        return history != null ? history.getHistoryList() : null;
    }

    public int getHistoryTrackListSize() {
        IPlayerService history = history();
        return history != null ? history.getHistoryCount() : 0;
    }

    public List<Radio> getHisRadioList() {
        IPlayerService history = history();
        return history != null ? history.getRadioHistoryList() : null;
    }

    public void addHistoryChangedCallback(IXmDataChangedCallback callback) {
        IPlayerService history = history();
        if (history != null) {
            history.addDataChangedCallback(callback);
        }
    }

    public void removeHistoryChangedCallback(IXmDataChangedCallback callback) {
        IPlayerService history = history();
        if (history != null) {
            history.removeDataChangedCallback(callback);
        }
    }

    public int getAlbumSortByAlbumId(long albumId) {
        IPlayerService history = history();
        return history != null ? history.getAlbumSort(albumId) : 0;
    }

    public void putAlbumSortByAlbumId(long albumId, int ascOrDesc) {
        IPlayerService history = history();
        if (history != null) {
            history.setAlbumSort(albumId, ascOrDesc);
        }
    }

    public void clearAllLocalHistory() {
        IPlayerService history = history();
        if (history != null) {
            history.clearLocalHistory();
        }
    }
}
