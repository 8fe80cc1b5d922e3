/*
 * Tests DownloadManager against a local ContentServer that serves album track lists and audio
 * files, with the open SDK's base URL pointed at it through a system property. Before each test,
 * setUp starts the server, initialises the SDK and storage, and configures the shared manager as
 * the app does: one thread, no resume, three retries one second apart. Two listeners turn
 * callbacks into strings. listener records track events and status changes, and statusListener
 * records request events. The tests compare these strings per track through of. waitFor polls
 * while idling the main looper and fails after 30 seconds.
 */
package com.ximalaya.ting.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.download.base.DownloadState;
import com.ximalaya.ting.android.download.error.DownloadError;
import com.ximalaya.ting.android.download.listener.DeleteCallback;
import com.ximalaya.ting.android.download.listener.DownloadListener2;
import com.ximalaya.ting.android.download.model.DownloadedAlbum;
import com.ximalaya.ting.android.download.task.DownloadTask;
import com.ximalaya.ting.android.download.task.listener.DownloadListener;
import com.ximalaya.ting.android.download.task.request.DownloadRequest;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.ContentServer;

/** ALiYunApplication comes into the build with the screens; a plain Application hosts these tests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {
    private ContentServer server;
    private Context context;
    private String dir;
    /**
     * Each track event is stored as "kind id". Status changes use the enum's printed name, such as
     * WAITING, STARTED, FINISHED, ERROR or REMOVED.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Request events are named by the request's file, and that file name is the track id.
     */
    private final List<String> statusEvents = new ArrayList<>();

    private final DownloadListener2 listener = new DownloadListener2() {
        @Override
        public void onStart(Track track) {
            events.add("start " + track.getDataId());
        }

        @Override
        public void onProgress(Track track, long done, long total) {
            // Every progress report must have done no greater than total.
            assertTrue(done <= total);
            // Progress can arrive many times, so only the first report per track is recorded. This
            // keeps the expected event lists a fixed length.
            if (!events.contains("progress " + track.getDataId())) {
                events.add("progress " + track.getDataId());
            }
        }

        @Override
        public void onComplete(Track track) {
            events.add("complete " + track.getDataId());
        }

        @Override
        public void onError(Track track, Throwable e) {
            events.add("error " + track.getDataId());
        }

        @Override
        public void onRemoved(Track track) {
            events.add("removed " + track.getDataId());
        }

        @Override
        public void onStatusChanged(Track track, DownloadTask.DownloadStatus status) {
            events.add(status + " " + track.getDataId());
        }

        @Override
        public void onAllComplete() {
            events.add("all complete");
        }
    };

    private final DownloadListener statusListener = new DownloadListener() {
        @Override
        public void onWaiting(DownloadTask task) {
            statusEvents.add("waiting " + task.getTrack().getDataId());
        }

        @Override
        public void onStart(DownloadTask task) {
            statusEvents.add("start " + task.getTrack().getDataId());
        }

        @Override
        public void onRequestCreated(DownloadRequest request) {
            statusEvents.add("request " + request.getFile().getName());
        }

        @Override
        public void onSuccess(DownloadRequest request, Object result) {
            // The success result is the downloaded File, whose name is the track id.
            statusEvents.add("success " + ((File) result).getName());
        }

        @Override
        public void onRemoved(DownloadRequest request) {
            statusEvents.add("removed " + request.getFile().getName());
        }

        @Override
        public void onError(DownloadRequest request, Throwable ex, boolean isCallbackError) {
            statusEvents.add("error " + request.getFile().getName());
        }

        @Override
        public void onFinished(DownloadRequest request) {
            statusEvents.add("finished " + request.getFile().getName());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port. The base URL it reports is set as
        // opensdk.base_url before the SDK makes a request.
        server = ContentServer.start(0, "stubs/data/content.json");
        System.setProperty("opensdk.base_url", server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
        CommonRequest.getInstanse().init(context, "secret");
        StorageUtil.init(context);
        dir = StorageUtil.getStorageDir();
        // Configures the shared instance before the listener is added. tearDown removes the
        // listener again so it stops collecting into this test's lists.
        build(DownloadManager.getInstance(context));
        DownloadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        DownloadManager.getInstance().removeListener(listener);
        System.clearProperty("opensdk.base_url");
        server.stop();
    }

    /** As ALiYunApplication.onCreate sets it up */
    private DownloadManager build(DownloadManager manager) {
        // With one thread the downloads run one after another, which the ordering check relies on.
        // Three retries one second apart give the failing-URL test its minimum of three seconds.
        return manager
                .setThreadCount(1)
                .setMaxCacheSize(Long.MAX_VALUE)
                .setConnectTimeout(15 * 1000)
                .setReadTimeout(15 * 1000)
                .setResumeEnabled(false)
                .setRetryTimes(3)
                .setRetryInterval(1000)
                .setStatusListener(statusListener)
                .setDirectory(StorageUtil.getStorageDir())
                .build();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is 30 seconds from the first poll.
        long end = System.currentTimeMillis() + 30 * 1000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling the main looper on each round lets posted work run. The final idle drains
            // whatever the last round queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Track> albumTracks(long albumId) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("page", "1");
        List<Track> out = new ArrayList<>();
        // getTracks answers through the callback, so the list fills later and waitFor waits until
        // it is non-empty. An error fails the test at once, while an album with no tracks would
        // time out instead.
        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList list) {
                out.addAll(list.getTracks());
            }

            @Override
            public void onError(int code, String message) {
                fail(code + " " + message);
            }
        });
        waitFor(() -> !out.isEmpty());
        return out;
    }

    private byte[] served(Track track) throws Exception {
        // Fetches the download URL directly, so the saved file can be compared byte for byte with
        // what the server sends.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(track.getDownloadUrl()).build()).execute()) {
            return response.body().bytes();
        }
    }

    /** Downloads the album's first two tracks and waits until both are done */
    private List<Track> downloadTwo(long albumId) throws InterruptedException {
        // Only the first two tracks are used, and subList throws if the album has fewer.
        List<Track> tracks = albumTracks(albumId).subList(0, 2);
        DownloadManager manager = DownloadManager.getInstance();
        assertTrue(manager.download(tracks.get(0)));
        assertTrue(manager.download(tracks.get(1)));
        String last = "complete " + tracks.get(1).getDataId();
        // Waits both for the second track's completion and for all complete being the latest
        // event, so both downloads and the final callback have arrived.
        waitFor(() -> events.contains(last) && events.get(events.size() - 1).equals("all complete"));
        return tracks;
    }

    /**
     * Keeps events ending in a space followed by the id. "complete 11" therefore does not match id
     * 1, because the character before its last 1 is not a space.
     */
    private static List<String> of(List<String> list, long trackId) {
        List<String> out = new ArrayList<>();
        for (String event : list) {
            if (event.endsWith(" " + trackId)) {
                out.add(event);
            }
        }
        return out;
    }

    @Test
    public void downloadsTracksOfAnAlbumIntoFiles() throws Exception {
        List<Track> tracks = downloadTwo(1001);
        DownloadManager manager = DownloadManager.getInstance();

        for (Track track : tracks) {
            long id = track.getDataId();
            // Files are saved under the storage directory as album id / track id, with no
            // extension.
            File file = new File(dir, "1001/" + id);
            assertArrayEquals(served(track), Files.readAllBytes(file.toPath()));
            // No .tmp file may remain beside the finished file.
            assertFalse(new File(file.getPath() + ".tmp").exists());
            // For each track, the WAITING and STARTED statuses come before the listener's start,
            // and FINISHED comes before complete.
            assertEquals(Arrays.asList("WAITING " + id, "STARTED " + id, "start " + id, "progress " + id,
                    "FINISHED " + id, "complete " + id), of(events, id));
            assertEquals(DownloadState.FINISHED, track.getDownloadStatus());
            assertEquals(file.length(), track.getDownloadedSize());
            assertEquals(file.length(), track.getDownloadSize());
            assertEquals(file.getPath(), track.getDownloadedSaveFilePath());
            assertEquals(DownloadState.FINISHED, manager.getDownloadState(id));
            assertEquals(Arrays.asList("waiting " + id, "start " + id, "request " + id, "success " + id,
                    "finished " + id), of(statusEvents, id));
        }
        assertEquals("all complete", events.get(events.size() - 1));
        // With one thread, the first track completes before the second starts.
        assertTrue(events.indexOf("complete " + tracks.get(0).getDataId())
                < events.indexOf("start " + tracks.get(1).getDataId()));

        // A finished track is refused: a second download returns false.
        assertFalse(manager.download(tracks.get(0)));
        assertEquals(2, manager.getDownloadedCount());
        assertEquals(0, manager.getDownloadingCount(false));
        assertEquals(tracks, manager.getTracksByAlbum(1001, true));
        // Called with false, the downloaded list has the second track first, while
        // getTracksByAlbum with true keeps album order.
        assertEquals(Arrays.asList(tracks.get(1), tracks.get(0)), manager.getDownloadedTracks(false));
        List<DownloadedAlbum> albums = manager.getDownloadingAlbums(true);
        assertEquals(1, albums.size());
        assertEquals(1001, albums.get(0).getAlbumId());
        assertEquals(tracks.get(0).getAlbum().getAlbumTitle(), albums.get(0).getTitle());
        // The total size equals the sum of the two tracks' download sizes.
        assertEquals(tracks.get(0).getDownloadSize() + tracks.get(1).getDownloadSize(), manager.getTotalSize(), 0);
    }

    @Test
    public void failingUrlEndsInErrorAfterRetries() throws Exception {
        // The download URL points at audio the server does not have. Gson accepts the unquoted
        // keys and single quotes here because fromJson on a string parses leniently.
        Track track = new Gson().fromJson("{dataId: 999999, album: {albumId: 1001}, downloadUrl: '"
                + server.getBaseUrl() + "/audio/999999.wav'}", Track.class);
        DownloadManager manager = DownloadManager.getInstance();
        long start = System.currentTimeMillis();
        assertTrue(manager.download(track));
        waitFor(() -> events.contains("all complete"));

        // Three retries one second apart make the failure take at least three seconds. The all
        // complete event still arrives after the error.
        assertTrue(System.currentTimeMillis() - start >= 3 * 1000);
        // There is no progress event, and statusEvents holds only this track because it is the
        // only download in the test.
        assertEquals(Arrays.asList("WAITING 999999", "STARTED 999999", "start 999999", "ERROR 999999",
                "error 999999"), of(events, 999999));
        assertEquals(Arrays.asList("waiting 999999", "start 999999", "request 999999", "error 999999",
                "finished 999999"), statusEvents);
        assertEquals(DownloadState.ERROR, track.getDownloadStatus());
        assertEquals(DownloadState.ERROR, manager.getDownloadState(999999));
        // After the error, the track still counts as downloading.
        assertEquals(1, manager.getDownloadingCount(false));
        assertFalse(new File(dir, "1001/999999").exists());
    }

    @Test
    public void deletesAnAlbum() throws Exception {
        List<Track> tracks = downloadTwo(1001);
        // Events are cleared after each phase, so the checks below see only what the deletion
        // produced.
        events.clear();
        Track other = albumTracks(1002).get(0);
        DownloadManager manager = DownloadManager.getInstance();
        manager.download(other);
        waitFor(() -> events.contains("all complete"));
        events.clear();

        List<String> calls = new ArrayList<>();
        manager.deleteAlbum(1001, new DeleteCallback() {
            @Override
            public void onDeleteStart() {
                calls.add("start");
            }

            @Override
            public void onDeleteComplete() {
                calls.add("complete");
            }

            @Override
            public void onDeleteError(DownloadError error) {
                calls.add("error");
            }
        });
        // deleteAlbum reports back through the callback. The test waits for two calls and expects
        // start then complete, with no error.
        waitFor(() -> calls.size() == 2);

        assertEquals(Arrays.asList("start", "complete"), calls);
        for (Track track : tracks) {
            assertEquals(Arrays.asList("REMOVED " + track.getDataId(), "removed " + track.getDataId()),
                    of(events, track.getDataId()));
            // Deleted tracks go back to NOADD, the album's folder is removed, and album 1002's
            // download stays untouched.
            assertEquals(DownloadState.NOADD, manager.getDownloadState(track.getDataId()));
        }
        assertFalse(new File(dir, "1001").exists());
        assertTrue(new File(dir, "1002/" + other.getDataId()).exists());
        assertEquals(Arrays.asList(other), manager.getDownloadedTracks(true));
        assertEquals(1, manager.getDownloadingAlbums(true).size());
        assertEquals(1002, manager.getDownloadingAlbums(true).get(0).getAlbumId());
    }

    @Test
    public void newManagerReloadsFinishedList() throws Exception {
        List<Track> tracks = downloadTwo(1001);
        // The second track's file is removed outside the manager before a new manager is built.
        assertTrue(new File(dir, "1001/" + tracks.get(1).getDataId()).delete());

        // A second manager built on the same context reloads the finished list. The track whose
        // file is gone is dropped and becomes NOADD, while the other keeps its title, path and
        // FINISHED state.
        DownloadManager reloaded = build(new DownloadManager(context));

        List<Track> downloaded = reloaded.getDownloadedTracks(true);
        assertEquals(Arrays.asList(tracks.get(0)), downloaded);
        Track track = downloaded.get(0);
        assertEquals(tracks.get(0).getTrackTitle(), track.getTrackTitle());
        assertEquals(tracks.get(0).getDownloadedSaveFilePath(), track.getDownloadedSaveFilePath());
        assertEquals(DownloadState.FINISHED, track.getDownloadStatus());
        assertEquals(DownloadState.NOADD, reloaded.getDownloadState(tracks.get(1).getDataId()));
        assertEquals(1001, reloaded.getDownloadingAlbums(true).get(0).getAlbumId());
    }
}
