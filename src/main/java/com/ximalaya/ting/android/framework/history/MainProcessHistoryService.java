/*
 * Serves history queries and changes only inside the main app process, passing each one to the
 * player manager returned by XmPlayerManager.getInstance. Outside the main process, calls do
 * nothing and queries return null, or 0 for the count and the album sort, so callers must handle
 * those values. init must be called first, because every method checks the process with the stored
 * context.
 */
package com.ximalaya.ting.android.framework.history;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.util.List;

public class MainProcessHistoryService implements HistoryService {
    private Context context;

    private MainProcessHistoryService() {
    }

    @Override
    public void init(Context ctx) {
        context = ctx;
    }

    @Override
    public void markAllDeleted(boolean isRadio) {
        if (BaseUtil.isMainProcess(context)) {
            XmPlayerManager.getInstance(context).markAllHistoryDeleted(isRadio);
        }
    }

    @Override
    public void deleteRadioHistory(Radio radio) {
        if (BaseUtil.isMainProcess(context)) {
            XmPlayerManager.getInstance(context).deleteRadioHistory(radio);
        }
    }

    @Override
    public Track getTrackByAlbumId(long albumId) {
        if (BaseUtil.isMainProcess(context)) {
            return XmPlayerManager.getInstance(context).getTrackByHistory(albumId);
        }
        return null;
    }

    @Override
    public Radio getRadioById(long radioId) {
        if (BaseUtil.isMainProcess(context)) {
            return XmPlayerManager.getInstance(context).getHistoryInfoByRadioID(radioId);
        }
        return null;
    }

    @Override
    public List<HistoryModel> getHistoryList() {
        if (BaseUtil.isMainProcess(context)) {
            // Returns the manager's list as given; null means either another process or no list
            // from the manager.
            return XmPlayerManager.getInstance(context).getTrackList();
        }
        return null;
    }

    @Override
    public int getHistoryCount() {
        if (BaseUtil.isMainProcess(context)) {
            // Here 0 cannot be told apart from an empty history.
            return XmPlayerManager.getInstance(context).getHistoryTrackListSize();
        }
        return 0;
    }

    @Override
    public List<Radio> getRadioHistoryList() {
        if (BaseUtil.isMainProcess(context)) {
            return XmPlayerManager.getInstance(context).getHisRadioList();
        }
        return null;
    }

    @Override
    public void addDataChangedCallback(IXmDataChangedCallback callback) {
        if (BaseUtil.isMainProcess(context)) {
            // Outside the main process the callback is not registered at all, so it gets no change
            // notices.
            XmPlayerManager.getInstance(context).addHistoryChangedCallback(callback);
        }
    }

    @Override
    public void removeDataChangedCallback(IXmDataChangedCallback callback) {
        if (BaseUtil.isMainProcess(context)) {
            XmPlayerManager.getInstance(context).removeHistoryChangedCallback(callback);
        }
    }

    @Override
    public int getAlbumSort(long albumId) {
        if (BaseUtil.isMainProcess(context)) {
            return XmPlayerManager.getInstance(context).getAlbumSortByAlbumId(albumId);
        }
        return 0;
    }

    @Override
    public void setAlbumSort(long albumId, int ascOrDesc) {
        if (BaseUtil.isMainProcess(context)) {
            // Outside the main process the sort change is dropped, not queued for later.
            XmPlayerManager.getInstance(context).putAlbumSortByAlbumId(albumId, ascOrDesc);
        }
    }

    @Override
    public void clearPlayList() {
        if (BaseUtil.isMainProcess(context)) {
            XmPlayerManager.getInstance(context).clearPlayList();
        }
    }

    @Override
    public void clearLocalHistory() {
        if (BaseUtil.isMainProcess(context)) {
            // Outside the main process nothing is cleared.
            XmPlayerManager.getInstance(context).clearAllLocalHistory();
        }
    }
}
