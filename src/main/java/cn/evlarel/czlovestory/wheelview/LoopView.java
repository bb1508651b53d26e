/*
 * Draws a vertical wheel of text rows and turns drags and flings into one scroll offset, then
 * snaps to a whole row and reports the row in the middle. Finger moves change offset directly,
 * while a fling or a lift goes through scrollTo, which animates offset to a multiple of itemHeight
 * and calls the listener only if that animation ends without being cancelled. onDraw,
 * selectedIndex and clamp all read offset as rows past initPosition, so setItems and
 * setInitPosition reset it to zero. In loop mode indices wrap through mod; otherwise clamp holds
 * the middle between the first and last item.
 */
package cn.evlarel.czlovestory.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：手指拖动或快速滑动，停下后中间的一项回调给OnItemSelectedListener
 */
public class LoopView extends View {

    /** 可见行数 */
    private static final int VISIBLE_COUNT = 7;
    /** 行高是字高的倍数 */
    private static final float LINE_SPACING = 2.2f;

    private List<String> items = new ArrayList<String>();
    private int initPosition = 0;
    private boolean loop = true;
    private OnItemSelectedListener listener;

    private float textSize;
    /**
     * Row height in pixels, textSize times LINE_SPACING; offset is measured in these units, so one
     * row equals itemHeight of offset.
     */
    private float itemHeight;
    /** 滚动距离，正数表示中间项往列表后面移动 */
    private float offset = 0;
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the distance moved since then.
     */
    private float lastY;

    private Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    private GestureDetector gestureDetector;
    /**
     * The single snap animation; it is cancelled before a new one starts and on a new touch, so
     * two animations never write offset at once.
     */
    private ValueAnimator animator;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setColor(Color.rgb(51, 51, 51));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.rgb(175, 175, 175));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(200, 200, 200));
        setTextSize(16);
        // The fling target is a quarter of the vertical speed (px/s) past the current offset: an
        // upward fling at -2000 aims 500 px further, which scrollTo then snaps to a row.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 手指向上甩，速度为负，列表往后滚
                scrollTo(offset - velocityY * 0.25f);
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Offset counts from initPosition, so zeroing it puts initPosition back in the middle of
        // the new list.
        offset = 0;
        requestLayout();
        invalidate();
    }

    /** 设置开始时停在中间的项 */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
        offset = 0;
        invalidate();
    }

    /** 文字大小(sp) */
    public void setTextSize(float size) {
        // Converts sp to pixels: 16 sp at scaledDensity 2 gives 32 px centre text, 27.2 px outer
        // text and 70.4 px rows; requestLayout follows because the measured height is seven rows.
        textSize = size * getResources().getDisplayMetrics().scaledDensity;
        centerPaint.setTextSize(textSize);
        outerPaint.setTextSize(textSize * 0.85f);
        itemHeight = textSize * LINE_SPACING;
        requestLayout();
        invalidate();
    }

    /** 不循环：滚到第一项或最后一项为止 */
    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 200 dp wide and seven rows high (7 × 70.4 = 492.8, cut to 492 px);
        // resolveSize still honours an exact or at-most spec from the parent.
        int defaultWidth = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_COUNT), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two divider lines frame the middle row and are drawn even when there is nothing to
        // list.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (items == null || items.isEmpty()) {
            return;
        }
        // floor keeps frac in [0, itemHeight) for negative offsets too: offset -30 with rows of
        // 70.4 gives base -1 and frac 40.4, so the item just before initPosition sits 40.4 px
        // above the centre.
        int base = (int) Math.floor(offset / itemHeight);
        float frac = offset - base * itemHeight;
        // Rows needed on each side plus one; with a 492.8 px view and 70.4 px rows, 3.5 truncates
        // to 3, plus 1 gives 4, so rows -4 to 5 are drawn, the extra one below covering the gap
        // that frac opens.
        int half = (int) (getHeight() / itemHeight / 2) + 1;
        for (int i = -half; i <= half + 1; i++) {
            int index = initPosition + base + i;
            if (loop) {
                index = mod(index);
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - frac;
            // Only a row whose centre lies within half a row of the middle gets the darker, larger
            // paint.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down until the glyphs are centred on y.
            canvas.drawText(items.get(index), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the event is not consumed and no drag or snap begins.
        if (items == null || items.isEmpty()) {
            return false;
        }
        // The detector sees every event first; when it reports the lift as handled, as a fling
        // does, the ACTION_UP branch does not start a second snap.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (animator != null) {
                // Cancelling marks that animation as cancelled, so a touch during a snap
                // suppresses its callback.
                animator.cancel();
            }
            lastY = event.getY();
            // Keeps a scrolling parent from taking over the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            // A finger moving up lowers Y and raises offset, bringing later items toward the
            // middle; clamp stops it at the ends when not looping.
            offset = clamp(offset + lastY - event.getY());
            lastY = event.getY();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!flung) {
                scrollTo(offset);
            }
            break;
        }
        return true;
    }

    /** 滚到离target最近的一项，停下后回调 */
    private void scrollTo(float target) {
        // The target is clamped, then rounded to the nearest whole row: with rows of 70.4 a target
        // of 100 is 1.42 rows, rounded to 1, so the wheel ends at 70.4.
        float end = Math.round(clamp(target) / itemHeight) * itemHeight;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, end);
        // 150 ms plus 1 ms per 2 px of travel, at most 600 ms: 300 px takes 300 ms, 1000 px takes
        // 600 ms.
        animator.setDuration((long) Math.min(600, 150 + Math.abs(end - offset) / 2));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // onAnimationEnd also runs after a cancel, so this per-animation flag is what keeps a
            // cancelled snap from reporting.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onItemSelected(selectedIndex());
                }
            }
        });
        animator.start();
    }

    private int selectedIndex() {
        // Rounds to the nearest row, then wraps in loop mode or pins to 0..size-1 otherwise.
        int index = initPosition + Math.round(offset / itemHeight);
        return loop ? mod(index) : Math.max(0, Math.min(items.size() - 1, index));
    }

    /** 不循环时，中间项不能越过第一项和最后一项 */
    private float clamp(float value) {
        if (loop) {
            return value;
        }
        // The range lets item 0 and the last item reach the middle: initPosition 2 in five items
        // allows offsets from -2 to +2 rows.
        float min = -initPosition * itemHeight;
        float max = (items.size() - 1 - initPosition) * itemHeight;
        return Math.max(min, Math.min(max, value));
    }

    private int mod(int index) {
        int size = items.size();
        // Java's % keeps the sign of the dividend, so -1 % 5 is -1; adding size and taking % again
        // gives 4.
        return ((index % size) + size) % size;
    }
}
