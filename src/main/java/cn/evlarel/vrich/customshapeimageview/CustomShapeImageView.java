/*
 * Clips the normal ImageView drawing to a circle or to a rounded rectangle, chosen by the shape
 * attribute read once in the constructor. The clip path is rebuilt in every onDraw from the
 * current size, and the canvas state is saved and restored around the parent's drawing.
 */
package cn.evlarel.vrich.customshapeimageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.evlarel.czlovestory.R;

/**
 * 按形状裁剪显示的ImageView：shape 1 圆形(默认)，2 圆角矩形
 */
public class CustomShapeImageView extends ImageView {

    public static final int CIRCLE = 1;
    public static final int ROUNDED_RECTANGLE = 2;

    private int shape = CIRCLE;
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    public CustomShapeImageView(Context context) {
        super(context);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs) {
        // Delegating here makes inflated views read the shape attribute; the one-argument
        // constructor keeps CIRCLE.
        this(context, attrs, 0);
    }

    public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView, defStyle, 0);
        shape = a.getInt(R.styleable.CustomShapeImageView_shape, CIRCLE);
        // The TypedArray is recycled as soon as the single value is read.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        if (shape == ROUNDED_RECTANGLE) {
            // 8 dp corners, 16 px at density 2.
            float radius = 8 * getResources().getDisplayMetrics().density;
            rect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                    Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
