/*
 * Draws a bitmap clipped to a rounded rectangle through a BitmapShader, with an optional solid
 * border ring and an optional translucent black overlay. The static helpers turn any drawable into
 * a bitmap and wrap it, going layer by layer through a TransitionDrawable. Geometry is computed in
 * updateShaderMatrix, which runs on each bounds change and scale-type change. It sets outerRect
 * (the border area), innerRect (the image area) and the shader matrix that maps bitmap pixels into
 * innerRect, and draw() only paints those rectangles. Until bounds are set the rectangles are
 * empty and nothing shows.
 */
package com.ximalaya.ting.android.framework.view.roundedimage;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class RoundedImageDrawable extends Drawable {
    /**
     * Corner radius of the outer rectangle; it is also the target size when autoSetIntrinsic
     * shrinks the reported size.
     */
    private float radius;
    private final BitmapShader bitmapShader;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private int borderWidth;
    private int borderColor;
    private int intrinsicWidth;
    private int intrinsicHeight;
    /**
     * bounds copies the drawable bounds and bitmapRect is the full bitmap size in pixels;
     * outerRect and innerRect are recomputed by updateShaderMatrix.
     */
    private final RectF bounds = new RectF();
    private final RectF innerRect = new RectF();
    private final RectF bitmapRect = new RectF();
    private final RectF outerRect = new RectF();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private final Matrix shaderMatrix = new Matrix();

    private Paint shadowPaint;
    private boolean showShadow = false;

    /**
     * A BitmapDrawable yields the bitmap it holds; any other drawable is rendered once into a new
     * ARGB_8888 bitmap at its intrinsic size, which also sets that drawable's bounds. A drawable
     * with no positive intrinsic size, such as a ColorDrawable reporting -1, gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            if (width > 0 && height > 0) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
        }

        return bitmap;
    }

    /**
     * Returns null for null input, and the input unchanged when no bitmap can be made. For a
     * TransitionDrawable, each layer is wrapped on its own and a new TransitionDrawable is built,
     * so the caller gets a new instance in its initial state; ColorDrawable layers are kept as
     * they are.
     */
    public static Drawable wrap(Drawable drawable, float radius, int border, int borderColor, boolean autoSetIntrinsic) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable) drawable;
            int num = td.getNumberOfLayers();
            Drawable[] layers = new Drawable[num];
            for (int i = 0; i < num; i++) {
                Drawable dr = td.getDrawable(i);
                Bitmap bitmap = dr instanceof ColorDrawable ? null : RoundedImageDrawable.toBitmap(dr);
                if (bitmap == null) {
                    layers[i] = dr;
                } else {
                    layers[i] = new RoundedImageDrawable(bitmap, radius, border, borderColor, autoSetIntrinsic);
                }
            }
            td = new TransitionDrawable(layers);
            return td;
        } else {
            Bitmap bitmap = RoundedImageDrawable.toBitmap(drawable);
            if (bitmap != null) {
                return new RoundedImageDrawable(bitmap, radius, border, borderColor, autoSetIntrinsic);
            } else {
                return drawable;
            }
        }
    }

    /**
     * @param autoSetIntrinsic 是否自动修改长宽
     */
    public RoundedImageDrawable(Bitmap bitmap, float radius, int borderWidth, int borderColor, boolean autoSetIntrinsic) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        intrinsicWidth = bitmap.getWidth();
        intrinsicHeight = bitmap.getHeight();
        // Shrinks the reported size so the longer side equals radius, keeping the aspect ratio: a
        // 400x200 bitmap with radius 50 gives scales 8 and 4, dividing by 8 to report 50x25. When
        // both sides are already at most radius, the size is left as it is.
        if (autoSetIntrinsic) {
            float widthScale = intrinsicWidth / radius;
            float heightScale = intrinsicHeight / radius;
            if (widthScale > 1 || heightScale > 1) {
                if (widthScale > heightScale) {
                    intrinsicWidth = (int) (intrinsicWidth / widthScale);
                    intrinsicHeight = (int) (intrinsicHeight / widthScale);
                } else {
                    intrinsicWidth = (int) (intrinsicWidth / heightScale);
                    intrinsicHeight = (int) (intrinsicHeight / heightScale);
                }
            }
        }
        // The shader samples the whole bitmap, whatever intrinsic size is reported.
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());

        this.radius = radius;
        // CLAMP repeats edge pixels wherever innerRect reaches past the mapped bitmap, as with
        // CENTER and a small bitmap.
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // The matrix is identity until the first bounds change computes it.
        bitmapShader.setLocalMatrix(shaderMatrix);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setShader(bitmapShader);

        // borderPaint keeps the default FILL style, so the border is a filled rounded rect under
        // the image, and only a ring borderWidth wide stays visible around innerRect.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // Opaque black reduced to alpha 100 of 255, laid over the image while showShadow is on.
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(0xff000000);
        shadowPaint.setAlpha(100);
    }

    @Override
    public void draw(Canvas canvas) {
        // The inner radius is reduced by the border so the ring keeps an even width at the
        // corners: radius 12 with border 4 gives outer corners 12 and inner 8. The max with 0
        // keeps the inner radius from going negative.
        if (borderWidth > 0) {
            canvas.drawRoundRect(outerRect, radius, radius, borderPaint);
            canvas.drawRoundRect(innerRect, Math.max(radius - borderWidth, 0), Math.max(radius - borderWidth, 0), bitmapPaint);
        } else {
            canvas.drawRoundRect(innerRect, radius, radius, bitmapPaint);
        }

        if (showShadow) {
            // The overlay covers innerRect using the full radius.
            canvas.drawRoundRect(innerRect, radius, radius, shadowPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /**
     * Rounded corners leave transparent pixels, so the drawable always reports translucency.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * This is the only place the drawable bounds enter the geometry.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        updateShaderMatrix();
    }

    @Override
    public void setAlpha(int alpha) {
        // Affects only the bitmap; the border and overlay keep their own alpha, and setColorFilter
        // below works the same way.
        bitmapPaint.setAlpha(alpha);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
    }

    /**
     * draw() uses the new width at once, but innerRect picks it up only at the next
     * updateShaderMatrix run.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    /**
     * The radius is read only in draw(), so it takes effect at the next draw with no geometry
     * recompute.
     */
    public void setRadius(float mRadius) {
        this.radius = mRadius;
    }

    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        outerRect.set(this.bounds);
        // These defaults are measured from the origin, not from bounds.left/top; each case below
        // either keeps or overwrites them.
        innerRect.set(0 + borderWidth, 0 + borderWidth, outerRect.width() - borderWidth,
                outerRect.height() - borderWidth);
        // shaderMatrix is reused between calls, so each case resets it or sets it fully before
        // use.
        switch (scaleType) {
            case CENTER_CROP:
                outerRect.set(this.bounds);
                innerRect.set(0 + borderWidth, 0 + borderWidth, outerRect.width() - borderWidth,
                        outerRect.height() - borderWidth);
                shaderMatrix.set(null);

                // Scales to cover innerRect and centres the overflow: a 200x100 bitmap in a
                // 100x100 inner rect takes the first branch, scale 1, dx (100-200)/2 = -50,
                // cropping 50 px on each side.
                if (bitmapRect.width() * innerRect.height() > innerRect.width() * bitmapRect.height()) {
                    scale = innerRect.height() / bitmapRect.height();
                    dx = (innerRect.width() - bitmapRect.width() * scale) * 0.5f;
                    dy = 0;
                } else {
                    scale = innerRect.width() / bitmapRect.width();
                    dx = 0;
                    dy = (innerRect.height() - bitmapRect.height() * scale) * 0.5f;
                }

                shaderMatrix.setScale(scale, scale);
                // Rounds the offsets to whole pixels and shifts by the border so the image starts
                // inside the ring.
                shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
                break;
            case FIT_CENTER:
                // The bitmap is fitted into bounds with its aspect kept and centred; the fitted
                // rect becomes the border area. For a 100x50 bitmap in 200x200 bounds, outerRect
                // is (0,50,200,150). The image then fills that rect minus the border.
                outerRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.CENTER);
                shaderMatrix.mapRect(outerRect);

                innerRect.set(outerRect.left + borderWidth, outerRect.top + borderWidth, outerRect.right
                        - borderWidth, outerRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, innerRect, Matrix.ScaleToFit.FILL);
                break;
            case CENTER_INSIDE:
                shaderMatrix.set(null);

                // Scale 1 when the bitmap fits, otherwise the smaller ratio: a 400x100 bitmap in
                // 200x200 gives min(0.5, 2) = 0.5, size 200x50, dx 0, dy 75.
                if (bitmapRect.width() <= bounds.width() && bitmapRect.height() <= bounds.height()) {
                    scale = 1.0f;
                } else {
                    scale = Math.min(bounds.width() / bitmapRect.width(), bounds.height() / bitmapRect.height());
                }

                dx = (int) ((bounds.width() - bitmapRect.width() * scale) * 0.5f + 0.5f);
                dy = (int) ((bounds.height() - bitmapRect.height() * scale) * 0.5f + 0.5f);

                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);
                outerRect.set(bitmapRect);
                shaderMatrix.mapRect(outerRect);
                innerRect.set(outerRect.left + borderWidth, outerRect.top + borderWidth, outerRect.right
                        - borderWidth, outerRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, innerRect, Matrix.ScaleToFit.FILL);
                break;
            // No scaling; the bitmap is centred in innerRect, cropped when larger, with clamped
            // edges when smaller.
            case CENTER:
                outerRect.set(this.bounds);
                innerRect.set(0 + borderWidth, 0 + borderWidth, outerRect.width() - borderWidth,
                        outerRect.height() - borderWidth);
                shaderMatrix.set(null);
                shaderMatrix.setTranslate(
                        (int) ((innerRect.width() - bitmapRect.width()) * 0.5f + 0.5f),
                        (int) ((innerRect.height() - bitmapRect.height()) * 0.5f + 0.5f));
                break;
            // As FIT_CENTER, but aligned to the bottom-right of the bounds.
            case FIT_END:
                outerRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.END);
                shaderMatrix.mapRect(outerRect);

                innerRect.set(outerRect.left + borderWidth, outerRect.top + borderWidth, outerRect.right
                        - borderWidth, outerRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, innerRect, Matrix.ScaleToFit.FILL);
                break;
            // As FIT_CENTER, but aligned to the top-left of the bounds.
            case FIT_START:
                outerRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, bounds, Matrix.ScaleToFit.START);
                shaderMatrix.mapRect(outerRect);

                innerRect.set(outerRect.left + borderWidth, outerRect.top + borderWidth, outerRect.right
                        - borderWidth, outerRect.bottom - borderWidth);
                shaderMatrix.setRectToRect(bitmapRect, innerRect, Matrix.ScaleToFit.FILL);
                break;
            // FIT_XY and any other type stretch the whole bitmap over innerRect without keeping
            // the aspect ratio.
            default:
                outerRect.set(this.bounds);
                innerRect.set(0 + borderWidth, 0 + borderWidth, outerRect.width() - borderWidth,
                        outerRect.height() - borderWidth);
                shaderMatrix.set(null);
                shaderMatrix.setRectToRect(bitmapRect, innerRect, Matrix.ScaleToFit.FILL);
                break;
        }

        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    /**
     * invalidateSelf asks the host to redraw so the overlay change shows.
     */
    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        this.invalidateSelf();
    }

    /**
     * A null type falls back to FIT_XY, and the same type as before skips the recompute.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (null == scaleType) scaleType = ImageView.ScaleType.FIT_XY;

        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
        }
    }
}
