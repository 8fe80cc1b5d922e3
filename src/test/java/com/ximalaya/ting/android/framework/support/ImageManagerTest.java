/*
 * Checks ImageManager against a local ContentServer. displayImage shows the placeholder at once,
 * then delivers the served bitmap to the callback on the main looper. A second request with the
 * server stopped is answered from memory at once, and after release the same URL still loads, from
 * the disk cache. tearDown stops the server and releases the manager, so each test starts with a
 * new instance.
 */
package com.ximalaya.ting.android.framework.support;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ximalaya.ting.android.huawei.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageManagerTest {

    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port; getBaseUrl supplies it when the test builds the
        // image URL.
        server = ContentServer.start(0, "stubs/data/content.json");
    }

    @After
    public void tearDown() {
        server.stop();
        ImageManager.release();
    }

    @Test
    public void showsThePlaceholderThenTheServedImageAndLoadsItAgainFromCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = server.getBaseUrl() + "/img/7.png";
        ImageView cover = new ImageView(app);
        cover.setTag(R.id.default_in_src, true);
        AtomicReference<Bitmap> loaded = new AtomicReference<Bitmap>();

        ImageManager.getInstance(app).displayImage(cover, url, R.drawable.framework_shape_window_dim, (u, bitmap) -> {
            // The callback must run on the main looper even though the load happens elsewhere.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            loaded.set(bitmap);
        });

        // The placeholder is a shape drawable, which inflates to a GradientDrawable, and it is
        // already set before any image is delivered.
        assertTrue(cover.getDrawable() instanceof GradientDrawable);
        waitForMainThread(loaded);
        assertEquals(64, loaded.get().getWidth());
        assertSame(loaded.get(), ((BitmapDrawable) cover.getDrawable()).getBitmap());

        // With the server gone: from memory at once, then (memory freed) from the disk cache.
        server.stop();
        ImageView again = new ImageView(app);
        ImageManager.getInstance(app).displayImage(again, url, R.drawable.framework_shape_window_dim);
        // No waiting and the server is down, so this same Bitmap instance can only have come from
        // memory.
        assertSame(loaded.get(), ((BitmapDrawable) again.getDrawable()).getBitmap());

        // Releasing drops the instance and the memory it held, so the next load can only be served
        // from disk.
        ImageManager.release();
        AtomicReference<Bitmap> fromDisk = new AtomicReference<Bitmap>();
        ImageManager.getInstance(app).loadBitmap(url, (u, bitmap) -> fromDisk.set(bitmap));
        waitForMainThread(fromDisk);
        assertEquals(64, fromDisk.get().getHeight());
    }

    /**
     * Runs the main looper until the loader thread's result has been delivered there.
     */
    private static void waitForMainThread(AtomicReference<Bitmap> result) throws InterruptedException {
        // Polls for up to 10 seconds: idle runs any callback posted to the main looper, and the
        // sleep gives the loading thread time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no image delivered", result.get());
    }
}
