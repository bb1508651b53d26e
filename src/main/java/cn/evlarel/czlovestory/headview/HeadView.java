/*
 * Draws an image view clipped to the largest circle that fits its bounds. Image loading, including
 * setImageUrl, is inherited from SmartImageView.
 */
package cn.evlarel.czlovestory.headview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.loopj.android.image.SmartImageView;

/**
 * 圆形头像：图片裁成圆形显示，setImageUrl在后台下载网络图片（由SmartImageView完成）
 */
public class HeadView extends SmartImageView {

    /**
     * Reused on every draw instead of allocating a new path each frame.
     */
    private Path clipPath = new Path();

    public HeadView(Context context) {
        super(context);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius follows the shorter side: a 200x150 view gets a circle of radius 75 centred
        // at (100, 75).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
