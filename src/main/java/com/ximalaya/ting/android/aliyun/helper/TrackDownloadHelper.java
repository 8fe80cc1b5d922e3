package com.ximalaya.ting.android.aliyun.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ximalaya.ting.android.aliyun.activity.MainActivity;
import com.ximalaya.ting.android.aliyun.model.TrackSelection;
import com.ximalaya.ting.android.download.DownloadManager;
import com.ximalaya.ting.android.download.base.DownloadState;
import com.ximalaya.ting.android.framework.BaseApplication;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.framework.util2.ToastUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 声音下载: the download library's queue, behind the storage permission and the free space of the
 * storage chosen in the settings ("store_position_setting").
 */
public class TrackDownloadHelper {
    private static final String DENIED_TIP = "尚未获得读取SD卡权限，请授权后使用！";

    public static boolean isDownloaded(Track track) {
        return track != null && DownloadManager.getInstance().getDownloadState(track.getDataId()) == DownloadState.FINISHED;
    }

    public static boolean isAddedToDownload(Track track) {
        return track != null && DownloadManager.getInstance().getDownloadState(track.getDataId()) != DownloadState.NOADD;
    }

    public static boolean downloadTrack(Track track) {
        return downloadIfPermitted(track);
    }

    /**
     * Queues the track when the storage permission is granted and its size fits in the free space;
     * false when refused or when the library does not take it (already added, no download url).
     */
    public static boolean downloadIfPermitted(Track track) {
        if (track == null) {
            return false;
        }
        if (!hasStoragePermission()) {
            ToastUtil.showToast(DENIED_TIP);
            return false;
        }
        if (track.getDownloadSize() > getAvailableBytes()) {
            ToastUtil.showToast(R.string.no_enough_storage);
            return false;
        }
        return DownloadManager.getInstance().download(track);
    }

    /**
     * A paused or failed download goes on.
     */
    public static void downloadAfterPermission(final Track track) {
        runAfterPermission(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().resume(track.getDataId());
            }
        });
    }

    /**
     * Removes the track from the downloads, with its file.
     */
    public static void deleteDownloadAfterPermission(final Track track) {
        runAfterPermission(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance().cancelDownload(track.getDataId());
            }
        });
    }

    /**
     * Stops a running download; it stays in the list, paused.
     */
    public static void cancelDownload(Track track) {
        DownloadManager.getInstance().pause(track.getDataId());
    }

    /**
     * Queues the selected tracks, all or none: none when their total size exceeds the free space.
     */
    public static void downloadTracks(final List<TrackSelection> selections) {
        runAfterPermission(new Runnable() {
            @Override
            public void run() {
                long totalSize = 0;
                List<Track> tracks = new ArrayList<Track>();
                for (TrackSelection selection : selections) {
                    tracks.add(selection.getTrack());
                    totalSize += selection.getTrack().getDownloadSize();
                }
                if (totalSize > getAvailableBytes()) {
                    ToastUtil.showToast(R.string.no_enough_storage);
                    return;
                }
                for (Track track : tracks) {
                    DownloadManager.getInstance().download(track);
                }
            }
        });
    }

    private static boolean hasStoragePermission() {
        Context context = BaseApplication.getAppContext();
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Runs the action now when the permission is granted, else asks for it on the main screen and
     * runs it once granted.
     */
    private static void runAfterPermission(final Runnable action) {
        if (hasStoragePermission()) {
            action.run();
            return;
        }
        Activity activity = BaseApplication.getTopActivity();
        if (!(activity instanceof MainActivity)) {
            ToastUtil.showToast(DENIED_TIP);
            return;
        }
        StoragePermissionHelper.requestStoragePermission((MainActivity) activity, new StoragePermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                action.run();
            }

            @Override
            public void onDenied() {
                ToastUtil.showToast(DENIED_TIP);
            }
        });
    }

    /**
     * Free bytes of the chosen storage: the built-in one or the SD card.
     */
    private static long getAvailableBytes() {
        int position = SharedPreferencesUtil.getInstance(BaseApplication.getAppContext()).getInt("store_position_setting", 0);
        List<String> paths = StorageUtil.getStoragePaths();
        if (position >= paths.size()) {
            position = 0;
        }
        if (paths.isEmpty() || paths.get(position).equals(StorageUtil.getEmulatedStoragePath())) {
            return StorageUtil.getEmulatedAvailableBytes();
        }
        return StorageUtil.getSdCardAvailableBytes();
    }
}
