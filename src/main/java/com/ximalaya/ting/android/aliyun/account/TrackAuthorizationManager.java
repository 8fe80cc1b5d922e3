/*
 * Marks tracks in the player's play list as authorized, by album, by single id or by a list of
 * ids, and then tells the registered listeners. Each method flips only tracks not yet authorized,
 * passes each changed track back to the player, and plays the current index again when something
 * is playing. Listeners are notified in every case, including when no track matched.
 */
package com.ximalaya.ting.android.aliyun.account;

import android.content.Context;

import com.ximalaya.ting.android.aliyun.ALiYunApplication;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class TrackAuthorizationManager {
    /**
     * The application context, taken once at construction, is what every player lookup here uses.
     */
    private Context context;
    private List<TrackAuthorizationManager.Listener> listeners = new ArrayList<>();

    private TrackAuthorizationManager() {
        context = ALiYunApplication.getAppContext();
    }

    public static TrackAuthorizationManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void authorizeAlbum(long albumId) {
        for (Track track : XmPlayerManager.getInstance(context).getPlayList()) {
            // Tracks with no album are skipped; matching is by album id, so every track of that
            // album in the play list is updated.
            if (track.getAlbum() != null && track.getAlbum().getAlbumId() == albumId) {
                if (!track.isAuthorized()) {
                    track.setAuthorized(true);
                    // Only tracks whose flag actually changed are passed to updateTrackInPlayList.
                    XmPlayerManager.getInstance(context).updateTrackInPlayList(track);
                }
            }
        }
        if (XmPlayerManager.getInstance(context).isPlaying()) {
            // Only while playback is running is the current index played again; a paused or
            // stopped player is left alone.
            XmPlayerManager.getInstance(context).play(XmPlayerManager.getInstance(context).getCurrentIndex());
        }

        for (TrackAuthorizationManager.Listener listener : listeners) {
            listener.onAlbumAuthorized(albumId);
        }
    }

    public void authorizeTrack(long albumId, long trackId) {
        for (Track track : XmPlayerManager.getInstance(context).getPlayList()) {
            // Stops at the first track with this id, so later duplicates in the play list keep
            // their state.
            if (track.getDataId() == trackId) {
                if (!track.isAuthorized()) {
                    track.setAuthorized(true);
                    XmPlayerManager.getInstance(context).updateTrackInPlayList(track);
                }
                break;
            }
        }

        if (XmPlayerManager.getInstance(context).isPlaying()) {
            XmPlayerManager.getInstance(context).play(XmPlayerManager.getInstance(context).getCurrentIndex());
        }

        for (TrackAuthorizationManager.Listener listener : listeners) {
            listener.onTrackAuthorized(albumId, trackId);
        }
    }

    public void authorizeTracks(long albumId, List<Long> trackIds) {
        // A null or empty id list changes no track, but the replay and the notification below
        // still happen.
        if (trackIds != null && trackIds.size() > 0) {
            for (Track track : XmPlayerManager.getInstance(context).getPlayList()) {
                // contains boxes the long track id and compares with equals, so matching is by
                // value.
                if (trackIds.contains(track.getDataId())) {
                    if (!track.isAuthorized()) {
                        track.setAuthorized(true);
                        XmPlayerManager.getInstance(context).updateTrackInPlayList(track);
                    }
                }
            }
        }

        if (XmPlayerManager.getInstance(context).isPlaying()) {
            XmPlayerManager.getInstance(context).play(XmPlayerManager.getInstance(context).getCurrentIndex());
        }

        for (TrackAuthorizationManager.Listener listener : listeners) {
            listener.onTracksAuthorized(albumId);
        }
    }

    /**
     * Register a listener to receive callbacks of authorized albums and tracks.
     */
    public void addListener(TrackAuthorizationManager.Listener listener) {
        // Null and already registered listeners are ignored, so each listener is called once per
        // event.
        if (listener != null) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Remove a listener.
     */
    public void removeListener(TrackAuthorizationManager.Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Interface through which listeners are notified.
     */
    public interface Listener {
        void onAlbumAuthorized(long albumId);

        void onTrackAuthorized(long albumId, long trackId);

        void onTracksAuthorized(long albumId);
    }

    private static class InstanceHolder {
        static TrackAuthorizationManager INSTANCE = new TrackAuthorizationManager();
    }
}
