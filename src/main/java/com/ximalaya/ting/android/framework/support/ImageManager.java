package com.ximalaya.ting.android.framework.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.FrameworkResourceIds;
import com.ximalaya.ting.android.framework.util2.StorageUtil;
import com.ximalaya.ting.android.huawei.R;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.player.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images by URL into ImageViews: from memory, else from the disk cache, else over the
 * network on a background thread. Views and listeners get the result on the main thread.
 */
public class ImageManager {

    private static final String TAG = "ImageManager";

    public interface LoadListener {
        /**
         * Called on the main thread; bitmap is null when the image could not be loaded.
         */
        void onBitmapLoaded(String url, Bitmap bitmap);
    }

    private static ImageManager instance;
    private static Context appContext;

    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final OkHttpClient client;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageManager(Context context) {
        // An eighth of the heap for decoded images.
        int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        diskCacheDir = getDiskCacheDir(context);
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        executor = Executors.newFixedThreadPool(3);
    }

    public static synchronized ImageManager getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new ImageManager(appContext);
        }
        return instance;
    }

    /**
     * Where downloaded images are kept: <cache dir>/images.
     */
    public static File getDiskCacheDir(Context context) {
        return new File(context.getCacheDir(), "images");
    }

    public void displayImage(ImageView view, String url, int defaultRes) {
        load(null, view, url, defaultRes, 0, 0, null);
    }

    public void displayImage(ImageView view, String url, int defaultRes, LoadListener listener) {
        load(null, view, url, defaultRes, 0, 0, listener);
    }

    /**
     * Decodes the image no larger than needed for width x height.
     */
    public void displayImage(ImageView view, String url, int defaultRes, int width, int height) {
        load(null, view, url, defaultRes, width, height, null);
    }

    /**
     * Bound to a page: a result arriving after the page left its activity is dropped.
     */
    public void displayImage(Fragment host, ImageView view, String url, int defaultRes) {
        load(host, view, url, defaultRes, 0, 0, null);
    }

    public void displayImage(Fragment host, ImageView view, String url, int defaultRes, LoadListener listener) {
        load(host, view, url, defaultRes, 0, 0, listener);
    }

    /**
     * Loads the image without a view; the listener gets it (or null) on the main thread.
     */
    public void loadBitmap(String url, LoadListener listener) {
        load(null, null, url, -1, 0, 0, listener);
    }

    /**
     * The image kept in memory under this key (a URL, or a key given to cacheBitmap), or null.
     */
    public Bitmap getCachedBitmap(String key) {
        return TextUtils.isEmpty(key) ? null : memoryCache.get(key);
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Empties the memory and the disk cache. Reads the disk, so call it off the main thread.
     */
    public static void clearCache() {
        ImageManager manager = instance;
        if (manager != null) {
            manager.memoryCache.evictAll();
        }
        clearCacheDir();
    }

    /**
     * Empties the disk cache (nothing to do before the first getInstance).
     */
    public static void clearCacheDir() {
        Context context = appContext;
        if (context != null) {
            StorageUtil.deleteRecursively(getDiskCacheDir(context));
        }
    }

    /**
     * Frees the memory cache and the loader threads; the next getInstance starts afresh.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.memoryCache.evictAll();
            instance.executor.shutdownNow();
            instance = null;
        }
    }

    private void load(final Fragment host, final ImageView view, final String url, int defaultRes,
                      final int width, final int height, final LoadListener listener) {
        if (view != null) {
            // The URL the view shows now, so a late result for a recycled view is not shown.
            view.setTag(FrameworkResourceIds.IdRes.framework_tag_first, url);
        }
        if (TextUtils.isEmpty(url)) {
            showPlaceholder(view, defaultRes);
            if (listener != null) {
                listener.onBitmapLoaded(url, null);
            }
            return;
        }
        final String key = width > 0 && height > 0 ? url + "#" + width + "x" + height : url;
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            if (view != null) {
                view.setImageBitmap(cached);
            }
            if (listener != null) {
                listener.onBitmapLoaded(url, cached);
            }
            return;
        }
        showPlaceholder(view, defaultRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, width, height);
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (host != null && !host.isAdded()) {
                            return;
                        }
                        if (view != null) {
                            if (!url.equals(view.getTag(FrameworkResourceIds.IdRes.framework_tag_first))) {
                                return;
                            }
                            if (bitmap != null) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                        if (listener != null) {
                            listener.onBitmapLoaded(url, bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * The placeholder goes into the image when the view's default_in_src tag is TRUE, else into
     * the background (the image is then cleared). A resource of 0 or less means none.
     */
    private static void showPlaceholder(ImageView view, int defaultRes) {
        if (view == null || defaultRes <= 0) {
            return;
        }
        if (Boolean.TRUE.equals(view.getTag(R.id.default_in_src))) {
            view.setImageResource(defaultRes);
        } else {
            view.setImageDrawable(null);
            view.setBackgroundResource(defaultRes);
        }
    }

    /**
     * Runs on a loader thread: disk cache first, else download into it, then decode.
     */
    private Bitmap fetch(String url, int width, int height) {
        File file = new File(diskCacheDir, MD5.md5(url));
        try {
            if (!file.exists() && !download(url, file)) {
                return null;
            }
            Bitmap bitmap = decode(file, width, height);
            if (bitmap == null) {
                // Not an image: drop it so the next load fetches again.
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, "load failed: " + url, e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "out of memory: " + url);
            memoryCache.evictAll();
            return null;
        }
    }

    private boolean download(String url, File file) throws Exception {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.e(TAG, "load failed: " + url + " " + response.code());
                return false;
            }
            if (!diskCacheDir.exists() && !diskCacheDir.mkdirs()) {
                return false;
            }
            // Written under another name first, so a broken download never looks cached.
            File tmp = new File(diskCacheDir, file.getName() + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
            return tmp.renameTo(file);
        } finally {
            response.close();
        }
    }

    private static Bitmap decode(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }
}
