/*
 * Drives XmPlayerManager against a content server that the class starts once, on a free port, with
 * its URL passed in the opensdk.base_url property. Robolectric's MediaPlayer gives every source
 * DURATION ms and no preparation delay. AsyncTasks run on one background thread that settle can
 * drain, and idleFor moves the main looper's clock, so progress ticks, completions and switches
 * happen at known times. A Recorder listener writes each callback as text, and tests compare that
 * text with expected sequences. tearDown releases the player and nulls the cached singletons, so
 * each test builds its player from scratch.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceRouter;
import com.ximalaya.ting.android.routeservice.service.history.HistoryService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/**
 * The player against the content server's tracks; MediaPlayer is Robolectric's, every track lasts
 * DURATION ms unless a test says otherwise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = XmPlayerManagerTest.App.class)
public class XmPlayerManagerTest {
    /**
     * With this length the first test logs progress at 1000 and 2000 ms and then completes at
     * 3000, so one idleFor(DURATION) plays exactly one track.
     */
    private static final int DURATION = 3000;
    private static ContentServer server;

    private Application app;
    private XmPlayerManager player;
    private ExecutorService background;
    private final Recorder events = new Recorder();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so the URL is only known after start and is set
        // as a property from it.
        server = ContentServer.start(0, "stubs/data/content.json");
        System.setProperty("opensdk.base_url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so a later class never sees this URL.
        System.clearProperty("opensdk.base_url");
        server.stop();
    }

    /** The app's base, which registers the route services as at a start outside the player process */
    public static class App extends BaseApplication {
        @Override
        public void onAppInit() {
        }
    }

    @Before
    public void setUp() throws Exception {
        // Under @Config this is an App instance, so BaseApplication's own start-up has run.
        app = RuntimeEnvironment.getApplication();
        // background tasks on one thread, so a test can wait for them
        background = Executors.newSingleThreadExecutor();
        // Every AsyncTask now runs on this one thread, in order; settle depends on that ordering.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // MediaInfo(duration, preparationDelay): each source lasts DURATION ms and prepares at
        // once; a test may replace this provider before it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // The player is built after both shadows are configured, so init already sees them.
        player = newPlayer();
    }

    @After
    public void tearDown() throws Exception {
        // Releasing drops the manager, so the next test's getInstance makes a new one; shutdownNow
        // then discards tasks still queued.
        XmPlayerManager.release();
        background.shutdownNow();
        // the next test is a new process: no singletons
        clearStatic(ServiceRouter.class, "instance");
        // The preference helper caches two instances, and both are nulled so a restarted player
        // reads preferences as a new process would.
        clearStatic(SharedPreferencesUtil.class, "instance");
        clearStatic(SharedPreferencesUtil.class, "playerInstance");
    }

    /**
     * Nulls a private static field by reflection; if the field is renamed, getDeclaredField throws
     * and tearDown fails.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Used by setUp and again after release, where it stands for a restart: the recorder is
     * attached as both the status listener and the play-list listener, and settle lets init's
     * background work finish before the test starts.
     */
    private XmPlayerManager newPlayer() throws Exception {
        XmPlayerManager manager = XmPlayerManager.getInstance(app);
        manager.init();
        manager.addPlayerStatusListener(events);
        manager.setPlayListChangeListener(events);
        settle();
        return manager;
    }

    /** Runs the background tasks queued so far and what they posted to the main thread */
    private void settle() throws Exception {
        // The executor has one thread, so once this empty task has run, every task queued before
        // it has finished; tasks that the main-looper posts queue later are not waited for.
        background.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 10 ms for up to 10 s and idles the main looper on each round, so results that
     * the HTTP work posts there can arrive; once the deadline passes, the assertion fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Advances Robolectric's clock by ms and runs the main-looper messages due in that span, such
     * as playback progress ticks.
     */
    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The callback stores the list in a one-element array, because the anonymous class cannot
     * assign a local; a request error throws an AssertionError instead of leaving waitFor to time
     * out.
     */
    private static TrackList albumPage(long albumId, int page, int count) throws InterruptedException {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        TrackList[] result = new TrackList[1];
        CommonRequest.getTracks(params, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList list) {
                result[0] = list;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    private static String title(PlayableModel model) {
        // Returns "null" for no model and casts anything else to Track.
        return model == null ? "null" : ((Track) model).getTrackTitle();
    }

    @Test
    public void playsTheListAndMovesOnWhenATrackCompletes() throws Exception {
        TrackList album = albumPage(1003, 1, 20);
        Track first = album.getTracks().get(0);
        Track second = album.getTracks().get(1);

        player.playList(album, 0);
        idleFor(DURATION);

        // A full cycle: buffering, prepared and start, then ticks at 1000 and 2000, complete at
        // 3000, and the switch straight into the second track.
        assertEquals(Arrays.asList("switch null>" + first.getTrackTitle(), "bufferingStart", "prepared", "bufferingStop",
                "start", "progress 1000/3000", "progress 2000/3000", "complete",
                "switch " + first.getTrackTitle() + ">" + second.getTrackTitle(), "bufferingStart", "prepared",
                "bufferingStop", "start"), events.log);
        assertEquals(1, player.getCurrentIndex());
        // A completed track's history position is 0, not its length.
        assertEquals(0, player.getHistoryPos(first.getDataId()));
        assertTrue(player.isPlaying());
        assertTrue(player.isOnlineSource());
    }

    @Test
    public void pauseKeepsThePositionAndPlayResumesFromIt() throws Exception {
        TrackList album = albumPage(1003, 1, 20);
        player.playList(album, 0);
        idleFor(1500);

        player.pause();
        idleFor(5000);
        assertFalse(player.isPlaying());
        // Paused at 1500 ms, the position stays 1500 through 5000 ms of idle time, and the history
        // has stored the same value.
        assertEquals(1500, player.getPlayCurrPositon());
        assertEquals(1500, player.getHistoryPos(album.getTracks().get(0).getDataId()));
        assertTrue(events.log.contains("pause"));
        assertFalse(events.log.contains("complete"));

        events.log.clear();
        player.play();
        idleFor(1500);
        // After resuming from 1500, the first tick comes one second later at 2500, and completion
        // at 3000 after 1500 ms.
        assertEquals(Arrays.asList("start", "progress 2500/3000", "complete"), events.log.subList(0, 3));
    }

    @Test
    public void previousAndNextStopAtTheEndsOfAOnePageList() throws Exception {
        TrackList album = albumPage(1003, 1, 20);
        int last = album.getTracks().size() - 1;
        player.playList(album, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // At index 0 of a single-page list there is no earlier track, so playPre leaves the index
        // at 0.
        assertFalse(player.hasPreSound());
        player.playPre();
        assertEquals(0, player.getCurrentIndex());

        player.play(last);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.hasNextSound());
        player.playNext();
        assertEquals(last, player.getCurrentIndex());
        events.log.clear();
        idleFor(DURATION);
        // Completing the last track ends with complete then stop, not a switch, because nothing
        // follows it.
        assertEquals(Arrays.asList("complete", "stop"), events.log.subList(events.log.size() - 2, events.log.size()));
        assertFalse(player.isPlaying());

        // playPre still works after the stop and moves from last to last - 1.
        player.playPre();
        assertEquals(last - 1, player.getCurrentIndex());
        assertEquals(album.getTracks().get(last - 1), player.getCurrSound());
    }

    @Test
    public void loadsThePreviousAndTheNextPageOfTheAlbum() throws Exception {
        // album 1001 has 25 tracks: pages of 10
        TrackList page2 = albumPage(1001, 2, 10);
        player.playList(page2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(player.hasPreSound());
        // From the first track of page 2, playPre loads page 1: 10 tracks are put in front, so the
        // list grows to 20 and the current index becomes 9, the last track of the new page.
        player.playPre();
        waitFor(() -> player.getPlayListSize() == 20);
        assertEquals("page 10 more=false next=false", events.pages.get(0));
        assertEquals(9, player.getCurrentIndex());
        assertEquals("雾港疑案 第10集", title(player.getCurrSound()));

        player.play(19);
        // Completing index 19, the last loaded track, fetches page 3: only 5 tracks remain of 25,
        // so the list reaches 25, play moves to index 20, and the page is reported with next=true.
        idleFor(DURATION);
        waitFor(() -> player.getPlayListSize() == 25);
        assertEquals("page 5 more=false next=true", events.pages.get(1));
        assertEquals(20, player.getCurrentIndex());
        assertEquals("雾港疑案 第21集", title(player.getCurrSound()));
        // the album has no page after that
        player.getNextPlayList();
        assertEquals("page 0 more=false next=true", events.pages.get(2));
    }

    @Test
    public void aPaidTrackNotBoughtPlaysOnlyItsSample() throws Exception {
        // Tracks now last 60 s, longer than the 30 s sample, so the sample's cut-off can be seen.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TrackList album = albumPage(1010, 1, 20);
        Track preview = album.getTracks().get(2);
        assertEquals(30, preview.getSampleDuration());
        assertFalse(preview.canPlayTrack());

        player.playList(album, 2);
        // After 40 s the sample has stopped at 30000 of 60000 with stop and no complete.
        idleFor(40000);
        assertFalse(player.isPlaying());
        assertEquals("stop", events.log.get(events.log.size() - 1));
        assertTrue(events.log.contains("progress 30000/60000"));
        assertFalse(events.log.contains("complete"));

        // with no sample it is refused
        Gson gson = new Gson();
        // A Gson round trip copies the track with sampleDuration set to 0 and leaves the fetched
        // track as it was.
        JsonObject json = gson.toJsonTree(preview).getAsJsonObject();
        json.addProperty("sampleDuration", 0);
        Track locked = gson.fromJson(json, Track.class);
        events.log.clear();
        player.playList(Arrays.asList(locked), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The switch logs the same title on both sides, because the copy keeps the preview's
        // title; playing it ends in ERROR_NOT_AUTHORIZED with no start.
        assertEquals(Arrays.asList("switch " + preview.getTrackTitle() + ">" + preview.getTrackTitle(),
                "error " + XmPlayerException.ERROR_NOT_AUTHORIZED), events.log);
        assertFalse(player.isPlaying());
    }

    @Test
    public void historyHoldsTheTracksNewestFirstAndThePlayListComesBackInItsOrder() throws Exception {
        TrackList albumA = albumPage(1002, 1, 20);
        TrackList albumB = albumPage(1004, 1, 20);
        // Three tracks are played (A1, B0, B2), but the history keeps two entries, newest first;
        // B0 does not appear once B2 has played.
        player.playList(albumA, 1);
        player.playList(albumB, 0);
        player.play(2);
        settle();

        HistoryService history = ServiceRouter.getInstance().getService(HistoryService.class);
        List<String> titles = new ArrayList<>();
        for (HistoryModel model : history.getHistoryList()) {
            titles.add(model.getTrack().getTrackTitle());
        }
        assertEquals(Arrays.asList(albumB.getTracks().get(2).getTrackTitle(), albumA.getTracks().get(1).getTrackTitle()), titles);
        assertEquals(2, history.getHistoryCount());

        // the play list's sort button turns the list around, the current track stays
        player.permutePlayList();
        List<Track> reversed = new ArrayList<>(albumB.getTracks());
        Collections.reverse(reversed);
        // The current track keeps its identity, so its expected index is taken from its place in
        // the reversed list.
        int current = reversed.indexOf(albumB.getTracks().get(2));
        assertEquals(current, player.getCurrentIndex());
        assertTrue(player.getPlayListOrder());

        // A release plus a new player stands for a restart: the reversed list, the index, the
        // track and the order flag all come back, and playback does not resume.
        XmPlayerManager.release();
        settle();
        player = newPlayer();
        assertEquals(reversed, player.getPlayList());
        assertEquals(current, player.getCurrentIndex());
        assertEquals(albumB.getTracks().get(2), player.getCurrSound());
        assertTrue(player.getPlayListOrder());
        assertFalse(player.isPlaying());
    }

    /** What the player tells its listeners, as text */
    private static class Recorder implements IXmPlayerStatusListener, IXmDataCallback {
        final List<String> log = new ArrayList<>();
        /**
         * One entry per page-load callback, in the order the pages arrived.
         */
        final List<String> pages = new ArrayList<>();

        @Override public void onPlayStart() { log.add("start"); }
        @Override public void onPlayPause() { log.add("pause"); }
        @Override public void onPlayStop() { log.add("stop"); }
        @Override public void onSoundPlayComplete() { log.add("complete"); }
        @Override public void onSoundPrepared() { log.add("prepared"); }
        @Override public void onSoundSwitch(PlayableModel last, PlayableModel cur) { log.add("switch " + title(last) + ">" + title(cur)); }
        @Override public void onBufferingStart() { log.add("bufferingStart"); }
        @Override public void onBufferingStop() { log.add("bufferingStop"); }
        /**
         * Not logged, so the expected sequences hold no buffer percentages.
         */
        @Override public void onBufferProgress(int percent) { }
        @Override public void onPlayProgress(int pos, int duration) { log.add("progress " + pos + "/" + duration); }
        @Override public boolean onError(XmPlayerException e) { log.add("error " + e.getWhat()); return true; }

        @Override
        public void onDataReady(List<Track> tracks, boolean hasMore, boolean isNextPage) {
            // The format is "page <tracks received> more=<hasMore> next=<isNextPage>", for example
            // "page 5 more=false next=true".
            pages.add("page " + tracks.size() + " more=" + hasMore + " next=" + isNextPage);
        }

        @Override
        public void onError(int code, String message, boolean isNextPage) {
            pages.add("error " + code);
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
