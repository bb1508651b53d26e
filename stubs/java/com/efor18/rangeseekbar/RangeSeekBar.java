// Stand-in for the RangeSeekBar library: a bar between two absolute values with two thumbs
// (the selected minimum and maximum), drawn in onDraw. A finger drags the thumb nearest to where
// it touches; each change of the selected values goes to the OnRangeSeekBarChangeListener.
// Both thumbs start at the ends (the whole range selected).
package com.efor18.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Maps each thumb between a screen x on the padded track and a fraction of the range. It turns
 * fractions back into values of the minimum's boxed type, rounding for Integer and Long, and
 * reports only when a value changes.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private final T absoluteMinValue;
    private final double absoluteMin, absoluteMax;
    private final float density;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Selected values as fractions of the bar, 0 = absoluteMin, 1 = absoluteMax. */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb = NONE;
    private T reportedMin, reportedMax;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        reportedMin = absoluteMinValue;
        reportedMax = absoluteMaxValue;
        setFocusable(true);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = (int) (thumbRadius * 2 + 16 * density) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    /** Left end of the track: thumb centres run from here ... */
    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    /** ... to here. */
    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        return (float) (trackStart() + normalized * (trackEnd() - trackStart()));
    }

    private double screenToNormalized(float x) {
        float width = trackEnd() - trackStart();
        if (width <= 0) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (x - trackStart()) / width));
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number n;
        if (absoluteMinValue instanceof Integer) {
            n = Integer.valueOf((int) Math.round(v));
        } else if (absoluteMinValue instanceof Long) {
            n = Long.valueOf(Math.round(v));
        } else if (absoluteMinValue instanceof Float) {
            n = Float.valueOf((float) v);
        } else {
            n = Double.valueOf(v);
        }
        return (T) n;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), cy, trackEnd(), cy, paint);
        paint.setColor(Color.rgb(0xE0, 0x46, 0x6E));
        canvas.drawLine(minX, cy, maxX, cy, paint);

        drawThumb(canvas, minX, cy, pressedThumb == MIN_THUMB);
        drawThumb(canvas, maxX, cy, pressedThumb == MAX_THUMB);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? Color.rgb(0xE0, 0x46, 0x6E) : Color.WHITE);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.rgb(0xE0, 0x46, 0x6E));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearest thumb is taken wherever the touch lands, unlike the library, which
                // presses a thumb only when the touch falls within that thumb's hit area and
                // otherwise presses none.
                pressedThumb = nearestThumb(x);
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != NONE) {
                    trackTouch(x);
                }
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private int nearestThumb(float x) {
        float toMin = Math.abs(x - normalizedToScreen(normalizedMin));
        float toMax = Math.abs(x - normalizedToScreen(normalizedMax));
        if (toMin < toMax) {
            return MIN_THUMB;
        }
        if (toMax < toMin) {
            return MAX_THUMB;
        }
        // Thumbs on top of each other: the one that can move towards the finger.
        return x <= normalizedToScreen(normalizedMin) ? MIN_THUMB : MAX_THUMB;
    }

    /** Moves the pressed thumb to x (never past the other thumb) and reports a change. */
    private void trackTouch(float x) {
        double n = screenToNormalized(x);
        if (pressedThumb == MIN_THUMB) {
            normalizedMin = Math.min(n, normalizedMax);
        } else if (pressedThumb == MAX_THUMB) {
            normalizedMax = Math.max(n, normalizedMin);
        }
        invalidate();
        T min = normalizedToValue(normalizedMin);
        T max = normalizedToValue(normalizedMax);
        if (!min.equals(reportedMin) || !max.equals(reportedMax)) {
            reportedMin = min;
            reportedMax = max;
            if (listener != null) {
                // The listener is called on every value change while dragging, unlike the library,
                // which by default reports only when the finger lifts unless notifying while
                // dragging is turned on.
                listener.onRangeSeekBarValuesChanged(this, min, max);
            }
        }
    }
}
