/*
 * Draws a ring with a progress arc and a centred text. The constructor reads the styled attributes
 * once into four paints and the size fields. onMeasure asks for a square of 100dp unless the
 * parent's spec limits it. Each onDraw fits the largest centred square into the view, then draws
 * the inner fill, the full track, the progress arc and the text, in that order. setProgress stores
 * the value and invalidates the view, which triggers the next onDraw.
 */
package cn.evlarel.czlovestory.arcprogress;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.evlarel.czlovestory.R;

/**
 * 环形进度：灰色圆环上画出进度弧，中间显示百分比文字
 */
public class DonutProgress extends View {

    private Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw so drawing allocates no new rect.
     */
    private RectF rect = new RectF();

    private int progress;
    private int max;
    private float strokeWidth;
    private float startingDegree;
    private String prefixText;
    private String suffixText;
    private int defaultSize;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // For example, density 2 gives a 200 px default side.
        defaultSize = (int) (100 * density);

        // With null attrs this still works and every default below applies; recycle must come
        // after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DonutProgress, defStyle, 0);
        max = a.getInt(R.styleable.DonutProgress_donut_max, 100);
        progress = a.getInt(R.styleable.DonutProgress_donut_progress, 0);
        strokeWidth = a.getDimension(R.styleable.DonutProgress_donut_finished_stroke_width, 6 * density);
        startingDegree = a.getInt(R.styleable.DonutProgress_donut_circle_starting_degree, 270);
        prefixText = a.getString(R.styleable.DonutProgress_donut_prefix_text);
        suffixText = a.getString(R.styleable.DonutProgress_donut_suffix_text);
        finishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_finished_color, Color.rgb(255, 102, 153)));
        unfinishedPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_unfinished_color, Color.rgb(221, 221, 221)));
        innerPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_background_color, Color.TRANSPARENT));
        textPaint.setColor(a.getColor(R.styleable.DonutProgress_donut_text_color, Color.rgb(255, 102, 153)));
        textPaint.setTextSize(a.getDimension(R.styleable.DonutProgress_donut_text_size, 18 * scaledDensity));
        a.recycle();

        // A missing prefix shows nothing, and a missing suffix shows "%".
        if (prefixText == null) {
            prefixText = "";
        }
        if (suffixText == null) {
            suffixText = "%";
        }
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(strokeWidth);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(strokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the default unless an EXACTLY spec sets the size or an AT_MOST spec is
        // smaller.
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the arc's path, so the rect is inset by half the stroke to keep
        // it inside the square. With a 300x200 view and stroke 6: size 200, left 53, top 3, rect
        // 53..247 by 3..197.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + strokeWidth / 2;
        float top = (getHeight() - size) / 2 + strokeWidth / 2;
        rect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        // The radius stops at the ring's inner edge, so the fill sits inside the ring.
        canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2 - strokeWidth / 2, innerPaint);
        canvas.drawArc(rect, 0, 360, false, unfinishedPaint);
        // Angles start at 3 o'clock and run clockwise, so 270 is the top. Progress 25 of max 100
        // sweeps 90 degrees.
        canvas.drawArc(rect, startingDegree, 360f * progress / max, false, finishedPaint);

        // With the defaults, progress 40 shows "40%".
        String text = prefixText + progress + suffixText;
        // ascent is negative, so this moves the baseline until the glyphs are centred on the
        // ring's middle.
        float textY = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, rect.centerX(), textY, textPaint);
    }
}
