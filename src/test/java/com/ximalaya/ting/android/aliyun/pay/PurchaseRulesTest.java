/*
 * Checks the pricing and payment rules that buying rests on, with each test standing alone. The
 * rules covered are album prices parsed from JSON through Gson, the ended promotion window and its
 * free-track list, the authorization gate on paid tracks held by the player, and the mapping of
 * pay result codes to texts. Only the gate test launches the app, because it checks tracks inside
 * the player's play list. The other tests call the static helpers and singletons directly.
 */
package com.ximalaya.ting.android.aliyun.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.account.FreeTrackIds;
import com.ximalaya.ting.android.aliyun.account.PromotionPeriod;
import com.ximalaya.ting.android.aliyun.account.TrackAuthorizationManager;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.model.AliyunCredentials;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmpayordersdk.PayFinishModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;

import java.util.Arrays;
import java.util.List;

/** The rules buying rests on: prices, the promotion window, the paid-track gate, pay result codes. */
@RunWith(AppTestRunner.class)
public class PurchaseRulesTest {

    @Test
    public void albumPricesReadTheFirstPriceTypeOnly() {
        // The album lists two price types, whole-album (priceType 2) first and per-track
        // (priceType 1) second. The asserts below get 49.0 and 24.5, never 1.0 or 0.5, which shows
        // the helpers read only the first entry.
        Album whole = new Gson().fromJson("{\"id\":1,\"priceTypeInfos\":[{\"priceType\":2,\"price\":49.0,\"discountedPrice\":24.5},"
                + "{\"priceType\":1,\"price\":1.0,\"discountedPrice\":0.5}]}", Album.class);
        assertTrue(AlbumPrices.isWholeAlbum(whole));
        assertFalse(AlbumPrices.isPerTrack(whole));
        assertEquals(24.5, AlbumPrices.getDiscountedPrice(whole), 0);
        assertEquals(49.0, AlbumPrices.getPrice(whole), 0);

        // buildPriceText is given the second entry directly with true. It returns the discounted
        // text in the access key id and the full price in the secret, each followed by /集, so a
        // discounted price of 0.5 reads ¥0.5/集.
        AliyunCredentials perTrack = AlbumPrices.buildPriceText(whole.getPriceTypeInfos().get(1), true);
        assertEquals("¥0.5/集", perTrack.getAccessKeyId());
        assertEquals("¥1.0/集", perTrack.getAccessKeySecret());

        // An album with no priceTypeInfos at all yields price type 0, counts as neither whole nor
        // per-track, and gives a discounted price of 0 instead of failing.
        Album free = new Gson().fromJson("{\"id\":2}", Album.class);
        assertEquals(0, AlbumPrices.getPriceType(free));
        assertFalse(AlbumPrices.isWholeAlbum(free) || AlbumPrices.isPerTrack(free));
        assertEquals(0, AlbumPrices.getDiscountedPrice(free), 0);
    }

    @Test
    public void listedFreeTracksAreFreeOnlyInsideThePromotionWindowWhichHasEnded() {
        // window 2019-11-30 12:00Z .. 2019-12-05 15:59:59Z: over on today's clock
        assertTrue(System.currentTimeMillis() > 1575561599000L);
        // The clock assertion above is the premise. Once the window has ended,
        // isWithinPromotionPeriod is false, so even the listed id 11435917 is not free, just like
        // the unlisted id 1.
        assertFalse(PromotionPeriod.getInstance().isWithinPromotionPeriod());
        assertFalse(FreeTrackIds.getInstance().isFreeTrack(11435917L));
        assertFalse(FreeTrackIds.getInstance().isFreeTrack(1L));
    }

    @Test
    public void aPaidTrackStaysLockedUntilItIsAuthorized() {
        MainActivity activity = AppTestSupport.launchAgreed();
        Gson gson = new Gson();
        // The list holds three paid tracks, two in album 1010 and one in album 1011, so the test
        // can show that an album-wide grant reaches only its own album.
        List<Track> tracks = Arrays.asList(
                gson.fromJson("{\"dataId\":100077,\"paid\":true,\"album\":{\"albumId\":1010}}", Track.class),
                gson.fromJson("{\"dataId\":100078,\"paid\":true,\"album\":{\"albumId\":1010}}", Track.class),
                gson.fromJson("{\"dataId\":100082,\"paid\":true,\"album\":{\"albumId\":1011}}", Track.class));
        XmPlayerManager player = XmPlayerManager.getInstance(activity);
        player.setPlayList(tracks, 0);
        // Before anything is authorized, no paid track in the player's list can play.
        assertFalse(player.getPlayList().stream().anyMatch(Track::canPlayTrack));

        // The grant for track 100077 shows up on the entry the player hands back, so the manager's
        // state reaches tracks already given to the player. The other 1010 track stays locked
        // because this grant covers one track.
        TrackAuthorizationManager.getInstance().authorizeTrack(1010, 100077);
        assertTrue(player.getPlayList().get(0).isAuthorized() && player.getPlayList().get(0).canPlayTrack());
        assertFalse(player.getPlayList().get(1).canPlayTrack());

        // Authorizing album 1010 unlocks its remaining track 100078 but leaves 100082 from album
        // 1011 locked.
        TrackAuthorizationManager.getInstance().authorizeAlbum(1010);
        assertTrue(player.getPlayList().get(1).canPlayTrack());
        assertFalse(player.getPlayList().get(2).canPlayTrack());
    }

    @Test
    public void payResultCodesMapToTheirTextsAndUnknownOnesToANetworkError() {
        // Codes 200 and 2 map to their own texts. 604 is not a listed code, so fromCode keeps 604
        // as the code and falls back to the network-error text.
        assertEquals("支付成功", PayFinishModel.fromCode(200).getDes());
        assertEquals("支付已取消", PayFinishModel.fromCode(2).getDes());
        assertEquals(604, PayFinishModel.fromCode(604).getCode());
        assertEquals("网络错误", PayFinishModel.fromCode(604).getDes());
    }
}
