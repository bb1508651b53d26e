/*
 * Combines a ViewPager with a row of indicator dots and optional timed paging. Call init first to
 * set the dot images, size and placement, then setOnGetView, then setAdapter(count), which creates
 * the pages and dots. nextRunnable and startAutoNext share one Handler, and startAutoNext always
 * cancels before it reschedules, so at most one page turn is pending. Touching the view pauses the
 * timer until the finger lifts, and detaching from the window stops it.
 */
package cn.evlarel.czlovestory.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 轮播图：ViewPager加底部圆点指示，可自动翻页。
 * 用法：init 设置圆点，setOnGetView 提供每页的View，setAdapter(页数) 开始显示。
 */
public class TagViewPager extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout pointLayout;

    private int pointSelected;
    private int pointNormal;
    /**
     * Dot size and spacing are raw pixels. The defaults are 20 and 5, and only dots built after
     * init use new values.
     */
    private int pointSize = 20;
    private int pointMargin = 5;

    private OnGetView onGetView;
    /**
     * Page count set by setAdapter; 0 or 1 disables auto paging.
     */
    private int count = 0;

    private boolean autoNext = false;
    /**
     * Interval in ms between automatic page turns.
     */
    private int autoTime = 5000;
    /**
     * The Handler used to schedule page turns.
     */
    private Handler handler = new Handler();
    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                // Wraps to 0 after the last page. With count 3 on page 2, it jumps to page 0
                // without smooth scrolling, because 2 + 1 < 3 is false.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count,
                        viewPager.getCurrentItem() + 1 < count);
            }
            // Rescheduling from inside the runnable keeps the paging going; startAutoNext stops it
            // when autoNext is false.
            startAutoNext();
        }
    };

    public TagViewPager(Context context) {
        this(context, null);
    }

    public TagViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(pointLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }
        });
    }

    /**
     * 设置圆点指示
     *
     * @param pointSelected 当前页圆点图片
     * @param pointNormal 其他页圆点图片
     * @param pointSize 圆点大小(px)
     * @param pointMargin 圆点间距(px)
     * @param position 圆点位置：0 左，1 中，2 右
     * @param bottomMargin 圆点离底边的距离(px)
     */
    public void init(int pointSelected, int pointNormal, int pointSize, int pointMargin,
            int position, int bottomMargin) {
        this.pointSelected = pointSelected;
        this.pointNormal = pointNormal;
        this.pointSize = pointSize;
        this.pointMargin = pointMargin;
        // These are the FrameLayout params set in the constructor, so the cast holds.
        LayoutParams params = (LayoutParams) pointLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM
                | (position == 0 ? Gravity.LEFT : position == 1 ? Gravity.CENTER_HORIZONTAL : Gravity.RIGHT);
        params.bottomMargin = bottomMargin;
        // One value sets the bottom, left and right margins. Any position other than 0 or 1 aligns
        // the dots to the right.
        params.leftMargin = bottomMargin;
        params.rightMargin = bottomMargin;
        pointLayout.setLayoutParams(params);
    }

    /**
     * 自动翻页
     *
     * @param autoNext 是否自动翻页
     * @param time 翻页间隔(毫秒)
     */
    public void setAutoNext(boolean autoNext, int time) {
        this.autoNext = autoNext;
        this.autoTime = time;
        // Calling with false cancels any pending turn.
        startAutoNext();
    }

    public void setOnGetView(OnGetView onGetView) {
        this.onGetView = onGetView;
    }

    /**
     * 设置页数并显示第一页
     */
    public void setAdapter(int count) {
        // The field is set before the adapter, because getCount reads it.
        this.count = count;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TagViewPager.this.count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // onGetView must be set before the pager instantiates pages, and its view must already
            // be added to the container.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // getView 自己把View加入container
                return onGetView.getView(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The removal pairs with getView's addView, and the view itself is the page key,
                // matching isViewFromObject.
                container.removeView((View) object);
            }
        });
        // Old dots are cleared so that calling again with a new count rebuilds the row.
        pointLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView point = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointSize, pointSize);
            // Every dot, the first included, gets a left margin.
            params.leftMargin = pointMargin;
            point.setLayoutParams(params);
            pointLayout.addView(point);
        }
        updatePoints(0);
        startAutoNext();
    }

    private void updatePoints(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            ((ImageView) pointLayout.getChildAt(i))
                    .setImageResource(i == position ? pointSelected : pointNormal);
        }
    }

    private void startAutoNext() {
        // Any pending turn is dropped first, so repeated calls never stack up several runnables.
        handler.removeCallbacks(nextRunnable);
        if (autoNext && count > 1) {
            handler.postDelayed(nextRunnable, autoTime);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时不自动翻页
        int action = ev.getActionMasked();
        // Paging pauses on finger down and resumes on up or cancel.
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(nextRunnable);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoNext();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending turn is cancelled here so the runnable does not fire after the view leaves the
        // window.
        handler.removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * 提供每一页的View：实现者创建View并加入container，再返回它
     */
    public interface OnGetView {
        View getView(ViewGroup container, int position);
    }
}
