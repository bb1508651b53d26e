/*
 * Builds a round button from two oval drawables, a pressed colour and a normal colour, and forces
 * a fixed square size of 40dp (mini) or 56dp. attachToScrollView turns scroll changes into
 * direction events. toggle then slides the button down out of view or back up, with the visible
 * flag preventing repeated animations.
 */
package cn.evlarel.czlovestory.fab;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.evlarel.czlovestory.R;

/**
 * 圆形悬浮按钮：向下浏览内容时隐藏，向上滚动时重新出现
 */
public class FloatingActionButton extends ImageButton {

    private static final int TYPE_MINI = 1;

    /**
     * Side length in px, fixed in the constructor and applied in onMeasure.
     */
    private int size;
    /**
     * Tracks the state the last animation aimed for, not the state of any animation still running.
     */
    private boolean visible = true;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton, defStyle, 0);
        int colorNormal = a.getColor(R.styleable.FloatingActionButton_fab_colorNormal, Color.rgb(255, 102, 153));
        int colorPressed = a.getColor(R.styleable.FloatingActionButton_fab_colorPressed, Color.rgb(204, 51, 102));
        int type = a.getInt(R.styleable.FloatingActionButton_fab_type, 0);
        a.recycle();
        // At density 3 this gives 120px for the mini type and 168px otherwise; any type value
        // other than 1 counts as normal.
        size = (int) ((type == TYPE_MINI ? 40 : 56) * density);

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state list that matches. The empty list matches every
        // state, so the pressed entry must come before it.
        background.addState(new int[] { android.R.attr.state_pressed }, circle(colorPressed));
        background.addState(new int[] {}, circle(colorNormal));
        setBackground(background);
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size from super is discarded; the button is always size by size, whatever
        // the parent asks for.
        setMeasuredDimension(size, size);
    }

    /**
     * 跟随滚动：内容向下浏览时隐藏，向上滚动时显示
     */
    public void attachToScrollView(ObservableScrollView scrollView) {
        final ScrollDirectionListener directionListener = new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                toggle(false);
            }

            @Override
            public void onScrollUp() {
                toggle(true);
            }
        };
        // This sets the scroll view's only listener, so it replaces any listener set on that view
        // earlier.
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView who, int l, int t, int oldl, int oldt) {
                // A growing t (scrollY) means the user is moving further down the content. An
                // unchanged t triggers neither direction.
                if (t > oldt) {
                    directionListener.onScrollDown();
                } else if (t < oldt) {
                    directionListener.onScrollUp();
                }
            }
        });
    }

    private void toggle(boolean show) {
        // Repeated scroll events in the same direction return here instead of restarting the
        // animation.
        if (visible == show) {
            return;
        }
        visible = show;
        int marginBottom = 0;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        // Moving down by height plus bottom margin clears the button's own spot, e.g. 168 + 48 =
        // 216px; 0 brings it back.
        animate().translationY(show ? 0 : getHeight() + marginBottom).setDuration(200);
    }
}
