/*
 * A horizontal view with two draggable thumbs over a track, which select a sub-range of a fixed
 * absolute range of numbers. The selection is kept as two doubles in 0..1, and the min value never
 * exceeds the max value. Values are converted to and from that scale in the numeric type of the
 * absolute minimum. A touch-down near a thumb grabs it. Moves update the thumb, and the listener
 * hears them only when notifyWhileDragging is set. The release always notifies the listener.
 * Drawing and hit testing share one mapping: the track runs from thumbRadius to width minus
 * thumbRadius, so thumbs at the ends stay fully inside the view.
 */
package com.obroria.jelly.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that select a range between an absolute minimum and maximum. The
 * listener hears every change while a thumb is dragged (with setNotifyWhileDragging), and once
 * more on release, when the bar is no longer pressed.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * pressedThumb holds one of these; THUMB_NONE means no drag is in progress.
     */
    private static final int THUMB_NONE = 0, THUMB_MIN = 1, THUMB_MAX = 2;

    private final T absoluteMinValue, absoluteMaxValue;
    /**
     * Double copies of the bounds, used by all conversions so that every Number subtype goes
     * through the same arithmetic.
     */
    private final double absoluteMin, absoluteMax;
    /**
     * Selected values, normalized to 0..1 of the absolute range.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = THUMB_NONE;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sizes are given in dp and scaled by the display density: the thumb radius is 12 dp and the
     * track is 4 dp high.
     */
    private final float thumbRadius;
    private final float lineHeight;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped to 0..normalizedMax. For example, with a 0..100 range and the max
        // at 0.6, setting 80 leaves the min at 0.6.
        normalizedMin = Math.max(0d, Math.min(toNormalized(value), normalizedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // The value is clamped to normalizedMin..1, which mirrors the setter above.
        normalizedMax = Math.min(1d, Math.max(toNormalized(value), normalizedMin));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false, so the touch goes to the views behind it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(event.getX());
                if (pressedThumb == THUMB_NONE) {
                    // A touch away from both thumbs is left to the default View handling, and the
                    // bar takes no drag.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the drag once a thumb is grabbed.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    trackTouch(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != THUMB_NONE) {
                    // The final position is applied before the thumb is released, so the listener
                    // gets the values at the lift point. The listener is notified after
                    // setPressed(false), so it sees the bar as no longer pressed.
                    trackTouch(event);
                    pressedThumb = THUMB_NONE;
                    setPressed(false);
                    notifyListener();
                }
                break;
        }
        // Returning true for every handled event keeps the following events of a gesture coming to
        // this view.
        return true;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    private void trackTouch(MotionEvent event) {
        double value = screenToNormalized(event.getX());
        if (pressedThumb == THUMB_MIN) {
            // A dragged thumb stops at the other thumb and never passes it.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (pressedThumb == THUMB_MAX) {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
    }

    /**
     * The thumb under x; when both thumbs are close enough, the one nearer to x.
     */
    private int thumbAt(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(normalizedMin));
        float maxDistance = Math.abs(x - normalizedToScreen(normalizedMax));
        // Each thumb can be grabbed within two radii of its centre; beyond that for both thumbs,
        // nothing is grabbed.
        if (minDistance > 2 * thumbRadius && maxDistance > 2 * thumbRadius) {
            return THUMB_NONE;
        }
        if (minDistance == maxDistance) {
            // Thumbs on top of each other: the one that can still move towards x.
            return x < normalizedToScreen(normalizedMin) ? THUMB_MIN : THUMB_MAX;
        }
        // When both thumbs are in reach, the nearer one wins.
        return minDistance < maxDistance ? THUMB_MIN : THUMB_MAX;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Maps 0..1 linearly onto the absolute range and converts to the type of the absolute
        // minimum. With an Integer range of 0..100, normalized 0.5 gives 50.0, which becomes 50.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            // Integer and Long values are rounded, not truncated, so 0.505 of a 0..100 range gives
            // 51.
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        }
        return (T) Double.valueOf(v);
    }

    private double toNormalized(T value) {
        if (absoluteMax == absoluteMin) {
            // A zero-width range maps every value to 0, which avoids dividing by zero.
            return 0d;
        }
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private float normalizedToScreen(double normalized) {
        // The range 0..1 spans the track between the thumb centres at each end. For a 300 px wide
        // view with thumbRadius 12, 0.5 maps to 12 + 0.5 * 276 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        if (width <= 0) {
            return 0d;
        }
        // The inverse of normalizedToScreen, clamped so that a drag past either end pins the thumb
        // there. A view with no usable width gives 0.
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given width unless the parent leaves it unspecified, in which case the width
        // is 200 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(widthMeasureSpec) : 200;
        // The height fits one thumb, shrunk if the parent allows less.
        int height = (int) (2 * thumbRadius);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        // Track, then the selected range over it.
        paint.setColor(Color.GRAY);
        // The gray track spans the whole range, and the colored bar between the thumbs is drawn
        // over it.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(pressed ? Color.rgb(0x00, 0x77, 0xAA) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius * 0.9f, paint);
        paint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
        // The outline is drawn as a stroke over the fill, and the style is set back to FILL
        // afterwards because onDraw's track rectangles rely on the paint being in fill mode.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineHeight / 2);
        canvas.drawCircle(x, y, thumbRadius * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
