/*
 * Player-side handler that follows track switches and resolves download paths once init has
 * registered it as a player status listener. On each sound switch it notifies content observers of
 * DataContentProvider's URI for code 2, but only for track or paid_track models that have an
 * album. It then records the new model. Download paths come from the download service looked up
 * through ServiceRouter on every call. Until init runs, sound switches are logged and dropped.
 */
package com.ximalaya.ting.android.framework.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.routeservice.ServiceRouter;

public class LocalMediaService implements IXmCommonBusinessHandle, IXmPlayerStatusListener {

    public static String TAG = "LocalMediaService";

    protected Context context;
    protected XmPlayerManager playerManager;
    private PlayableModel currentModel;


    /**
     * Keeps the application context so this long-lived handler does not hold a shorter-lived one.
     * Registering as a status listener is what routes onSoundSwitch calls here.
     */
    public void init(@NonNull Context context, @NonNull XmPlayerManager xmPlayerManager) {
        this.context = context.getApplicationContext();
        this.playerManager = xmPlayerManager;
        this.playerManager.addPlayerStatusListener(this);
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
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int progress) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        return true;
    }

    @Override
    public String getDownloadPlayPath(Track track) {
        return ServiceRouter.getInstance().getService(IDownloadService.class).getDownloadSavePath(track);
    }

    @Override
    public void isOldTrackDownload(Track track) {

    }

    @Override
    public void closeApp() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        if (this.context == null) {
            Logger.d("TAG", "LocalMediaService shall init first");
            return;
        }
        notifyTrackChange(playableModel1);

        currentModel = playableModel1;
    }

    private void notifyTrackChange(PlayableModel playableModel) {
        if (context == null) {
            Logger.d("TAG", "LocalMediaService shall init first");
            return;
        }
        if (null == playableModel) {
            return;
        }

        String kind = playableModel.getKind();
        // Kinds compare ignoring case, so "TRACK" also matches. The cast relies on models of these
        // kinds being Track instances.
        if ("track".equalsIgnoreCase(kind) || "paid_track".equalsIgnoreCase(kind)) {
            Track track = (Track) playableModel;

            // Tracks without an album send no change notification.
            if (track.getAlbum() != null) {
                this.context.getContentResolver().notifyChange(DataContentProvider.getUri(2),
                        null);
            }
        }
    }

}
