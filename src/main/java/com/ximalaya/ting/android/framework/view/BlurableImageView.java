/*
 * Image view that blurs a given bitmap on a background thread and cross-fades the result in on the
 * main thread. setBlurredImage drops input that is not a BitmapDrawable or whose non-empty URL
 * equals the last one recorded. Otherwise it records the URL, interrupts any earlier worker and
 * starts a new one. Detaching from the window also interrupts the worker. The worker can cache the
 * blurred bitmap under the URL through ImageManager, then posts a TransitionDrawable update that
 * fades over 300 ms.
 */
package com.ximalaya.ting.android.framework.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ximalaya.ting.android.framework.support.ImageManager;
import com.ximalaya.ting.android.framework.util2.BitmapBlurUtil;

import java.lang.ref.WeakReference;

public class BlurableImageView extends ImageView {

    private String resourceUrl;
    /**
     * Shared by all instances and passed to BitmapBlurUtil.blur as the radius.
     */
    private static int blurRadius = 40;

    /**
     * Holds only the latest worker, which is the one interrupted on a new request or on detach.
     */
    private Thread blurThread;

    public BlurableImageView(Context context) {
        super(context);
    }

    public BlurableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Interrupting only sets the flag. The worker checks it once after blurring, so a blur in
        // progress still finishes and may cache, but its result is not shown.
        if (blurThread != null) {
            blurThread.interrupt();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Setting the URL ahead of time makes a later setBlurredImage with the same non-empty URL
     * return early.
     */
    public void setResourceUrl(String url) {
        this.resourceUrl = url;
    }

    public void setBlurredImage(Drawable drawable, final String url, final boolean cache) {
        // A null or empty url skips the duplicate check, so such calls always proceed. For
        // example, calling twice with url "a" drops the second call.
        if (drawable == null || !(drawable instanceof BitmapDrawable) || (!TextUtils.isEmpty(url) && url.equals(resourceUrl))) {
            /*
             * If some thing is wrong. Do nothing.
             */
            return;
        }
        // The URL is recorded before the null-bitmap check, so a null bitmap still blocks a later
        // retry with the same URL.
        this.resourceUrl = url;
        /*
         * Retrieve source bitmap.
         */
        final Bitmap sourceBitmap = ((BitmapDrawable) drawable).getBitmap();
        /*
         * Do nothing if source bitmap is null .
         */
        final WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(sourceBitmap);
        if (sourceBitmap == null) {
            return;
        }

        if (blurThread != null){
            blurThread.interrupt();
        }
        // 创建一个线程来获取模糊后的背景图
        blurThread = new Thread(new Runnable() {
            public void run() {
                // The worker holds the bitmap only weakly; if it has been collected by the time
                // the thread runs, nothing happens.
                if (bitmapRef.get() != null) {
                    Bitmap result = null;
                    try {
                        // An OutOfMemoryError while blurring leaves result null, which ends the
                        // worker with no caching and no display.
                        result = BitmapBlurUtil.blur(getContext(), bitmapRef.get(), blurRadius);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    if (result != null) {
                        if (cache) {
                            // Caching comes before the interrupt check, so an interrupted worker
                            // still stores its result.
                            ImageManager.getInstance(getContext()).cacheBitmap(url, result);
                        }
                        /*
                         * Set bitmap drawable and do the animation.
                         */
                        final Drawable endingDrawable = new BitmapDrawable(getResources(), result);
                        if (!Thread.currentThread().isInterrupted()){
                            // Drawable changes are posted to the main looper, so they run on the
                            // UI thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable currentDrawable = getDrawable();
                                    TransitionDrawable transitionDrawable = null;
                                    if (currentDrawable instanceof TransitionDrawable) {
                                        TransitionDrawable oldDrawable = (TransitionDrawable) currentDrawable;
                                        // Layers carry ids 0 and 1, set when the transition was
                                        // built. The previous end layer moves to the start and the
                                        // new blur becomes the end, so repeated calls fade from
                                        // the last blur to the newest.
                                        Drawable newOldDrawable = oldDrawable.findDrawableByLayerId(oldDrawable.getId(1));
                                        oldDrawable.setDrawableByLayerId(oldDrawable.getId(0), newOldDrawable);
                                        oldDrawable.setDrawableByLayerId(oldDrawable.getId(1), endingDrawable);
                                        transitionDrawable = oldDrawable;
                                    } else {
                                        // A missing or non-bitmap drawable starts the fade as a
                                        // transparent ColorDrawable (a null layer fails to draw).
                                        if (currentDrawable == null) {
                                            currentDrawable = new ColorDrawable(Color.TRANSPARENT);
                                        } else if (!(currentDrawable instanceof BitmapDrawable)) {
                                            currentDrawable = new ColorDrawable(Color.TRANSPARENT);
                                        }
                                        transitionDrawable = new TransitionDrawable(new Drawable[]{currentDrawable, endingDrawable});
                                        transitionDrawable.setCrossFadeEnabled(true);
                                        transitionDrawable.setId(0, 0);
                                        transitionDrawable.setId(1, 1);
                                        // Only a newly built transition is installed; a reused one
                                        // is already the view's drawable.
                                        BlurableImageView.super.setImageDrawable(transitionDrawable);
                                    }
                                    // Both branches run the fade from layer 0 to layer 1 over 300
                                    // ms.
                                    transitionDrawable.startTransition(300);
                                }
                            });
                        }
                    }
                }
            }
        }, "blur-image");
        blurThread.start();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

}
