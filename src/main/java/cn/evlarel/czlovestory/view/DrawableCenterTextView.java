/*
 * Centres a left drawable and its text together as one block. The gravity is pinned to the left,
 * and onDraw then shifts the whole drawing right by half of the unused width.
 */
package cn.evlarel.czlovestory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中显示的TextView
 */
public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context) {
        this(context, null);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 内容从左边开始画，再在onDraw里整体平移到中间
        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawableLeft = getCompoundDrawables()[0];
        // Measures the full text on one line; only the left compound drawable is counted.
        float bodyWidth = getPaint().measureText(getText().toString());
        if (drawableLeft != null) {
            bodyWidth += drawableLeft.getIntrinsicWidth() + getCompoundDrawablePadding();
        }
        // Example: width 300, no padding, text 100, drawable 40 and drawable padding 10 give a
        // body of 150, a space of 150 and a shift of 75.
        float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
        canvas.save();
        // Clamped at 0, so content wider than the view is never moved left.
        canvas.translate(Math.max(0, space / 2), 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
