/*
 * Draws a horizontal tuning scale with a fixed center line and turns drags and flings into a tick
 * count, value, clamped between minValue and maxValue. Touch moves add pixels to scrollOffset.
 * applyScrollDelta converts whole ticks of it into value and keeps the remainder, and snapToTick
 * rounds what is left on release. A fast release starts a Scroller fling, whose positions
 * computeScroll feeds back through the same path. Listeners hear onValueChanging during movement
 * and onValueSettled when value stops on a new tick, both converted from ticks to display units.
 */
package com.ximalaya.ting.android.aliyun.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {
    /**
     * Tick index relative to baseValue. With stepSize 10 one tick is a tenth of a unit, so value
     * 145 shows 87 + 14.5 = 101.5.
     */
    private float value = 0f;
    private float baseValue = 87;   // the displayed value = baseValue + value / 10
    /**
     * Bounds in ticks; 0 and 330 allow display values from 87 to 120.
     */
    private float minValue = 0;
    private float maxValue = 330;
    /**
     * The last value passed to onValueSettled or set by setValue; notifySettled skips reporting
     * while value equals it.
     */
    private float lastNotifiedValue = 0f;
    /**
     * Ticks between long marks. Only 2 and 10 also draw labels and report onValueChanging.
     */
    private int stepSize = 10;
    /**
     * Pixels per tick are tickSpacing * density, for example 12 at density 2.
     */
    private int tickSpacing = 6; // in dp
    /**
     * The last touch or fling x, so each event adds only the movement since the previous one.
     */
    private int downX;
    /**
     * Pixels scrolled but not yet converted into ticks; a positive offset moves the scale left,
     * towards higher values.
     */
    private int scrollOffset;
    private int viewWidth;
    private int viewHeight;
    private Paint linePaint;
    private TextPaint textPaint;
    private Paint centerPaint;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private ValueChangeListener valueListener;
    private float density;
    private int minFlingVelocity;

    public interface ValueChangeListener {
        void onValueChanging(float value);

        void onValueSettled(float value);
    }

    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(getContext());
        density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext())
                .getScaledMinimumFlingVelocity();
        linePaint = new Paint();
        linePaint.setStrokeWidth(2);
        linePaint.setColor(Color.WHITE);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.WHITE);
        centerPaint = new Paint();
        centerPaint.setStrokeWidth(2);
        centerPaint.setColor(Color.WHITE);
    }

    public void setValueChangeListener(ValueChangeListener listener) {
        this.valueListener = listener;
    }

    public float getValue() {
        return this.value;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Sizes are cached for drawing and stay 0 until the first layout.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawCenterLine(canvas);
    }

    private void drawScale(Canvas canvas) {
        canvas.save();
        // Holds the full view width, so halfW / 2 below is the scale center.
        int halfW = this.viewWidth;
        float textW = Layout.getDesiredWidth("0", textPaint);
        int count = 0;
        // x only bounds the loop. It advances two tick spacings per step while tick positions use
        // count, so about width * 2 / tick pixels ticks are tried on each side. Alpha drops by 7
        // per tick to fade the far ends.
        for (int x = 0; x <= halfW * 4; x += tickSpacing * 2 * density, count++) {
            int length = String.valueOf((int) (value + count)).length();
            linePaint.setAlpha(255 - count * 7);
            textPaint.setAlpha(255 - count * 7);

            // draw right part
            float rightX = halfW / 2 - scrollOffset + count * tickSpacing * density;

            // rightX starts at the center minus the unconsumed scrollOffset and moves one tick per
            // count. Ticks past the right padding edge are skipped.
            if (rightX + getPaddingRight() < viewWidth) {
                // Every stepSize-th tick gets a 30 dp mark and, up to maxValue, a label; other
                // ticks get 26 dp. With stepSize 10 and value 145, count 5 reaches 150, which is
                // labeled 87 + 15 = 102.
                if ((value + count) % stepSize == 0) {
                    canvas.drawLine(rightX, viewHeight, rightX, viewHeight
                            - 30 * density, linePaint);
                    if (value + count<=maxValue) {
                        switch (stepSize) {
                            case 2:
                                // The label is the tick divided by 2, so tick 20 shows 10.0;
                                // computeLabelX picks its left shift.
                                canvas.drawText(String.valueOf((value + count) / 2),
                                        computeLabelX((int) (value + count), rightX, textW),
                                        getHeight() - textW - 30 * density, textPaint);
                                break;

                            case 10:
                                canvas.drawText(String.valueOf((int) (baseValue
                                                + (value + count) / 10)),
                                        rightX - length * textW / 2,
                                        getHeight() - textW - 30 * density, textPaint);
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(rightX, viewHeight, rightX, viewHeight
                            - 26 * density, linePaint);
                }
            }

            // draw left part
            float leftX = halfW / 2 - scrollOffset - count * tickSpacing * density;
            // Mirrors the right part for ticks below the current one, stopping at the left
            // padding. Labels are drawn only for non-negative ticks.
            if (leftX > getPaddingLeft()) {
                if ((value - count) % stepSize == 0) {
                    canvas.drawLine(leftX, viewHeight, leftX, viewHeight
                            - 30 * density, linePaint);
                    if (value - count>=0) {
                        switch (stepSize) {
                            case 2:
                                canvas.drawText(String.valueOf((value - count) / 2),
                                        computeLabelX((int) (value - count), leftX, textW),
                                        getHeight() - textW - 30 * density, textPaint);
                                break;

                            case 10:
                                canvas.drawText(String.valueOf((int) (baseValue
                                                + (value - count) / 10)),
                                        leftX - length * textW / 2,
                                        getHeight() - textW - 30 * density, textPaint);
                                break;

                            default:
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(leftX, viewHeight, leftX, viewHeight
                            - 26 * density, linePaint);
                }
            }
        }
        canvas.restore();
    }

    /**
     * With stepSize 2, ticks under 20 give labels under 10 and are shifted left by half a digit
     * width. Larger ticks are shifted by a full digit width.
     */
    private float computeLabelX(int delta, float tick, float textWidth) {
        if (delta < 20) {
            return tick - 1 * textWidth / 2;
        } else {
            return tick - textWidth * 2 / 2;
        }
    }

    private void drawCenterLine(Canvas canvas) {
        canvas.save();
        // Marks the current value; the tick for value is drawn at this x when scrollOffset is 0.
        canvas.drawLine(viewWidth / 2, viewHeight, viewWidth / 2, 0, centerPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getAction();
        int x = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling and starts a fresh offset, while value keeps its
                // ticks.
                scroller.forceFinished(true);
                downX = x;
                scrollOffset = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                // A finger moving left makes downX - x positive, which raises value. downX is
                // updated to x after the switch.
                scrollOffset += downX - x;
                applyScrollDelta();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Rounding happens before the fling check, so a fling starts from a whole tick.
                // The early return keeps downX at the 0 set by snapToTick, which matches the
                // fling's start at x 0.
                snapToTick();
                finishDrag(event);
                return true;
        }

        downX = x;
        return true;
    }

    private void finishDrag(MotionEvent event) {
        // Velocity in pixels per second. A rightward fling raises currX, which makes scrollOffset
        // negative and lowers value, as a rightward drag does. On a slow release notifySettled
        // does nothing more, since snapToTick already stored lastNotifiedValue.
        velocityTracker.computeCurrentVelocity(1000);
        float v = velocityTracker.getXVelocity();
        if (Math.abs(v) > minFlingVelocity) {
            scroller.fling(0, 0, (int) v, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        } else {
            Log.e("cf_test","" + (baseValue + value / 10));
            notifySettled();
        }
    }

    private void applyScrollDelta() {
        // Truncates toward zero, so only whole ticks move value and the remainder stays in
        // scrollOffset. With 12 px ticks, an offset of 30 adds 2 ticks and leaves 6, and -30
        // subtracts 2 and leaves -6.
        int tick = (int) (scrollOffset / (tickSpacing * density));
        if (Math.abs(tick) > 0) {
            value += tick;
            scrollOffset -= tick * tickSpacing * density;
            // At a bound, value is clamped, the leftover offset and any fling are dropped, and the
            // stop is reported as settled; onValueChanging still follows.
            if (value <= minValue || value > maxValue) {
                if (value <= minValue) {
                    value = minValue;
                } else {
                    value = maxValue;
                }
                scrollOffset = 0;
                scroller.forceFinished(true);
                Log.e("cf_test","" + (baseValue + value / 10));
                notifySettled();
            }
            notifyChanging();
        }
        postInvalidate();
    }

    public void setValue(float v) {
        Log.e("cf_test","\u0363\u05b9setValue-value================" + v);
        // Converts display units to ticks, so 101.5 becomes round(14.5 * 10) = 145. The result is
        // not clamped here; snapToTick clamps it on the next release.
        value = (int) Math.round((v-baseValue)*10);
        Log.e("cf_test","\u0363\u05b9etValue-mValue================" + value);
        // Recording the set value as already notified means a programmatic set fires no
        // onValueSettled unless value later moves off it.
        lastNotifiedValue=value;
        postInvalidate();
    }

    private void snapToTick() {
        // Rounds the leftover offset to the nearest tick; with 12 px ticks, 7 px adds one tick and
        // 5 px adds none.
        value += Math.round(scrollOffset / (tickSpacing * density));
        value = value <= minValue ? minValue : value;
        value = value  > maxValue ? maxValue : value;
        downX = 0;
        scrollOffset = 0;
        Log.e("cf_test","\u0363\u05b9\ufffd\ufffd\ufffd\ufffd:================" + (baseValue + value / 10));
        notifySettled();
        notifyChanging();
        postInvalidate();
    }

    /**
     * Converts ticks by stepSize: 87 + value / 10 for 10, and value / 2 for 2. Any other step size
     * reports nothing.
     */
    private void notifyChanging() {
        if (valueListener != null) {
            if (stepSize == 10)
                valueListener.onValueChanging(baseValue + value / 10);
            if (stepSize == 2)
                valueListener.onValueChanging(value / 2);

        }
    }

    /**
     * Always reports in stepSize 10 units, and only when value has moved since the last report, so
     * repeated calls on one tick fire once.
     */
    private void notifySettled() {
        if (valueListener != null && lastNotifiedValue != value) {
            lastNotifiedValue = value;
            valueListener.onValueSettled(baseValue + value / 10);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the fling runs, each frame feeds currX through the drag path, and postInvalidate
        // there keeps the frames coming. The frame where currX reaches finalX rounds to a tick and
        // reports settled instead.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToTick();
            } else {
                int x = scroller.getCurrX();
                scrollOffset += (downX - x);
                applyScrollDelta();
                downX = x;
            }
        }
    }
}
