// Stand-in for the maker's track download library: a queue of tracks fetched by worker threads into files.
package com.ximalaya.ting.android.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.download.base.DownloadState;
import com.ximalaya.ting.android.download.error.DownloadError;
import com.ximalaya.ting.android.download.listener.DeleteCallback;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.model.DownloadedAlbum;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.download.task.DownloadTask.DownloadStatus;
import com.ximalaya.ting.android.download.task.listener.DownloadListener;
import com.ximalaya.ting.android.download.task.request.DownloadRequest;
import com.ximalaya.ting.android.opensdk.model.album.TrackAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Set up once (ALiYunApplication.onCreate) with the chained setters and build(). A track is saved as
 * {@code <directory>/<albumId>/<trackId>}, written to a ".tmp" file first; the task list is kept in
 * {@code <directory>/downloads.json} and read back by build(). Listeners are called on the main thread.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final String TASKS_FILE = "downloads.json";
    private static final long PROGRESS_INTERVAL = 500;

    private static DownloadManager instance;

    private final Context context;
    private final Gson gson = new Gson();
    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();
    /** trackId → task, in the order added */
    private final Map<Long, DownloadTask> tasks = new LinkedHashMap<>();

    private int threadCount = 1;
    private long maxCacheSize = Long.MAX_VALUE;
    private int connectTimeout = 15 * 1000;
    private int readTimeout = 15 * 1000;
    private boolean resumeEnabled;
    private int retryTimes;
    private int retryInterval;
    private DownloadListener statusListener;
    private String directory;
    private DeleteCallback deleteCallback;

    private Handler mainHandler;
    private OkHttpClient client;
    private ExecutorService workers;

    DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** The manager getInstance(Context) made (the application makes it at start) */
    public static synchronized DownloadManager getInstance() {
        return instance;
    }

    public DownloadManager setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    /** Bytes the finished downloads may take; a track that would go beyond it fails */
    public DownloadManager setMaxCacheSize(long maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        return this;
    }

    public DownloadManager setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public DownloadManager setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /** When on, a resumed task asks for the rest of its temporary file (Range); else it starts again */
    public DownloadManager setResumeEnabled(boolean resumeEnabled) {
        this.resumeEnabled = resumeEnabled;
        return this;
    }

    public DownloadManager setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    /** ms between retries */
    public DownloadManager setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public DownloadManager setStatusListener(DownloadListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public DownloadManager setDirectory(String directory) {
        this.directory = directory;
        return this;
    }

    /**
     * Applies the settings, reads the saved task list (finished tasks whose file is gone are dropped;
     * unfinished ones come back paused) and starts the workers.
     */
    public DownloadManager build() {
        if (workers != null) {
            workers.shutdownNow();
        }
        if (TextUtils.isEmpty(directory)) {
            directory = new File(context.getFilesDir(), "download").getPath();
        }
        mainHandler = new Handler(Looper.getMainLooper());
        client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        load();
        workers = Executors.newFixedThreadPool(threadCount, r -> {
            Thread t = new Thread(r, "download");
            t.setDaemon(true);
            return t;
        });
        return this;
    }

    /** The callback deletes use when they are given none */
    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    // ---- queries

    /** Tasks not finished: waiting, running, paused or failed; only waiting or running if onlyRunning */
    public synchronized int getDownloadingCount(boolean onlyRunning) {
        return select(onlyRunning ? this::isRunning : t -> t.getStatus() != DownloadStatus.FINISHED, true).size();
    }

    public synchronized int getDownloadedCount() {
        return select(this::isFinished, true).size();
    }

    /** Bytes of the finished tracks */
    public synchronized double getTotalSize() {
        double size = 0;
        for (Track track : getDownloadedTracks(true)) {
            size += track.getDownloadSize();
        }
        return size;
    }

    /** Bytes the finished tracks' files take on disk */
    public synchronized long getDownloadedFileSize() {
        long size = 0;
        for (DownloadTask task : select(this::isFinished, true)) {
            size += task.getRequest().getFile().length();
        }
        return size;
    }

    /** A DownloadState value */
    public synchronized int getDownloadState(long trackId) {
        DownloadTask task = tasks.get(trackId);
        return task == null ? DownloadState.NOADD : stateOf(task.getStatus());
    }

    /** In the order added (asc) or the reverse */
    public synchronized List<Track> getDownloadedTracks(boolean asc) {
        return tracksOf(select(this::isFinished, asc));
    }

    public synchronized List<Track> getDownloadingTracks(boolean asc) {
        return tracksOf(select(t -> t.getStatus() != DownloadStatus.FINISHED, asc));
    }

    /** The album's finished tracks */
    public synchronized List<Track> getTracksByAlbum(long albumId, boolean asc) {
        return tracksOf(select(t -> isFinished(t) && albumIdOf(t.getTrack()) == albumId, asc));
    }

    /** The albums that have finished tracks */
    public synchronized List<DownloadedAlbum> getDownloadingAlbums(boolean asc) {
        Map<Long, DownloadedAlbum> albums = new LinkedHashMap<>();
        for (Track track : getDownloadedTracks(asc)) {
            long albumId = albumIdOf(track);
            if (!albums.containsKey(albumId)) {
                TrackAlbum album = track.getAlbum();
                albums.put(albumId, new DownloadedAlbum(albumId, album == null ? null : album.getAlbumTitle(),
                        album == null ? null : album.getCoverUrlMiddle()));
            }
        }
        return new ArrayList<>(albums.values());
    }

    // ---- actions

    /** Queues the track; false when it is already added or has no download URL */
    public boolean download(Track track) {
        if (track == null || TextUtils.isEmpty(track.getDownloadUrl())) {
            return false;
        }
        DownloadTask task;
        synchronized (this) {
            if (tasks.containsKey(track.getDataId())) {
                return false;
            }
            File file = new File(new File(directory, String.valueOf(albumIdOf(track))), String.valueOf(track.getDataId()));
            task = new DownloadTask(track, new DownloadRequest(track.getDownloadUrl(), file));
            tasks.put(track.getDataId(), task);
            apply(task, DownloadStatus.WAITING);
        }
        notifyStatus(task, DownloadStatus.WAITING);
        notifyStatusListener(l -> l.onWaiting(task));
        notifyListeners(DownloadListener2::onDataChanged);
        schedule(task);
        return true;
    }

    /** A waiting or running task stops (a running one at its next read) */
    public void pause(long trackId) {
        DownloadTask task = task(trackId);
        if (task != null && move(task, DownloadStatus.PAUSED, DownloadStatus.WAITING, DownloadStatus.STARTED)) {
            notifyStatus(task, DownloadStatus.PAUSED);
            notifyListeners(l -> l.onPause(task.getTrack()));
        }
    }

    /** A paused or failed task is queued again */
    public void resume(long trackId) {
        DownloadTask task = task(trackId);
        if (task != null && move(task, DownloadStatus.WAITING, DownloadStatus.PAUSED, DownloadStatus.ERROR)) {
            notifyStatus(task, DownloadStatus.WAITING);
            notifyStatusListener(l -> l.onWaiting(task));
            schedule(task);
        }
    }

    /** Removes the track in whatever state, with its files */
    public void cancelDownload(long trackId) {
        delete(t -> t.getTrack().getDataId() == trackId, null);
    }

    /** Removes the album's tracks with their files */
    public void deleteAlbum(long albumId, DeleteCallback callback) {
        delete(t -> albumIdOf(t.getTrack()) == albumId, callback);
        new File(directory, String.valueOf(albumId)).delete();
    }

    /** Removes every finished track */
    public void deleteAllDownloads(DeleteCallback callback) {
        delete(this::isFinished, callback);
    }

    /** Removes every unfinished track */
    public void cancelAllDownloads(DeleteCallback callback) {
        delete(t -> !isFinished(t), callback);
    }

    // ---- the work

    private void schedule(DownloadTask task) {
        int run;
        synchronized (this) {
            run = task.nextRun();
        }
        workers.execute(() -> run(task, run));
    }

    /** One worker's go at a task; the task's lock keeps an older run from writing alongside */
    private void run(DownloadTask task, int run) {
        synchronized (task) {
            if (!task.isRun(run) || !move(task, DownloadStatus.STARTED, DownloadStatus.WAITING)) {
                return;
            }
            Track track = task.getTrack();
            DownloadRequest request = task.getRequest();
            notifyStatus(task, DownloadStatus.STARTED);
            notifyListeners(l -> l.onStart(track));
            notifyStatusListener(l -> l.onStart(task));
            notifyStatusListener(l -> l.onRequestCreated(request));
            Throwable error;
            if (getTotalSize() + track.getDownloadSize() > maxCacheSize) {
                error = new IOException("download space limit reached");
            } else {
                for (int attempt = 0; ; attempt++) {
                    try {
                        fetch(task);
                        error = null;
                        break;
                    } catch (IOException e) {
                        Logger.e(TAG, "download " + track.getDataId() + " attempt " + attempt, e);
                        error = e;
                    }
                    if (attempt >= retryTimes || task.getStatus() != DownloadStatus.STARTED) {
                        break;
                    }
                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            if (error == null ? !finish(task) : !move(task, DownloadStatus.ERROR, DownloadStatus.STARTED)) {
                return; // paused or removed meanwhile
            }
            if (error == null) {
                notifyStatus(task, DownloadStatus.FINISHED);
                notifyListeners(l -> l.onComplete(track));
                notifyStatusListener(l -> l.onSuccess(request, request.getFile()));
            } else {
                Throwable e = error;
                notifyStatus(task, DownloadStatus.ERROR);
                notifyListeners(l -> l.onError(track, e));
                notifyStatusListener(l -> l.onError(request, e, false));
            }
            notifyStatusListener(l -> l.onFinished(request));
            if (select(this::isRunning, true).isEmpty()) {
                notifyListeners(DownloadListener2::onAllComplete);
            }
        }
    }

    /** GETs the track's URL into the temporary file; returns early when the task stops running */
    private void fetch(DownloadTask task) throws IOException {
        Track track = task.getTrack();
        File temp = task.getRequest().getTempFile();
        temp.getParentFile().mkdirs();
        long from = resumeEnabled && temp.exists() ? temp.length() : 0;
        Request.Builder builder = new Request.Builder().url(task.getRequest().getUrl());
        if (from > 0) {
            builder.header("Range", "bytes=" + from + "-");
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + task.getRequest().getUrl());
            }
            ResponseBody body = response.body();
            boolean append = response.code() == 206;
            long done = append ? from : 0;
            long total = body.contentLength() < 0 ? track.getDownloadSize() : done + body.contentLength();
            track.setDownloadSize(total);
            track.setDownloadedSize(done);
            long reported = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (task.getStatus() != DownloadStatus.STARTED) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    track.setDownloadedSize(done);
                    long now = System.currentTimeMillis();
                    if (now - reported >= PROGRESS_INTERVAL) {
                        reported = now;
                        long soFar = done;
                        notifyListeners(l -> l.onProgress(track, soFar, total));
                    }
                }
            }
        }
    }

    /** The temporary file becomes the track's file, if the task still runs */
    private synchronized boolean finish(DownloadTask task) {
        if (tasks.get(task.getTrack().getDataId()) != task || task.getStatus() != DownloadStatus.STARTED) {
            return false;
        }
        File file = task.getRequest().getFile();
        if (!task.getRequest().getTempFile().renameTo(file)) {
            return false;
        }
        task.getTrack().setDownloadedSaveFilePath(file.getPath());
        apply(task, DownloadStatus.FINISHED);
        return true;
    }

    /** Takes the tasks out, then deletes their files; the callback hears of it on the main thread */
    private void delete(Predicate<DownloadTask> which, DeleteCallback callback) {
        DeleteCallback cb = callback != null ? callback : deleteCallback;
        if (cb != null) {
            post(cb::onDeleteStart);
        }
        List<DownloadTask> removed;
        synchronized (this) {
            removed = select(which, true);
            for (DownloadTask task : removed) {
                tasks.remove(task.getTrack().getDataId());
                task.setStatus(DownloadStatus.REMOVED);
                task.getTrack().setDownloadStatus(DownloadState.NOADD);
            }
            save();
        }
        DownloadError error = null;
        for (DownloadTask task : removed) {
            for (File file : Arrays.asList(task.getRequest().getFile(), task.getRequest().getTempFile())) {
                if (file.exists() && !file.delete()) {
                    error = new DownloadError("cannot delete " + file);
                }
            }
            notifyStatus(task, DownloadStatus.REMOVED);
            notifyListeners(l -> l.onRemoved(task.getTrack()));
            notifyStatusListener(l -> l.onRemoved(task.getRequest()));
        }
        if (!removed.isEmpty()) {
            notifyListeners(DownloadListener2::onDataChanged);
        }
        if (cb != null) {
            DownloadError e = error;
            post(e == null ? cb::onDeleteComplete : () -> cb.onDeleteError(e));
        }
    }

    // ---- state

    private synchronized DownloadTask task(long trackId) {
        return tasks.get(trackId);
    }

    /** Moves the task to a status if it is still listed and in one of the given ones */
    private synchronized boolean move(DownloadTask task, DownloadStatus to, DownloadStatus... from) {
        if (tasks.get(task.getTrack().getDataId()) != task || !Arrays.asList(from).contains(task.getStatus())) {
            return false;
        }
        apply(task, to);
        return true;
    }

    private void apply(DownloadTask task, DownloadStatus status) {
        task.setStatus(status);
        task.getTrack().setDownloadStatus(stateOf(status));
        save();
    }

    private static int stateOf(DownloadStatus status) {
        switch (status) {
            case STARTED:
                return DownloadState.STARTED;
            case FINISHED:
                return DownloadState.FINISHED;
            case ERROR:
                return DownloadState.ERROR;
            case REMOVED:
                return DownloadState.NOADD;
            default:
                return DownloadState.WAITING;
        }
    }

    private boolean isFinished(DownloadTask task) {
        return task.getStatus() == DownloadStatus.FINISHED;
    }

    private boolean isRunning(DownloadTask task) {
        return task.getStatus() == DownloadStatus.WAITING || task.getStatus() == DownloadStatus.STARTED;
    }

    private synchronized List<DownloadTask> select(Predicate<DownloadTask> which, boolean asc) {
        List<DownloadTask> out = new ArrayList<>();
        for (DownloadTask task : tasks.values()) {
            if (which.test(task)) {
                out.add(task);
            }
        }
        if (!asc) {
            Collections.reverse(out);
        }
        return out;
    }

    private static List<Track> tracksOf(List<DownloadTask> list) {
        List<Track> out = new ArrayList<>();
        for (DownloadTask task : list) {
            out.add(task.getTrack());
        }
        return out;
    }

    private static long albumIdOf(Track track) {
        return track.getAlbum() == null ? 0 : track.getAlbum().getAlbumId();
    }

    private synchronized void save() {
        File file = new File(directory, TASKS_FILE);
        File temp = new File(directory, TASKS_FILE + ".tmp");
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(temp.toPath(), StandardCharsets.UTF_8)) {
            gson.toJson(new ArrayList<>(tasks.values()), out);
        } catch (IOException e) {
            Logger.e(TAG, "cannot save " + file, e);
            return;
        }
        if (!temp.renameTo(file)) {
            Logger.e(TAG, "cannot save " + file);
        }
    }

    private synchronized void load() {
        tasks.clear();
        File file = new File(directory, TASKS_FILE);
        if (!file.exists()) {
            return;
        }
        List<DownloadTask> saved;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            saved = gson.fromJson(in, new TypeToken<List<DownloadTask>>() {
            }.getType());
        } catch (Exception e) {
            Logger.e(TAG, "cannot read " + file, e);
            return;
        }
        for (DownloadTask task : saved == null ? Collections.<DownloadTask>emptyList() : saved) {
            if (isFinished(task) && !task.getRequest().getFile().exists()) {
                continue;
            }
            tasks.put(task.getTrack().getDataId(), task);
            if (isRunning(task)) {
                task.setStatus(DownloadStatus.PAUSED);
            }
            task.getTrack().setDownloadStatus(stateOf(task.getStatus()));
        }
        save();
    }

    // ---- calls on the main thread, in the order made

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void notifyStatus(DownloadTask task, DownloadStatus status) {
        notifyListeners(l -> l.onStatusChanged(task.getTrack(), status));
    }

    private void notifyListeners(Consumer<DownloadListener2> call) {
        post(() -> {
            for (DownloadListener2 listener : listeners) {
                call.accept(listener);
            }
        });
    }

    private void notifyStatusListener(Consumer<DownloadListener> call) {
        DownloadListener listener = statusListener;
        if (listener != null) {
            post(() -> call.accept(listener));
        }
    }
}
