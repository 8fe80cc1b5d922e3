/*
 * Checks how StorageUtil lists mounted storages and picks its download directory. A ContextWrapper
 * returns appDirs, built under the app's cache dir, from getExternalFilesDirs. init reads the
 * saved "store_position_setting" index, setStoragePath changes the choice, and queryStoragePaths
 * reads the directories again. The expected lists show that a null entry, an unmounted card, is
 * left out and that each storage root is the app folder minus its "/Android/data/..." part.
 */
package com.ximalaya.ting.android.framework.util2;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilTest {

    private File root;
    /**
     * Not final, so a test can change what is mounted after init and have queryStoragePaths read
     * the new array.
     */
    private File[] appDirs;

    /**
     * The app's folders on the built-in storage and an SD card, with an unmounted card between.
     */
    private final Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
        @Override
        public Context getApplicationContext() {
            // Returns itself, so code that goes through getApplicationContext still reaches the
            // overridden getExternalFilesDirs.
            return this;
        }

        @Override
        public File[] getExternalFilesDirs(String type) {
            return appDirs;
        }
    };

    @Before
    public void setUp() {
        root = RuntimeEnvironment.getApplication().getCacheDir();
        // Three entries with a null in the middle, but the expected list has two, so index 1
        // counts among the mounted storages only.
        appDirs = new File[]{appDir("storage/emulated/0"), null, appDir("storage/1A2B-3C4D")};
    }

    private File appDir(String storage) {
        return new File(root, storage + "/Android/data/com.ximalaya.ting.android.huawei/files");
    }

    @Test
    public void listsTheMountedStoragesAndDownloadsToTheSavedChoice() {
        // Saved index 1 picks the second mounted storage, the card at appDirs[2], not the null
        // entry.
        SharedPreferencesUtil.getInstance(context).saveInt("store_position_setting", 1);
        StorageUtil.init(context);

        assertEquals(Arrays.asList(root + "/storage/emulated/0", root + "/storage/1A2B-3C4D"), StorageUtil.getStoragePaths());
        // The download directory is the chosen app folder plus "/download".
        assertEquals(appDirs[2] + "/download", StorageUtil.getStorageDir());

        StorageUtil.setStoragePath(StorageUtil.getStoragePaths().get(0));
        assertEquals(appDirs[0] + "/download", StorageUtil.getStorageDir());
    }

    @Test
    public void fallsBackToTheBuiltInStorageWhenTheChosenCardIsGone() {
        SharedPreferencesUtil.getInstance(context).saveInt("store_position_setting", 1);
        StorageUtil.init(context);

        // Only the built-in storage remains, so saved index 1 has nothing to point at and the
        // choice falls back to index 0.
        appDirs = new File[]{appDirs[0]};
        StorageUtil.queryStoragePaths(context);

        assertEquals(1, StorageUtil.getStoragePaths().size());
        assertEquals(appDirs[0] + "/download", StorageUtil.getStorageDir());
    }
}
