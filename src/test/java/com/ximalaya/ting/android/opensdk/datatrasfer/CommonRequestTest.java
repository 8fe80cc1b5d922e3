/*
 * Runs CommonRequest's content calls end to end against a ContentServer that starts once per class
 * from a JSON data file. The server's base URL reaches the SDK through the "opensdk.base_url"
 * system property. Each test starts with a freshly initialised, signed-out CommonRequest and
 * releases it afterwards. Requests go through call, which passes a parameter map and a callback
 * that records into an Answer, then pumps the Robolectric main looper until either callback fires;
 * ok wraps call and fails on an answer without a result. Assertions pin ids, order, counts and
 * fields to the stub data.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.handler.XmlySsoHandler;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuth2AccessToken;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.DiscoveryRecommendAlbumsList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.banner.BannersContentList;
import com.ximalaya.ting.android.opensdk.model.banner.DiscoveryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailTrack;
import com.ximalaya.ting.android.opensdk.model.column.ColumnList;
import com.ximalaya.ting.android.opensdk.model.pay.AlbumBoughtStatus;
import com.ximalaya.ting.android.opensdk.model.pay.PayInfo;
import com.ximalaya.ting.android.opensdk.model.ranks.Rank;
import com.ximalaya.ting.android.opensdk.model.ranks.RankAlbumList;
import com.ximalaya.ting.android.opensdk.model.ranks.RankList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.model.word.SuggestWords;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content requests as the app makes them, against the content server started in-process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRequestTest {
    /**
     * Shared by every test in the class: created in startServer, stopped in stopServer, and read
     * by tests that build expected URLs from its base URL.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 is passed, and the address requests use is read back from getBaseUrl rather than
        // built here, so no test hard-codes where the server listens.
        server = ContentServer.start(0, "stubs/data/content.json");
        // Set here, before setUp ever calls init, so every request made in this class can see the
        // stub server's address.
        System.setProperty("opensdk.base_url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before stopping so code running later in the same JVM no longer sees the address
        // of a stopped server.
        System.clearProperty("opensdk.base_url");
        server.stop();
    }

    @Before
    public void setUp() {
        // Each test re-inits the singleton with the application and a key, then logs out, so it
        // starts signed out whatever token an earlier test stored.
        CommonRequest.getInstanse().init(RuntimeEnvironment.getApplication(), "secret");
        AccessTokenManager.getInstanse().loginOut(null);
    }

    @After
    public void tearDown() {
        // Pairs with the init in setUp so the next test's init starts from a released instance.
        CommonRequest.release();
    }

    /** What a request answered: the result, or the error code and message */
    private static class Answer<T> {
        boolean done;
        T result;
        int code;
        String message;
    }

    /**
     * Reads arguments as key, value pairs: ("page", "2", "count", "3") gives {page=2, count=3}. A
     * repeated key keeps its last value, and an odd count throws on the last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** Runs the main looper until the callback has been called */
    private static <T> Answer<T> call(BiConsumer<Map<String, String>, IDataCallBack<T>> request, Map<String, String> params) {
        // One Answer per request; both callbacks write into it and waitFor polls its done flag.
        final Answer<T> answer = new Answer<>();
        request.accept(params, new IDataCallBack<T>() {
            @Override
            public void onSuccess(T result) {
                answer.done = true;
                answer.result = result;
            }

            @Override
            public void onError(int code, String message) {
                answer.done = true;
                answer.code = code;
                answer.message = message;
            }
        });
        // The callbacks only run when the main looper is idled, so waiting without pumping it
        // would never see done turn true.
        waitFor(() -> answer.done);
        return answer;
    }

    private static void waitFor(BooleanSupplier done) {
        // Ten seconds from now; the check runs before each pump, so an already-answered request
        // returns without idling at all.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // fail throws, so the loop ends here rather than spinning past the deadline.
                fail("no answer");
            }
            // Runs whatever has been queued on the main thread, which is where the request
            // callbacks are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // A short pause between pumps gives the request time to finish before the looper
                // is idled again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure instead of being swallowed and leaving
                // the loop running.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Any answer without a result fails the test, whether it came from onError or from
     * onSuccess(null), and the failure message carries the server's code and message.
     */
    private static <T> T ok(BiConsumer<Map<String, String>, IDataCallBack<T>> request, String... keysAndValues) {
        Answer<T> answer = call(request, params(keysAndValues));
        if (answer.result == null) {
            fail("error " + answer.code + " " + answer.message);
        }
        return answer.result;
    }

    /**
     * Keeps list order, so assertEquals checks both membership and the order the server returned.
     */
    private static List<Long> albumIds(List<Album> albums) {
        List<Long> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.getId());
        }
        return ids;
    }

    /**
     * Tracks are identified by getDataId, the same id the requests take as track_id.
     */
    private static List<Long> trackIds(List<Track> tracks) {
        List<Long> ids = new ArrayList<>();
        for (Track track : tracks) {
            ids.add(track.getDataId());
        }
        return ids;
    }

    /**
     * Checks category and tag listings, then album paging: with two albums per page, page 2 of
     * category 3 holds one album and there are two pages, so that filtered category has three
     * albums.
     */
    @Test
    public void categoriesTagsAndAlbumsByFilterAndPage() {
        List<String> names = new ArrayList<>();
        for (Category category : ok(CommonRequest::getCategories, "need_show_high_quality_tag", "true").getCategories()) {
            names.add(category.getId() + " " + category.getCategoryName());
        }
        assertEquals(Arrays.asList("3 有声书", "6 儿童", "12 相声评书", "33 精品"), names);
        List<String> tags = new ArrayList<>();
        for (Tag tag : ok(CommonRequest::getTags, "category_id", "33", "type", "0").getTagList()) {
            tags.add(tag.getTagName());
        }
        assertEquals(Arrays.asList("成长", "职场", "历史"), tags);

        AlbumList page = ok(CommonRequest::getAlbumList, "category_id", "3", "page", "2", "count", "2",
                "calc_dimension", "1", "contains_paid", "true");
        assertEquals(Arrays.asList(1002L), albumIds(page.getAlbums()));
        assertEquals(2, page.getTotalPage());
        // No count is given, so every album tagged 悬疑 in category 3 fits on page 1.
        AlbumList tagged = ok(CommonRequest::getAlbumList, "category_id", "3", "tag_name", "悬疑", "page", "1",
                "calc_dimension", "1", "contains_paid", "true");
        assertEquals(Arrays.asList(1001L, 1003L), albumIds(tagged.getAlbums()));
        // the Discover page's paid shelf: category 33, tag 成长, three albums
        AlbumList paid = ok(CommonRequest::getPaidAlbumByTag, "category_id", "33", "tag_name", "成长", "page", "1", "count", "3");
        assertEquals(Arrays.asList(1011L, 1012L, 1010L), albumIds(paid.getAlbums()));
        // The first album on the paid shelf reports itself as paid.
        assertTrue(paid.getAlbums().get(0).isPaid());
    }

    /**
     * Track 1001 has 25 tracks. Page 2 in descending order lists 100005 down to 100001, so the
     * first page holds the other twenty and the default page size is 20.
     */
    @Test
    public void albumTracksByPageAndOrder() {
        TrackList last = ok(CommonRequest::getTracks, "album_id", "1001", "page", "2", "sort", "desc");
        assertEquals(Arrays.asList(100005L, 100004L, 100003L, 100002L, 100001L), trackIds(last.getTracks()));
        assertEquals(2, last.getTotalPage());
        assertEquals(25, last.getTotalCount());
        // the player pages on from these
        assertEquals("2", last.getParams().get("total_page"));
        assertTrue(last.getParams().get("track_base_url").endsWith("/openapi-gateway-app/albums/browse"));

        // the history screen starts on the page holding its track; the player pages on from that page
        LastPlayTrackList resumed = ok(CommonRequest::getLastPlayTracks, "album_id", "1001", "track_id", "100021");
        assertEquals(100021L, resumed.getTracks().get(0).getDataId());
        assertEquals("2", resumed.getParams().get("page"));
        // An explicit page overrides the page found for the track: page 1 starts at 100001.
        assertEquals(100001L, ok(CommonRequest::getLastPlayTracks, "album_id", "1001", "track_id", "100021", "page", "1")
                .getTracks().get(0).getDataId());

        Track first = ok(CommonRequest::getTracks, "album_id", "1001", "page", "1", "sort", "asc").getTracks().get(0);
        assertEquals("雾港疑案 第1集", first.getTrackTitle());
        assertEquals(1001, first.getAlbum().getAlbumId());
        // The play URL is built on the stub server's base URL, so audio is fetched from the same
        // in-process server.
        assertEquals(server.getBaseUrl() + "/audio/100001.wav", first.getPlayUrl());

        // a paid album not bought: the first two tracks are free, the rest can't be played
        List<Track> paid = ok(CommonRequest::getPaidTrackByAlbum, "album_id", "1012", "page", "1", "count", "50").getTracks();
        assertTrue(paid.get(1).canPlayTrack());
        assertFalse(paid.get(2).canPlayTrack());
    }

    @Test
    public void searchAlbumsTracksAndSuggestions() {
        // Order is the server's search ranking, not id order; contains_paid lets paid albums such
        // as 1006 appear.
        assertEquals(Arrays.asList(1004L, 1003L, 1002L, 1006L), albumIds(ok(CommonRequest::getSearchedAlbums,
                "q", "故事", "page", "1", "contains_paid", "true").getAlbums()));
        SearchTrackList tracks = ok(CommonRequest::getSearchedTracks, "q", "评书", "page", "1", "count", "3", "contains_paid", "true");
        assertEquals(Arrays.asList(100061L, 100062L, 100063L), trackIds(tracks.getTracks()));
        // Three per page over five pages means the query matches between 13 and 15 tracks.
        assertEquals(5, tracks.getTotalPage());

        SuggestWords words = ok(CommonRequest::getSuggestWord, "q", "故事");
        // The suggestion title wraps the matched query in <em> tags.
        assertEquals("小熊的森林晚安<em>故事</em>", words.getAlbumList().get(0).getHightlightAlbumTitle());
        assertEquals("睡前故事", words.getKeyWordList().get(0).getKeyword());
        assertEquals(3, ok(CommonRequest::getHotWords, "top", "3").getHotWordList().size());
    }

    @Test
    public void bannersAndBannerContent() {
        DiscoveryBannerList banners = ok(CommonRequest::getDiscoveryBannerList, "banner_content_type", "0", "scope", "2",
                "is_paid", "-1", "sort_by", "desc", "count", "10");
        assertEquals(5, banners.getBannerList().size());
        assertEquals(1001, banners.getBannerList().get(0).getBannerContentId());
        // Banner images are also served from the stub server's base URL.
        assertEquals(server.getBaseUrl() + "/img/501.png", banners.getBannerList().get(0).getBannerUrl());
        assertEquals(512, ok(CommonRequest::getCategoryBannerList, "category_id", "6", "content_type", "album")
                .getBannerList().get(0).getBannerId());
        assertEquals(521, ok(CommonRequest::getRankBannerList, "image_scale", "2").getBannerList().get(0).getBannerId());

        // Content type 6 fills the album list and type 7 fills the track list of the same result
        // class.
        BannersContentList albums = ok(CommonRequest::getBannersContentList, "banner_id", "503", "banner_content_type", "6");
        assertEquals(Arrays.asList(1010L, 1011L, 1012L, 1013L), albumIds(albums.getAlbumList()));
        BannersContentList tracks = ok(CommonRequest::getBannersContentList, "banner_id", "504", "banner_content_type", "7");
        assertEquals(Arrays.asList(100055L, 100061L, 100062L, 100069L), trackIds(tracks.getTrackList()));
    }

    @Test
    public void columnsAndColumnDetail() {
        ColumnList columns = ok(CommonRequest::getColumnList, "page", "1", "count", "20");
        assertEquals(601, columns.getColumns().get(0).getColumnId());
        assertEquals(3, columns.getColumns().size());

        // getComlumnDetail returns a subtype chosen by the column: 601 is read as a
        // ColumnDetailAlbum and 602 as a ColumnDetailTrack, and a mismatch would throw
        // ClassCastException at the cast.
        ColumnDetail albums = ok(CommonRequest::getComlumnDetail, "id", "601");
        assertEquals("小鹿姐姐", albums.getColumnEditor().getNickName());
        assertEquals(Arrays.asList(1004L, 1006L, 1010L, 1012L), albumIds(((ColumnDetailAlbum) albums).getAlbumList()));
        ColumnDetail tracks = ok(CommonRequest::getComlumnDetail, "id", "602");
        assertEquals(5, ((ColumnDetailTrack) tracks).getTrackList().size());
    }

    @Test
    public void ranksAndRankItems() {
        RankList ranks = ok(CommonRequest::getRankList, "rank_type", "1");
        assertEquals(3, ranks.getRankList().size());
        Rank hot = ranks.getRankList().get(0);
        assertEquals("hot_albums", hot.getRankKey());
        assertEquals("小熊的森林晚安故事", hot.getRankItemList().get(0).getTitle());
        assertEquals(2, hot.getRankItemList().size());
        // getPaidRank is given no parameters, so null is passed as the map.
        Rank paid = call(CommonRequest::getPaidRank, null).result.getRankList().get(0);
        assertEquals("paid_album", paid.getRankItemList().get(0).getContentType());

        RankAlbumList books = ok(CommonRequest::getRankAlbumList, "rank_key", "book_albums", "page", "1", "count", "40");
        assertEquals(Arrays.asList(1001L, 1003L, 1002L), albumIds(books.getRankAlbumList()));
        // The rank key is taken from the paid rank just fetched rather than written as a literal.
        RankAlbumList paidAlbums = ok(CommonRequest::getPaidRankAlbumList, "rank_key", paid.getRankKey(), "page", "1", "count", "40");
        assertEquals(Arrays.asList(1013L, 1011L, 1012L, 1010L), albumIds(paidAlbums.getRankAlbumList()));
        assertEquals(100037L, ok(CommonRequest::getRankTrackList, "rank_key", "hot_tracks", "page", "1", "count", "40")
                .getTrackList().get(0).getDataId());
    }

    @Test
    public void guessLikeRecommendAndRelative() {
        // like_count 3 limits the guess to three albums, in the order the server picks.
        List<Album> guess = ok(CommonRequest::getGuessLikeAlbum, "like_count", "3", "contains_paid", "true").getAlbumList();
        assertEquals(Arrays.asList(1004L, 1008L, 1001L), albumIds(guess));
        DiscoveryRecommendAlbumsList recommend = ok(CommonRequest::getDiscoveryRecommendAlbums, "display_count", "3",
                "contains_paid", "true", "need_recommend", "true", "page", "1", "count", "3");
        assertEquals(3, recommend.getDiscoveryRecommendAlbumses().size());
        assertEquals(Arrays.asList(1001L, 1003L, 1002L), albumIds(recommend.getDiscoveryRecommendAlbumses().get(0).getAlbumList()));
        assertEquals(2, recommend.getTotal_page());

        // same category, sharing a tag first, never the album itself
        RelativeAlbums relative = ok(CommonRequest::getRelativeAlbums, "albumId", "1011", "contains_paid", "true");
        assertEquals(Arrays.asList(1012L, 1010L, 1013L), albumIds(relative.getRelativeAlbumList()));
        RelativeAlbums byTrack = ok(CommonRequest::getRelativeAlbumsUseTrackId, "trackId", "100001", "contains_paid", "true");
        assertEquals(Arrays.asList(1003L, 1002L), albumIds(byTrack.getRelativeAlbumList()));
    }

    @Test
    public void signInExchangeThenBoughtAlbums() {
        // A one-element array lets the anonymous listener record the loss while the variable stays
        // effectively final.
        final boolean[] lost = new boolean[1];
        // Both refresh methods report failure, so a refused request cannot be recovered and ends
        // in tokenLosted.
        CommonRequest.getInstanse().setITokenStateChange(new CommonRequest.ITokenStateChange() {
            public boolean getTokenByRefreshSync() {
                return false;
            }

            public boolean getTokenByRefreshAsync() {
                return false;
            }

            public void tokenLosted() {
                lost[0] = true;
            }
        });
        // setUp logged out, so this first call is refused with the server's NO_TOKEN code and the
        // listener is told the token was lost.
        Answer<AlbumList> refused = call(CommonRequest::getBoughtAlbums, null);
        assertEquals(ContentServer.NO_TOKEN, refused.code);
        assertTrue(lost[0]);

        // as the third-party sign-in screen does it
        final Bundle[] signedIn = new Bundle[1];
        // onComplete stores the bundle; the other two callbacks fail the test, so only a completed
        // sign-in lets waitFor end.
        new XmlySsoHandler(null, null).authorizeByThird("local-user-1", "third-token", new IXmlyAuthListener() {
            public void onComplete(Bundle bundle) {
                signedIn[0] = bundle;
            }

            public void onXmlyException(XmlyException e) {
                fail(e.toString());
            }

            public void onCancel() {
                fail("cancelled");
            }
        });
        // The sign-in answer also arrives through the main looper, so it is awaited the same way
        // as content requests.
        waitFor(() -> signedIn[0] != null);
        XmlyAuth2AccessToken token = XmlyAuth2AccessToken.parseAccessToken(signedIn[0]);
        assertTrue(token.isSessionValid());
        // Storing the token and third-party uid makes later requests carry it, which is what lets
        // the next getBoughtAlbums succeed.
        AccessTokenManager.getInstanse().setAccessTokenAndUidByThirdType(token.getToken(), token.getExpiresAt(),
                "local-user-1", "third-token");

        assertEquals(Arrays.asList(1011L), albumIds(call(CommonRequest::getBoughtAlbums, null).result.getAlbums()));
        // Ids are comma-separated, and the statuses come back in the same order: 1011 bought, 1012
        // not.
        List<AlbumBoughtStatus> status = ok(CommonRequest::getBoughtAlbumStatus, "ids", "1011,1012").getBoughtStatus();
        assertTrue(status.get(0).isHasBought());
        assertFalse(status.get(1).isHasBought());
        // The sixth track of bought album 1011 is authorized and playable.
        Track bought = ok(CommonRequest::getPaidTrackByAlbum, "album_id", "1011", "page", "1").getTracks().get(5);
        assertTrue(bought.isAuthorized());
        assertTrue(bought.canPlayTrack());
    }

    @Test
    public void refusalsReachOnErrorWithTheServersCode() {
        // An unknown album reaches onError with the server's NOT_FOUND code and its message text
        // unchanged.
        Answer<TrackList> unknown = call(CommonRequest::getTracks, params("album_id", "99999", "page", "1"));
        assertEquals(ContentServer.NOT_FOUND, unknown.code);
        assertEquals("no album 99999", unknown.message);
        // Album 1001 is the free album from the paging test, and asking its price is refused with
        // BAD_PARAM.
        Answer<PayInfo> free = call(CommonRequest::getPriceInfo, params("album_id", "1001"));
        assertEquals(ContentServer.BAD_PARAM, free.code);
    }
}
