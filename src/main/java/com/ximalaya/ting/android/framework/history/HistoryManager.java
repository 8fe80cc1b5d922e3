/*
 * Keeps the player's listening history, a newest-first list of track and radio HistoryModel
 * entries, and saves and restores the player's current play list, both stored as JSON in a private
 * preferences file. init must run first: it creates the preferences and, on a background task,
 * moves or merges older history data and in most cases loads the list. Until historyList is
 * loaded, putTrack, putRadio, updateRadioEndTime and the id lookups do nothing. Each change to the
 * list ends in saveHistoryList, which serializes asynchronously, writes the JSON and then notifies
 * data-changed callbacks. restorePlayList reports its outcome through playListLoadState to
 * listeners queued by addPlayListLoadListener.
 */
package com.ximalaya.ting.android.framework.history;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.history.IPlayerService;
import com.ximalaya.ting.android.routeservice.service.history.PlayListLoadListener;
import com.ximalaya.ting.android.routeservice.xdcs.XdcsService;
import com.ximalaya.ting.android.routeservice.base.IXmDataChangedCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HistoryManager implements IPlayerService {
    /**
     * Name of the private preferences file that holds the migrated history and play list; the
     * older copies live in the player preferences reached through getInstanceForPlayer.
     */
    private static final String REF_PLAY_LIST = "ting_play_private_data";
    private static final String TAG = "HistoryManagerForPlay";

    private final static String REF_KEY_HISTORY_DATA = "history_radio_track_data";
    private static final String REF_KEY_RADIO_HISTORY_DATA = "history_radio_data";
    private static final String REF_KEY_RADIO_TRACK_DATA = "history_listener_data";
    /**
     * Read and written through SharedPreferencesUtil.getInstance, not through this class's private
     * file; it is set once the legacy radio and track lists have been merged.
     */
    private static final String REF_KEY_HAS_TRANSLATED = "has_his_translated";
    /**
     * Flag in the private file marking history migration as done; once it is true, migrateHistory
     * only loads the list.
     */
    private final static String REF_KEY_MOVED_FROM_TING = "history_move_from_ting_data";
    /**
     * Same kind of flag for the play list, set by migratePlayList only after both the index and
     * the list have moved.
     */
    private static final String REF_KEY_PLAY_LIST_MOVED_FROM_TING = "play_list_move_from_ting_data";

    private static final String REF_KEY_PLAY_INDEX = "history_play_index";
    private static final String REF_KEY_PLAY_LIST = "history_play_list";

    private Context context;

    /**
     * Null until loadHistoryList or saveHistoryList runs. A copy-on-write list lets loops remove
     * entries while iterating, because they walk a snapshot. Index 0 is the newest entry.
     */
    private CopyOnWriteArrayList<HistoryModel> historyList = null;

    private SharedPreferencesUtil preferences;
    /**
     * Cap applied only by putTrack and putRadio: when the list already holds this many entries,
     * the last (oldest) one is dropped before the new one goes in front.
     */
    private int maxHistorySize = 100;
    private List<IXmDataChangedCallback> dataChangedCallbacks = new CopyOnWriteArrayList<IXmDataChangedCallback>();
    /**
     * Guarded by synchronizing on the list itself; each listener is called at most once and then
     * dropped.
     */
    private List<PlayListLoadListener> playListLoadListeners = new ArrayList<PlayListLoadListener>();

    // -2: play list not loaded yet, -1: load failed, otherwise the restored play index
    private volatile int playListLoadState = -2;

    private HistoryManager() {
    }

    @Override
    public void init(Context ctx) {
        // Must come before every other call: preferences is created here, and loadHistoryList
        // returns early while context is null.
        this.context = ctx;
        preferences = new SharedPreferencesUtil(context, REF_PLAY_LIST, Context.MODE_PRIVATE);
        // Migration reads and writes preferences, so it runs off the calling thread; history
        // methods called before it finishes may find historyList still null.
        MyAsyncTask<Void, Void, Void> dataInitTask = new MyAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                migrateHistory();
                return null;
            }
        };
        dataInitTask.myexec();
    }


    /**
     * 迁移之前的历史数据 分离XmPlayListControl 和 历史有关的数据 XmPlayerSrv 与 历史记录相关的数据
     */
    private void migrateHistory() {
        boolean success;
        // Already migrated: just load the stored JSON.
        if (preferences.getBoolean(REF_KEY_MOVED_FROM_TING, false)) {
            loadHistoryList();
            return;
        } else if (SharedPreferencesUtil.getInstanceForPlayer(context).contains(REF_KEY_HISTORY_DATA)) {
            String jsonStr = SharedPreferencesUtil.getInstanceForPlayer(context).getString(REF_KEY_HISTORY_DATA);
            if (jsonStr != null) {
                success = preferences.getSettings().edit().putString(REF_KEY_HISTORY_DATA, jsonStr).commit();
                if (success) {
                    SharedPreferencesUtil.getInstanceForPlayer(context).removeByKey(REF_KEY_HISTORY_DATA);
                }
            } else {
                // The key is present but its value is null, so there is nothing to move and the
                // step counts as done.
                success = true;
            }
            loadHistoryList();
        } else if (checkAndMarkTranslated(context)) {
            success = true;
        } else {
            // do translate
            mergeLegacyHistory();
            success = true;
        }
        // The done flag is written only on success, so a failed copy is retried on the next init.
        if (success) {
            preferences.saveBoolean(REF_KEY_MOVED_FROM_TING, true);
        }
    }

    /**
     * Moves the saved play index and play list from the player preferences into the private file,
     * each key on its own. It runs at the start of every restorePlayList and returns at once after
     * one complete move.
     */
    private void migratePlayList() {
        boolean indexSuccess;
        if (preferences.getBoolean(REF_KEY_PLAY_LIST_MOVED_FROM_TING, false)) {
            return;
        } else if (SharedPreferencesUtil.getInstanceForPlayer(context).contains(REF_KEY_PLAY_INDEX)) {
            int index = SharedPreferencesUtil.getInstanceForPlayer(context).getInt(REF_KEY_PLAY_INDEX, 0);
            // commit is synchronous and reports success; the old key is removed only after it
            // returned true.
            indexSuccess = preferences.getSettings().edit().putInt(REF_KEY_PLAY_INDEX, index).commit();
            if (indexSuccess) {
                SharedPreferencesUtil.getInstanceForPlayer(context).removeByKey(REF_KEY_PLAY_INDEX);
            }
        } else {
            indexSuccess = true;
        }
        boolean success;
        if (SharedPreferencesUtil.getInstanceForPlayer(context).contains(REF_KEY_PLAY_LIST)) {
            String json = SharedPreferencesUtil.getInstanceForPlayer(context).getString(REF_KEY_PLAY_LIST);
            success = preferences.getSettings().edit().putString(REF_KEY_PLAY_LIST, json).commit();
            if (success) {
                SharedPreferencesUtil.getInstanceForPlayer(context).removeByKey(REF_KEY_PLAY_LIST);
            }
        } else {
            success = true;
        }
        // Both parts must have moved before the flag is set, or the next restore tries again; a
        // part that already moved is absent from the old store and then counts as done.
        if (success && indexSuccess) {
            preferences.saveBoolean(REF_KEY_PLAY_LIST_MOVED_FROM_TING, true);
        }
    }

    @Override
    public void clearLocalHistory() {
        // Before the list is loaded there is nothing to clear, and the stored JSON is left as it
        // is.
        if (historyList != null) {
            historyList.clear();
            persistHistory();
        }
    }

    /**
     * 将历史记录全部标记为已删除
     *
     * @param isRadio 是否是直播数据
     */
    @Override
    public void markAllDeleted(boolean isRadio) {
        // Soft delete: entries stay in the list with a deleted flag and a time. With isRadio false
        // every entry, radios included, is marked; with true only radio entries are.
        if (historyList != null) {
            for (HistoryModel model : historyList) {
                if (isRadio && model.isRadio || !isRadio) {
                    model.setDeleted(true);
                    model.setDeleteTime(System.currentTimeMillis());
                }
            }
            persistHistory();
        }
    }

    @Override
    public void deleteRadioHistory(Radio radio) {
        // Marks every radio entry whose data id matches. A null radio, or a radio entry without a
        // radio, ends the loop through the catch, and the list is still persisted.
        if (historyList != null) {
            try {
                for (HistoryModel model : historyList) {
                    if (model.isRadio) {
                        if (model.getRadio().getDataId() == radio.getDataId()) {
                            model.setDeleted(true);
                            model.setDeleteTime(System.currentTimeMillis());
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            persistHistory();
        }
    }

    @Override
    public Track getTrackByAlbumId(long albumId) {
        Track track = null;

        if (this.historyList == null) {
            return track;
        }
        try {
            for (HistoryModel model : this.historyList) {
                if (!model.isRadio
                        && model.getTrack() != null
                        && model.getTrack().getAlbum() != null
                        && model.getTrack().getAlbum().getAlbumId() == albumId) {
                    track = model.getTrack();
                    break;
                }
            }
        } catch (Exception exception) {
        }
        return track;
    }

    @Override
    public Radio getRadioById(long radioId) {
        Radio radio = null;
        if (this.historyList == null) {
            return radio;
        }
        try {
            for (HistoryModel model : historyList) {
                if (model.isRadio && model.getRadio().getDataId() == radioId) {
                    radio = model.getRadio();
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return radio;
    }

    @Override
    public List<HistoryModel> getHistoryList() {
        // A list that is not loaded yet triggers a load from preferences, so this call may read
        // storage. It returns the live list, not a copy.
        if (this.historyList == null) {
            this.loadHistoryList();
        }
        return this.historyList;
    }

    @Override
    public int getHistoryCount() {
        if (this.historyList == null || this.historyList.size() == 0) {
            return 0;
        }
        return this.historyList.size();
    }


    @Override
    public List<Radio> getRadioHistoryList() {
        List<Radio> radios;
        try {
            List<HistoryModel> models = this.getHistoryList();
            radios = new ArrayList<Radio>();
            for (HistoryModel model : models) {
                if (model.isRadio && !model.isDeleted()) {
                    radios.add(model.getRadio());
                }
            }
            if (radios.size() > 0) {
                return radios;
            }
            return null;
        } catch (Exception e) {
            radios = new ArrayList<Radio>();
        }
        return radios;
    }


    @Override
    public void putRadio(Radio radio) {
        if (historyList == null || radio == null) {
            return;
        }
        try {
            // Removing while iterating is allowed here because the copy-on-write iterator walks a
            // snapshot.
            for (HistoryModel model : historyList) {
                Radio r = model.getRadio();
                if (r != null && r.getDataId() == radio.getDataId()) {
                    historyList.remove(model);
                }
            }
            if (historyList.size() >= maxHistorySize) {
                historyList.remove(historyList.size() - 1);
            }
            HistoryModel model = new HistoryModel(radio, false);
            // Start and end are set to now and now plus 1 ms; updateRadioEndTime can later move
            // the end.
            model.setStartEndTime(System.currentTimeMillis(), System.currentTimeMillis() + 1);
            Logger.d(TAG, "putRadio " + radio.getRadioName());
            historyList.add(0, model);
            persistHistory();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void updateRadioEndTime(long scheduleId, long endTime) {
        if (this.historyList == null) {
            return;
        }

        try {
            for (HistoryModel model : this.historyList) {
                if (model.isRadio && model.getRadio() != null && model.getRadio().getScheduleID() == scheduleId) {
                    model.setEndedAt(endTime);
                    model.getRadio().setUpdateAt(endTime);
                    Logger.d(TAG, "updateRadioEndTime " + endTime);
                    return;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void addPlayListLoadListener(PlayListLoadListener listener) {
        if (listener == null) {
            return;
        }
        Logger.d(TAG, "addPlayListLoadListener mPlayListLoadState = " + playListLoadState);
        synchronized (playListLoadListeners) {
            if (playListLoadState != -2) {
                Logger.d(TAG, "addPlayListLoadListener onLoadFinish mPlayListLoadState = " + playListLoadState);
                listener.onLoadFinish(playListLoadState);
                playListLoadListeners.remove(listener);
            } else {
                playListLoadListeners.add(listener);
            }
        }
    }

    @Override
    public void resetPlayListLoadState() {
        playListLoadState = -2;
        synchronized (playListLoadListeners) {
            playListLoadListeners.clear();
        }

    }

    /**
     * Writes the state first, then calls each queued listener once with the index and removes it,
     * all while holding the lock.
     */
    private void updatePlayListLoadState(int index) {
        playListLoadState = index;
        Logger.d(TAG, "updatePlayListLoadState mPlayListLoadState = " + playListLoadState);
        synchronized (playListLoadListeners) {
            if (playListLoadListeners == null || playListLoadListeners.size() == 0) {
                return;
            }
            Iterator<PlayListLoadListener> iterator = playListLoadListeners.iterator();
            while (iterator.hasNext()) {
                PlayListLoadListener listener = iterator.next();
                Logger.d(TAG, "updatePlayListLoadState onLoadFinish mPlayListLoadState = " + playListLoadState);
                listener.onLoadFinish(index);
                iterator.remove();
            }
        }
    }

    @Override
    public void putTrack(Track track) {
        if (historyList == null || track == null) {
            return;
        }
        try {
            for (HistoryModel model : historyList) {
                Track t = model.getTrack();
                if (t != null && t.getAlbum() != null && track.getAlbum() != null
                        && t.getAlbum().getAlbumId() == track.getAlbum().getAlbumId()) {
                    if (t.getAlbum().getAlbumId() > 0) {
                        historyList.remove(model);
                        break;
                    }
                }
            }

            if (historyList.size() >= maxHistorySize) {
                historyList.remove(historyList.size() - 1);
            }

            HistoryModel model = new HistoryModel(track, false);
            // Records the player's current list order: 0 when getPlayListOrder is true, 1
            // otherwise; getAlbumSort later returns this value.
            model.setDirection(XmPlayerService.getPlayerSrvice().getPlayListControl().getPlayListOrder() ? 0 : 1);
            model.setStartEndTime(System.currentTimeMillis(), System.currentTimeMillis() + 1);
            Logger.d(TAG, "putSound " + track.getTrackTitle() + "endtime " + model.getEndedAt());
            historyList.add(0, model);
            persistHistory();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void addDataChangedCallback(IXmDataChangedCallback callback) {
        if (dataChangedCallbacks == null || callback == null) {
            return;
        }
        // Because the list is copy-on-write, adding a callback during a notification does not
        // disturb the loop in progress.
        dataChangedCallbacks.add(callback);
    }

    @Override
    public void removeDataChangedCallback(IXmDataChangedCallback callback) {
        if (dataChangedCallbacks == null || callback == null) {
            return;
        }
        dataChangedCallbacks.remove(callback);
    }


    private void persistHistory() {
        // Passing the current list makes saveHistoryList keep it instead of copying it.
        this.saveHistoryList(this.historyList);
    }

    /**
     * Adopts models as the history: any other list, or any list while none is loaded, is copied
     * into a new copy-on-write list that replaces historyList, so later changes to the caller's
     * list do not reach it. Serialization runs through AsyncGson; only a successful result is
     * written and notified, and a failure is dropped with neither.
     */
    public synchronized void saveHistoryList(List<HistoryModel> models) {
        if (historyList == null || historyList != models) {
            historyList = new CopyOnWriteArrayList<HistoryModel>(models);
        }

        new AsyncGson<List<HistoryModel>>().toJson(this.historyList, new AsyncGson.IResult() {
            @Override
            public void postResult(Object result) {
                saveResult((String) result);
            }

            public void saveResult(String json) {
                Logger.d(TAG, "saveDataByList size " + historyList.size());
                // The write happens in the result callback, so callbacks hear of a change only
                // after its JSON is stored.
                preferences.saveString(REF_KEY_HISTORY_DATA, json);
                notifyDataChanged();
            }

            @Override
            public void postException(Exception e) {

            }
        });
    }

    private void notifyDataChanged() {
        Logger.d(TAG, "notifyDataSetChanged");
        // Iterates a copy-on-write list, so a callback may remove itself while it is being
        // notified.
        for (IXmDataChangedCallback callback : dataChangedCallbacks) {
            if (callback != null) {
                callback.onDataChanged();
            }
        }
    }

    @Override
    public int getAlbumSort(long albumId) {
        // Returns the direction of the first entry with this album id, or 0 when none matches; it
        // may load the list through getHistoryList.
        List<HistoryModel> models = this.getHistoryList();
        if (models != null && models.size() > 0) {
            for (HistoryModel model : models) {
                if (model.getAlbumId() == albumId) {
                    return model.getDirection();
                }
            }
        }
        return 0;
    }

    @Override
    public void setAlbumSort(long albumId, int direction) {
        // Only an existing entry for the album is changed; it is marked unsynced and persisted.
        // With no entry, the direction is not stored anywhere.
        List<HistoryModel> models = this.getHistoryList();
        if (models != null && models.size() > 0) {
            for (HistoryModel model : models) {
                if (model.getAlbumId() == albumId) {
                    model.setDirection(direction);
                    Logger.d(TAG, model.getAlbumTitle() + "set " + direction);
                    model.setSync(false);
                    persistHistory();
                    return;
                }
            }
        }
    }

    @Override
    public void savePlayList() {
        // Snapshots the player's params and a copy of its tracks on the calling thread, then
        // writes the JSON and the current index on a background task. An empty list, or one whose
        // first track kind is radio, is not saved, and the previously saved list stays in place.
        try {
            XmPlayListControl playListControl = XmPlayerService.getPlayerSrvice().getPlayListControl();
            final CommonTrackList<Track> commonTrackList = new CommonTrackList<Track>();
            commonTrackList.setParams(playListControl.getParams());
            commonTrackList.setTracks(playListControl.getPlayList() != null ? new ArrayList<Track>(playListControl.getPlayList()) : null);
            if (commonTrackList == null || commonTrackList.getTracks() == null || commonTrackList.getTracks().size() == 0) {
                return;
            }
            if (commonTrackList.getParams() != null) {
                // Stores the list order in the params so the restored list carries it;
                // local_is_asc holds getPlayListOrder as the text true or false.
                commonTrackList.getParams().put("local_is_asc", String.valueOf(playListControl.getPlayListOrder()));
                Logger.d(TAG, "savePlayList : local_is_asc  = " + playListControl.getPlayListOrder());
            }
            Track track = commonTrackList.getTracks().get(0);
            if (track != null && track instanceof Track) {
                if ("radio".equalsIgnoreCase(track.getKind())) {
                    return;
                }
            }
            // Read now, before the task runs, so the index matches the tracks copied above.
            final int currIndex = playListControl.getCurrIndex();
            new MyAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    int size = 0;
                    if (commonTrackList != null && commonTrackList.getTracks() != null) {
                        size = commonTrackList.getTracks().size();
                    }
                    try {
                        String jsonStr = new Gson().toJson(commonTrackList);
                        preferences.saveString(REF_KEY_PLAY_LIST, jsonStr);
                        preferences.saveInt(REF_KEY_PLAY_INDEX, currIndex);
                    } catch (Exception e) {
                        // The failure is reported with the list size to the XDCS tracking service
                        // when one is available.
                        e.printStackTrace();
                        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
                        if (xdcsService != null) {
                            xdcsService.trackEvent("HistoryManager",
                                    "commonTrackList:" + size + "savePlayList" + e);
                        }
                    } catch (OutOfMemoryError error) {
                        // Serializing a large list can exhaust memory; the error is reported in
                        // the same way instead of being thrown.
                        error.printStackTrace();
                        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
                        if (xdcsService != null) {
                            xdcsService.trackEvent("HistoryManager",
                                    "commonTrackList:" + size + "savePlayList OutOfMemoryError:" + error);
                        }

                    }
                    return null;
                }
            }.myexec();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restorePlayList(boolean needPlay) {
        // Parsing runs on a background task after migratePlayList; applying the list and reporting
        // the outcome to load listeners happen in onPostExecute. needPlay goes to play as its
        // second argument.
        final boolean autoPlay = needPlay;
        MyAsyncTask<Void, Void, CommonTrackList<Track>> dataInitTask = new MyAsyncTask<Void, Void, CommonTrackList<Track>>() {
            @Override
            protected CommonTrackList<Track> doInBackground(Void... params) {
                // Migration runs first so that the list and index are read from the private file,
                // even on the first start after the move.
                migratePlayList();
                String jsonStr = preferences.getString(REF_KEY_PLAY_LIST);
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        Type type = new TypeToken<CommonTrackList<Track>>() {
                        }.getType();
                        return new Gson().fromJson(jsonStr, type);
                    } catch (Exception e) {
                        // A parse failure yields null, which applyPlayList reports as -1.
                        e.printStackTrace();
                        XdcsService xdcsService = ServiceRouter.getInstance().getService(XdcsService.class);
                        if (xdcsService != null) {
                            xdcsService.trackEvent("HistoryManager", "setHistoryPlayListToPlayer" + e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(CommonTrackList<Track> commonTrackList) {
                applyPlayList(commonTrackList);
            }

            protected void applyPlayList(CommonTrackList<Track> commonTrackList) {
                // Read here, after migration has moved it; 0 when no index was saved.
                int index = preferences.getInt(REF_KEY_PLAY_INDEX, 0);
                if (commonTrackList == null) {
                    updatePlayListLoadState(-1);
                    return;
                }
                List<Track> playList = commonTrackList.getTracks();
                if (playList == null || playList.size() == 0) {
                    updatePlayListLoadState(-1);
                    return;
                }
                // A stored index outside the list leaves the player untouched and reports -1 to
                // listeners.
                if (index >= playList.size() || index < 0) {
                    // Example: five saved tracks with a stored index of 5 fail this check and
                    // report -1, while index 4 plays the last track.
                    updatePlayListLoadState(-1);
                    return;
                }

                XmPlayerService playerSrv = XmPlayerService.getPlayerSrvice();
                // A missing player service also counts as a failure.
                if (playerSrv == null) {
                    updatePlayListLoadState(-1);
                    return;
                }

                Logger.d(TAG, "setPlayListIndex :" + index);
                // The list is set before play so that the index refers to these tracks; listeners
                // get the index only after both calls.
                playerSrv.setPlayList(commonTrackList.getParams(), commonTrackList.getTracks());
                playerSrv.play(index, autoPlay);

                updatePlayListLoadState(index);
            }
        };
        dataInitTask.myexec();
    }

    @Override
    public void clearPlayList() {
        // Removes only the stored list and index; the player's current list and playListLoadState
        // are left unchanged.
        preferences.removeByKey(REF_KEY_PLAY_LIST);
        preferences.removeByKey(REF_KEY_PLAY_INDEX);
    }

    private void loadHistoryList() {
        // Parses the stored history JSON into a new copy-on-write list and does nothing before
        // init has set the context. An empty or unparsable value keeps any list already loaded, or
        // creates an empty one, so afterwards historyList is non-null whenever context was set.
        if (context == null) {
            return;
        }

        String jsonStr = preferences.getString(REF_KEY_HISTORY_DATA);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Type type = new TypeToken<List<HistoryModel>>() {
                }.getType();
                List<HistoryModel> history = new Gson().fromJson(jsonStr, type);
                if (history != null) {
                    historyList = new CopyOnWriteArrayList<HistoryModel>(history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (historyList == null) {
            historyList = new CopyOnWriteArrayList<HistoryModel>();
        }
    }


    private List<Track> loadTrackHistory() {
        // Legacy track list from the player preferences; null when it is missing, empty or
        // unparsable. Used only by mergeLegacyHistory.
        if (context == null) {
            return null;
        }
        String jsonStr = SharedPreferencesUtil.getInstanceForPlayer(context).getString(REF_KEY_RADIO_TRACK_DATA);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Type type = new TypeToken<List<Track>>() {
                }.getType();
                List<Track> tracks = new Gson().fromJson(jsonStr, type);
                if (tracks != null) {
                    return new CopyOnWriteArrayList<Track>(tracks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private List<Radio> loadRadioHistory() {
        // Same as loadTrackHistory, for the legacy radio list.
        if (context == null) {
            return null;
        }
        String jsonStr = SharedPreferencesUtil.getInstanceForPlayer(context).getString(REF_KEY_RADIO_HISTORY_DATA);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                Type type = new TypeToken<List<Radio>>() {
                }.getType();
                List<Radio> radios = new Gson().fromJson(jsonStr, type);
                if (radios != null) {
                    return new CopyOnWriteArrayList<Radio>(radios);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private boolean checkAndMarkTranslated(Context context) {
        // Returns false the first time and sets the flag in the same call, so later starts skip
        // the legacy merge while the flag stays set, even if the merge failed; every later call
        // returns true.
        boolean hasTranslated = SharedPreferencesUtil.getInstance(context).getBoolean(REF_KEY_HAS_TRANSLATED, false);
        if (!hasTranslated) {
            SharedPreferencesUtil.getInstance(context).saveBoolean(REF_KEY_HAS_TRANSLATED, true);
            return false;
        }
        return hasTranslated;
    }

    private void mergeLegacyHistory() {
        // Wraps each legacy radio, then each track, in a HistoryModel, sorts them newest first and
        // saves them as the new history, which also installs the list. With no legacy data it only
        // makes sure an empty list exists and writes nothing.
        List<Radio> radios = loadRadioHistory();
        List<Track> tracks = loadTrackHistory();
        List<HistoryModel> models = new ArrayList<HistoryModel>();
        if (radios != null) {
            for (Radio radio : radios) {
                HistoryModel model = new HistoryModel(radio, false);
                models.add(model);
            }
        }
        if (tracks != null) {
            for (Track track : tracks) {
                HistoryModel model = new HistoryModel(track, false);
                models.add(model);
            }
        }

        if (models == null || models.isEmpty()) {
            if (historyList == null) {
                historyList = new CopyOnWriteArrayList<HistoryModel>();
            }
            return;
        }
        // sort by update time, newest first
        Collections.sort(models, new Comparator<HistoryModel>() {
            @Override
            public int compare(HistoryModel historyModel, HistoryModel historyModel2) {
                // Returning 1 when the first entry is older puts larger updateAt values first:
                // values 10 and 20 sort as 20, then 10.
                if (historyModel.getUpdateAt() < historyModel2.getUpdateAt()) {
                    return 1;
                } else if (historyModel.getUpdateAt() == historyModel2.getUpdateAt()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // saveHistoryList copies this ArrayList into historyList; the cap of 100 is not applied
        // here.
        saveHistoryList(models);
    }

}
