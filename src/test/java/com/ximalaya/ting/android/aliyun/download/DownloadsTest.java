/*
 * Drives the download flow through the real UI. openSections launches the app, opens album 1002 by
 * deep link and reaches its section download page; the tests then tap rows and buttons found by
 * their visible text. shown searches visible fragments recursively through their child managers.
 * text and findText search a fragment's view tree for a shown TextView with an exact string, and
 * row climbs from that text to its list row. task and served tie the screens to the
 * DownloadManager singleton and to the content server, so a finished file can be compared byte for
 * byte with the audio the server returns.
 */
package com.ximalaya.ting.android.aliyun.download;

import static com.ximalaya.ting.android.aliyun.AppTestSupport.click;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.find;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.idle;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.tap;
import static com.ximalaya.ting.android.aliyun.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.android.aliyun.AppTestSupport;
import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.album.AlbumSectionDownloadFragment;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.base.DownloadState;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ximalaya.ting.android.aliyun.AppTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads: tracks chosen on an album's section page download; the downloading list pauses,
 * resumes and deletes; the downloaded album lists its tracks, whose files hold the served bytes;
 * one track and then all are deleted. No room or no choice is refused.
 */
@RunWith(AppTestRunner.class)
public class DownloadsTest {
    /**
     * Titles of the album's first three tracks; they are matched exactly against row text and
     * against Track.getTrackTitle in task.
     */
    private static final String FIRST = "长河落日：边塞往事 第1集";
    private static final String SECOND = "长河落日：边塞往事 第2集";
    private static final String THIRD = "长河落日：边塞往事 第3集";

    /** The section download page of album 1002, with this many free blocks on every storage. */
    private static Fragment openSections(int freeBlocks) {
        MainActivity activity = AppTestSupport.launchAgreed();
        // Storage permissions are granted before the download page opens, so the test reaches the
        // page itself rather than a permission request.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // StatFs is stubbed for the root path as 100000 total blocks, with freeBlocks both free
        // and available; the page's space check reads these numbers.
        ShadowStatFs.registerStats("/", 100000, freeBlocks, freeBlocks);
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("itingbp://ximalaya/open/album?id=1002"), activity, MainActivity.class));
        // The album page counts as loaded once its episode count shows; only then is its download
        // button tapped.
        assertTrue(waitFor(() -> find("共6集") != null, 15000));
        tap("下载");
        // The section page counts as ready only when the first title is shown inside that page,
        // not merely somewhere on screen.
        assertTrue(waitFor(() -> text(shown(activity, AlbumSectionDownloadFragment.class), FIRST) != null, 15000));
        return shown(activity, AlbumSectionDownloadFragment.class);
    }

    /** The shown page of this type (the full-screen stack and its children). */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        // Starts from the activity's top-level fragments.
        return shown(activity.getSupportFragmentManager().getFragments(), type);
    }

    /**
     * Depth first: a visible fragment of the type is returned before its children are searched,
     * and the first match in list order wins; null when none is visible.
     */
    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Null entries and hidden fragments are skipped together with their children, so a
            // page covered by another is never returned.
            if (fragment == null || !fragment.isVisible()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = shown(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A tap, then more than the click throttle's interval. */
    private static void press(View view) {
        click(view);
        idle(600);
    }

    private static View text(Fragment fragment, String text) {
        // A null fragment gives null, so waitFor can keep polling before the page exists.
        return fragment == null ? null : findText(fragment.getView(), text);
    }

    private static View findText(View view, String text) {
        // Matches the whole text exactly, and only when the view is shown, so a hidden copy of the
        // same title is ignored.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText())) && view.isShown()) {
            return view;
        }
        // Children are searched in order, depth first, and the first match returns at once.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing this title. */
    private static View row(Fragment fragment, String title) {
        // If the title is not shown, text returns null and the loop below throws
        // NullPointerException.
        View view = text(fragment, title);
        // Climbs parents until the view whose parent is the AdapterView, which is the row itself;
        // findViewById on that row then reaches only that row's own buttons.
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Track task(String title) {
        // The downloading list is copied so the downloaded list can be appended to it; a title
        // present in both returns the downloading entry.
        List<Track> tracks = new ArrayList<>(DownloadManager.getInstance().getDownloadingTracks(true));
        tracks.addAll(DownloadManager.getInstance().getDownloadedTracks(true));
        for (Track track : tracks) {
            if (title.equals(track.getTrackTitle())) {
                return track;
            }
        }
        // An absent title fails the test here instead of returning null.
        throw new AssertionError("no download of " + title);
    }

    private static byte[] served(Track track) throws Exception {
        // Reads the track's audio from the content server at /audio/<dataId>.wav; these bytes are
        // what a downloaded file must equal.
        try (InputStream in = new URL(AppTestSupport.content().getBaseUrl() + "/audio/" + track.getDataId() + ".wav").openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void chosenTracksDownloadPauseResumeDeleteAndShowUnderTheirAlbum() throws Exception {
        // 100000 free blocks, so the space check passes.
        Fragment sections = openSections(100000);
        MainActivity activity = (MainActivity) sections.getActivity();
        DownloadManager manager = DownloadManager.getInstance();
        // test-side: a file takes the album's download folder, so its downloads fail and retry
        // (running) until the folder is freed
        File blocker = new File(StorageUtil.getStorageDir(), "1002");
        // The parent directories are made first so createNewFile can succeed; the assert also
        // fails if something already exists at that path.
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        // A large retry count keeps the blocked tasks retrying through the waits below instead of
        // giving up.
        manager.setRetryTimes(1000);

        // Three tracks are chosen and the download button queues them, so
        // getDownloadingCount(false) sees all three.
        press(text(sections, FIRST));
        press(text(sections, SECOND));
        press(text(sections, THIRD));
        press(sections.getView().findViewById(R.id.download));
        assertEquals(3, manager.getDownloadingCount(false));

        // the downloads page; its downloading header opens the downloading list
        press(sections.getView().findViewById(R.id.rl_downlaod));
        assertTrue(waitFor(() -> text(shown(activity, DownloadingFragment.class), "正在下载") != null, 15000));
        press(text(shown(activity, DownloadingFragment.class), "正在下载"));
        assertTrue(waitFor(() -> text(shown(activity, DownloadingFragment2.class), FIRST) != null, 15000));
        Fragment downloading = shown(activity, DownloadingFragment2.class);

        // a tap pauses the running one; the next one runs; that one is deleted
        Track first = task(FIRST);
        Track second = task(SECOND);
        // The first must be running before its row is tapped; after the tap the second reaches
        // STARTED and the first reads WAITING.
        assertTrue(waitFor(() -> first.getDownloadStatus() == DownloadState.STARTED, 15000));
        press(row(downloading, FIRST));
        assertTrue(waitFor(() -> second.getDownloadStatus() == DownloadState.STARTED, 15000));
        assertEquals(DownloadState.WAITING, first.getDownloadStatus());
        // The row's delete button asks for confirmation and ok_btn confirms it; afterwards the
        // manager no longer knows the task (NOADD).
        press(row(downloading, SECOND).findViewById(R.id.delete));
        tap("ok_btn");
        assertEquals(DownloadState.NOADD, manager.getDownloadState(second.getDataId()));

        // the folder freed: the third downloads, a tap resumes the first
        assertTrue(blocker.delete());
        // With the folder freed the retries can succeed, and tapping the first row resumes it. Of
        // the three chosen tracks the second was deleted, so the count settles at 2.
        press(row(downloading, FIRST));
        assertTrue(waitFor(() -> manager.getDownloadedCount() == 2, 10000));
        // Each finished file must equal, byte for byte, the server's audio for that track.
        for (Track track : manager.getDownloadedTracks(true)) {
            assertArrayEquals(served(track), Files.readAllBytes(new File(track.getDownloadedSaveFilePath()).toPath()));
        }

        // the downloads page: the downloaded album above the recommended ones, with the space it
        // takes; it lists its tracks and one is deleted
        activity.onBackPressed();
        // A line starting with the space-used text shows that the downloads page has loaded its
        // downloaded albums.
        assertTrue(waitFor(() -> AppTestSupport.texts().stream().anyMatch(t -> t.startsWith("已占用")), 15000));
        assertTrue(find("推荐下载") != null);
        // Tapping the album's title opens its downloaded tracks, which should list two episodes.
        press(text(shown(activity, DownloadingFragment.class), "长河落日：边塞往事"));
        assertTrue(waitFor(() -> text(shown(activity, AlbumDownloadFragment.class), "共2集") != null, 15000));
        // The path is read before deletion so the file's removal can be checked afterwards.
        File firstFile = new File(first.getDownloadedSaveFilePath());
        Fragment albumPage = shown(activity, AlbumDownloadFragment.class);
        // The row's btn deletes the track with no confirmation: the episode count, the file and
        // the manager's count all drop before any wait.
        press(row(albumPage, FIRST).findViewById(R.id.btn));
        assertTrue(text(albumPage, "共1集") != null);
        assertFalse(firstFile.exists());
        assertEquals(1, manager.getDownloadedCount());

        // delete all from the downloads page
        activity.onBackPressed();
        // A short idle lets the downloads page come back before the third track is looked up.
        idle(300);
        // The path is read while the track is still downloaded, because task throws once it is
        // gone.
        File thirdFile = new File(task(THIRD).getDownloadedSaveFilePath());
        // next_img on the downloads page deletes every download once 确定 confirms; the count then
        // reaches 0 and the third file is removed.
        press(shown(activity, DownloadingFragment.class).getView().findViewById(R.id.next_img));
        tap("确定");
        assertTrue(waitFor(() -> manager.getDownloadedCount() == 0, 15000));
        assertFalse(thirdFile.exists());
    }

    @Test
    public void noChoiceOrNoRoomIsRefused() {
        // No free blocks, so the space check fails for any choice.
        Fragment sections = openSections(0);
        View download = sections.getView().findViewById(R.id.download);
        // With nothing chosen, the download button starts disabled.
        assertFalse(download.isEnabled());

        // Selecting all makes a choice. The bottom bar then shows the insufficient-space text,
        // tapping download shows the same text as a toast, and nothing is queued.
        press(sections.getView().findViewById(R.id.checkall));
        assertEquals("存储空间不足", String.valueOf(((TextView) sections.getView().findViewById(R.id.bottom_info_bar)).getText()));
        press(download);
        assertEquals("存储空间不足", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DownloadManager.getInstance().getDownloadingCount(false));
    }
}
